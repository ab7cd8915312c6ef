// Stand-in for the Umeng social share SDK's WeChat platform handler: the Moments title it is
// given is not used, as no share leaves the device.
package com.umeng.socialize.controller;

public class UMWXHandler {

	public void setCircleTitle(String title) {
	}
}

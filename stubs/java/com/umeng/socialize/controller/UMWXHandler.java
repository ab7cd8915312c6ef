// Stand-in for the Umeng social share SDK's WeChat platform handler: keeps the app id, the link
// and the Moments title it was given, for read-back.
package com.umeng.socialize.controller;

public class UMWXHandler {

	private final String appId;
	private final String targetUrl;
	private String circleTitle;

	public UMWXHandler(String appId, String targetUrl) {
		this.appId = appId;
		this.targetUrl = targetUrl;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}

	public String getAppId() {
		return appId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getCircleTitle() {
		return circleTitle;
	}
}

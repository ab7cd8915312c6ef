// Stand-in for the Umeng social share SDK's single sign-on handler: each kind has its own request
// code; no sign-in takes place, so a sign-in result is taken and dropped.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

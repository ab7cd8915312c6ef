// Stand-in for the Umeng social share SDK: the QZone single sign-on handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5003;

	public QZoneSsoHandler(Activity activity) {
		super(REQUEST_CODE);
	}
}

// Stand-in for the Umeng social share SDK: the Sina Weibo single sign-on handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5001;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}

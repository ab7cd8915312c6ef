// Stand-in for the WeChat open SDK: makes a WeChat API handle for an app id, on the given Context.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * appId is not used here, while the SDK's handle keeps it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPIImpl(context);
	}
}

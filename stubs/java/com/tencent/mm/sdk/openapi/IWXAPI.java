// Stand-in for the WeChat open SDK: the WeChat API handle (see IWXAPIImpl).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}

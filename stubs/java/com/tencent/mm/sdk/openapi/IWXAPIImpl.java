// Stand-in for the WeChat open SDK (read-back, no SDK counterpart by this name): acts as an
// installed WeChat whose API level supports the timeline. Requests are not passed to any app;
// each sent request is kept in SENT where a run can read it back.
package com.tencent.mm.sdk.openapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWXAPIImpl implements IWXAPI {

	/** The API level the installed WeChat reports: the first level with timeline sharing. */
	public static final int SUPPORTED_API = 0x21020001;

	/** Every request sent through any handle, oldest first; clear() between runs. */
	public static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	private final String appId;

	IWXAPIImpl(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORTED_API;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		SENT.add(req);
		return true;
	}
}

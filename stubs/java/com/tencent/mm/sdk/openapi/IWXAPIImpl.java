// Stand-in for the WeChat open SDK (read-back, no SDK counterpart by this name): WeChat counts as
// installed when the package manager holds com.tencent.mm, and its API level is that package's
// versionCode. Requests are not passed to any app; each sent request is kept in SENT where a run
// can read it back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWXAPIImpl implements IWXAPI {

	/** Every request sent through any handle, oldest first; clear() between runs. */
	public static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	private final Context context;

	IWXAPIImpl(Context context) {
		this.context = context;
	}

	/** The installed WeChat package, or null. */
	private PackageInfo weChat() {
		try {
			return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	@Override
	public int getWXAppSupportAPI() {
		PackageInfo weChat = weChat();
		return weChat == null ? 0 : weChat.versionCode;
	}

	@Override
	public boolean isWXAppInstalled() {
		return weChat() != null;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		SENT.add(req);
		// Always true and never checks the request, while the SDK's sendReq returns false when the
		// request fails its argument checks.
		return true;
	}
}

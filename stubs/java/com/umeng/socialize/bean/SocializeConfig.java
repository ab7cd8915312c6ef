// Stand-in for the Umeng social share SDK: the one share configuration of the process. It keeps
// the SSO handlers by request code, the platform order and the platforms that support* calls
// added; platformsOffered() is what the share board would list.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig CONFIG = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final List<SHARE_MEDIA> customPlatforms = new ArrayList<SHARE_MEDIA>();
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	public void setPlatformOrder(SHARE_MEDIA... medias) {
		platformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	/** Platforms added by the support* calls; the caller may remove entries. */
	public List<SHARE_MEDIA> getCustomPlatforms() {
		return customPlatforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** The handler registered for requestCode, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/**
	 * context, appId and targetUrl are ignored here, while the SDK's supportWXPlatform builds its
	 * WeChat handler from the appId.
	 */
	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		return addWXHandler(SHARE_MEDIA.WEIXIN);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		return addWXHandler(SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	private UMWXHandler addWXHandler(SHARE_MEDIA platform) {
		addCustomPlatform(platform);
		return new UMWXHandler();
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
		addCustomPlatform(SHARE_MEDIA.QQ);
	}

	private void addCustomPlatform(SHARE_MEDIA platform) {
		if (!customPlatforms.contains(platform)) {
			customPlatforms.add(platform);
		}
	}

	/** The platforms the share board lists: the set order first, then the other known platforms. */
	public List<SHARE_MEDIA> platformsOffered() {
		List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>(platformOrder);
		List<SHARE_MEDIA> others = new ArrayList<SHARE_MEDIA>(platforms);
		others.addAll(customPlatforms);
		for (SHARE_MEDIA platform : others) {
			if (!offered.contains(platform)) {
				offered.add(platform);
			}
		}
		return offered;
	}
}

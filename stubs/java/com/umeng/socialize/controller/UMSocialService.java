// Stand-in for the Umeng social share SDK's share service. Nothing leaves the device: each share
// is added to SHARED (a ShareRecord) where a run can read it back. directShare/postShare then
// answer the listener on the calling thread: onStart, then onComplete(platform, 200, entity).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMSocialService {

	/** Every share made by any service, oldest first; clear() between runs. */
	public static final List<ShareRecord> SHARED = new CopyOnWriteArrayList<ShareRecord>();

	private final SocializeEntity entity = new SocializeEntity();
	/** The share content in force for each platform. */
	private final Map<SHARE_MEDIA, BaseShareContent> medias = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
	private String shareContent;

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Sets the content for the platform the media is made for; null drops all contents set so far. */
	public void setShareMedia(BaseShareContent media) {
		if (media == null) {
			medias.clear();
		} else {
			medias.put(media.getTargetPlatform(), media);
		}
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(ShareRecord.DIRECT, platform, listener);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(ShareRecord.POST, platform, listener);
	}

	private void share(String kind, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		SHARED.add(new ShareRecord(kind, platform, shareContent, medias, getConfig().platformsOffered()));
		listener.onStart();
		listener.onComplete(platform, 200, entity);
	}

	/** The share board: records what it would offer; the user's choice is not simulated. */
	public void openShare(Activity activity, boolean forceLogin) {
		SHARED.add(new ShareRecord(ShareRecord.BOARD, null, shareContent, medias, getConfig().platformsOffered()));
	}
}

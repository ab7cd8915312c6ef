// Stand-in for the Umeng social share SDK (read-back only, no SDK counterpart): one share made
// through UMSocialService, as kept in UMSocialService.SHARED.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareRecord {

	public static final String DIRECT = "directShare";
	public static final String POST = "postShare";
	public static final String BOARD = "openShare";

	/** DIRECT, POST or BOARD. */
	public final String kind;
	/** The platform shared to; null for the share board. */
	public final SHARE_MEDIA platform;
	/** The share content in force for platform, or null (always null for the board). */
	public final BaseShareContent media;
	/** The text set with setShareContent, or null. */
	public final String shareContent;
	/** All share contents set at the time, by platform. */
	public final Map<SHARE_MEDIA, BaseShareContent> medias;
	/** The platforms the share board offered at the time. */
	public final List<SHARE_MEDIA> platforms;

	ShareRecord(String kind, SHARE_MEDIA platform, String shareContent,
			Map<SHARE_MEDIA, BaseShareContent> medias, List<SHARE_MEDIA> platforms) {
		this.kind = kind;
		this.platform = platform;
		this.media = platform == null ? null : medias.get(platform);
		this.shareContent = shareContent;
		this.medias = Collections.unmodifiableMap(new LinkedHashMap<SHARE_MEDIA, BaseShareContent>(medias));
		// medias is copied, so later setShareMedia calls leave the record unchanged; platforms is
		// only wrapped and follows later changes to that list.
		this.platforms = Collections.unmodifiableList(platforms);
	}
}

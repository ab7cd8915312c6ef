// Stand-in for the Umeng social share SDK: what all share contents have in common. Each content
// is made for one platform and holds its text, image, title and link, for read-back.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private final SHARE_MEDIA targetPlatform;
	private UMImage shareImage;
	private String shareContent;
	private String title;
	private String targetUrl;

	protected BaseShareContent(SHARE_MEDIA targetPlatform, UMImage shareImage) {
		this.targetPlatform = targetPlatform;
		this.shareImage = shareImage;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return targetPlatform;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}

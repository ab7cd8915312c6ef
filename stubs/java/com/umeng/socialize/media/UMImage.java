// Stand-in for the Umeng social share SDK's share image: holds a bitmap or an image file path,
// and the link set on it, for read-back.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final Bitmap bitmap;
	private final String filePath;
	private String targetUrl;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.filePath = null;
	}

	public UMImage(Context context, String filePath) {
		this.bitmap = null;
		this.filePath = filePath;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	/** The bitmap given, or null when built from a file path. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The file path given, or null when built from a bitmap. */
	public String getFilePath() {
		return filePath;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}

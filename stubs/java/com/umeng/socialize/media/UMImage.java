// Stand-in for the Umeng social share SDK's share image: holds a bitmap or an image file path for
// read-back; the link set on it is not used.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final Bitmap bitmap;
	private final String filePath;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.filePath = null;
	}

	public UMImage(Context context, String filePath) {
		this.bitmap = null;
		this.filePath = filePath;
	}

	public void setTargetUrl(String url) {
	}

	/** The bitmap given, or null when built from a file path. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The file path given, or null when built from a bitmap. */
	public String getFilePath() {
		return filePath;
	}
}

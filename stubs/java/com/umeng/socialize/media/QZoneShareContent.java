// Stand-in for the Umeng social share SDK: the share content for QZone.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent(UMImage image) {
		super(SHARE_MEDIA.QZONE, image);
	}
}

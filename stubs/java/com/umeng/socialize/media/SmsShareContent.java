// Stand-in for the Umeng social share SDK: the share content for SMS.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {

	public SmsShareContent(UMImage image) {
		super(SHARE_MEDIA.SMS, image);
	}
}

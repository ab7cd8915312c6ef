// Stand-in for the Umeng social share SDK: the share content for mail.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {

	public MailShareContent(UMImage image) {
		super(SHARE_MEDIA.EMAIL, image);
	}
}

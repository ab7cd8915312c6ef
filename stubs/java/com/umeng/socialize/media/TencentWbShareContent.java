// Stand-in for the Umeng social share SDK: the share content for Tencent Weibo.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {

	public TencentWbShareContent(UMImage image) {
		super(SHARE_MEDIA.TENCENT, image);
	}
}

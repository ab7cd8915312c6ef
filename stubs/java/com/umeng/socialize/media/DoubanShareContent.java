// Stand-in for the Umeng social share SDK: the share content for Douban.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class DoubanShareContent extends BaseShareContent {

	public DoubanShareContent() {
		super(SHARE_MEDIA.DOUBAN, null);
	}
}

// Stand-in for the Umeng social share SDK: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, RENREN, QQ, QZONE, GOOGLEPLUS, EMAIL, GENERIC, TENCENT, DOUBAN, SMS
}

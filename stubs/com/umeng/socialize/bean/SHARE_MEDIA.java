/*
 * Stand-in for the share SDK's SHARE_MEDIA: the platforms a share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, RENREN, WEIXIN_CIRCLE, QZONE, DOUBAN, EMAIL, SMS, GOOGLEPLUS, FACEBOOK,
	TWITTER, INSTAGRAM, YIXIN, YIXIN_CIRCLE, LAIWANG_DYNAMIC
}

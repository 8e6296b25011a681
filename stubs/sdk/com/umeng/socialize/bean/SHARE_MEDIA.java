/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms a share can go to. Only the two
 * WeChat targets the app offers are here (the real SDK can't be had here).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}

/*
 * An activity whose behaviour comes entirely from the inherited social-share callback activity.
 */
package com.ralralix.chatuidemo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
}

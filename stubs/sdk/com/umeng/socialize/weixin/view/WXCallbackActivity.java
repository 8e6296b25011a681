/*
 * Stand-in for the Umeng social SDK's WXCallbackActivity: the screen WeChat opens to hand back the
 * result of a share (the real SDK and WeChat can't be had here). There is never a result to take,
 * so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

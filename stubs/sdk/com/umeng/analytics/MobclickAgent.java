/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the real SDK and its statistics service
 * can't be had here). Usage statistics are not collected.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Marks the start of a screen's visit for the statistics, which are not kept here.
	 */
	public static void onResume(Context context) {
	}
}

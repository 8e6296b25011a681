/*
 * Stand-in for the Umeng social SDK's Log: the SDK's one-argument logger, here writing to the
 * Android log under a fixed tag (the real SDK can't be had here).
 */
package com.umeng.socialize.utils;

public class Log {

	private static final String TAG = "socialize";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}

package com.ralralix.frame.utils;

import android.util.Log;

/**
 * Static logging wrapper over android.util.Log. Callers often pass e.getMessage(), which can be
 * null, and Log rejects a null message, so a null message is logged as "null".
 * origin.utils.LogUtils delegates here.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	/**
	 * Logs the throwable with its stack trace.
	 */
	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}
}

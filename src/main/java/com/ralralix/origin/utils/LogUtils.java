package com.ralralix.origin.utils;

import com.ralralix.frame.utils.LogUtil;

/**
 * Logging for the origin screens; shares frame.utils.LogUtil's implementation, so a null message
 * is logged as "null".
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		LogUtil.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		LogUtil.e(tag, msg);
	}
}

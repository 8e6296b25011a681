/*
 * Stand-in for the EaseMob chat SDK's EMLog: the SDK's logger, here writing to the Android log (the
 * real SDK can't be had here).
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}

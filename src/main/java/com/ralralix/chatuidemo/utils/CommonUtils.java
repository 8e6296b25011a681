package com.ralralix.chatuidemo.utils;

import android.content.Context;

import com.ralralix.frame.utils.DeviceUtil;

/**
 * Helpers for the chat screens.
 */
public class CommonUtils {

	/**
	 * Whether the device has a network connection; the same check as DeviceUtil.isNetworkAvailable.
	 */
	public static boolean isNetWorkConnected(Context context) {
		return DeviceUtil.isNetworkAvailable(context);
	}
}

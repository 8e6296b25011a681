/*
 * Stand-in for the JPush push SDK's JPushInterface (the real SDK and its push service can't be had
 * here). With no push service to register with, the device never gets a registration id, so
 * getRegistrationID answers "" as the SDK does before registration, and no push ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Turns the SDK's debug logging on or off; the stand-in logs nothing either way.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Starts registering the device with the push service; there is none to reach.
	 */
	public static void init(Context context) {
	}

	/**
	 * Tells the SDK a screen came to the front (for push statistics, which are not kept here).
	 */
	public static void onResume(Context context) {
	}

	/**
	 * Tells the SDK a screen went to the back (for push statistics, which are not kept here).
	 */
	public static void onPause(Context context) {
	}

	/**
	 * The id the push service gave this device, "" while it has none.
	 */
	public static String getRegistrationID(Context context) {
		return "";
	}
}

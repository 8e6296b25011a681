package com.ralralix.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

/**
 * 设备、网络和应用包信息
 */
public class DeviceUtil {

	/**
	 * True when there is an active network connection of any type.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when external storage is mounted read-write.
	 */
	public static boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Display getScreenPixels(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	/**
	 * Value of the "OS" request header, e.g. "Android 4.4.2".
	 */
	public static String getPhoneOS() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Value of the "Equipment" request header: the device model, e.g. "Nexus 5".
	 */
	public static String getEquipment() {
		return Build.MODEL;
	}

	public static int getAppVesionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getAppVesionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}

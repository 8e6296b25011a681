package com.ralralix.origin.utils;

import android.content.Context;
import android.content.Intent;

import com.ralralix.chatuidemo.activity.hxchat.SplashActivity;

/**
 * Desktop shortcut of the app: the launcher's INSTALL_SHORTCUT / UNINSTALL_SHORTCUT broadcasts
 * (permissions com.android.launcher.permission.INSTALL_SHORTCUT and UNINSTALL_SHORTCUT).
 */
public class ShortcutUtils {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * The shortcut: app label, app icon, and the launcher intent of the splash screen. It is both
	 * the INSTALL_SHORTCUT broadcast and a valid CREATE_SHORTCUT result.
	 */
	public static Intent getShortcutToDesktopIntent(Context context) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppLabel(context));
		// one shortcut only
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		return shortcut;
	}

	/**
	 * Asks the launcher to remove the shortcut with the app's label and launch intent.
	 */
	public static void deleteShortCut(Context context) {
		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppLabel(context));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context));
		context.sendBroadcast(shortcut);
	}

	private static String getAppLabel(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	private static Intent getLaunchIntent(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, SplashActivity.class);
		return launch;
	}
}

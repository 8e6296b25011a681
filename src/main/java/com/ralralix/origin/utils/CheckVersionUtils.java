/*
 * Reads the running app's own label, version code, version name and icon from the package manager.
 * The version getters and the icon getter return null when the package lookup fails instead of
 * throwing, and they log the failure.
 */
package com.ralralix.origin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ralralix.frame.utils.DeviceUtil;

public class CheckVersionUtils {
    /**
     * @Title: getAppName
     * @Description: 返回获取的应用名称
     * @return String 返回类型
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The label is resolved through the package manager, so a string-resource label yields its
        // text for the current locale.
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * @return String 返回类型
     * @Title: getVerCode
     * @Description: 返回获取的应用版本号
     */
    public static String getVerCode(Context context) {
        String verCode = null;
        try {
            // The numeric code from DeviceUtil is returned as decimal text; for example, 12
            // becomes "12".
            verCode = String.valueOf(DeviceUtil.getAppVesionCode(context));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("获取版本号:", "出现NameNotFoundException错误");
        }
        return verCode;
    }


    /**
     * @return String 返回类型
     * @Title: getVerName
     * @Description: 返回获取的应用版本号名称
     */
    public static String getVerName(Context context) {
        String verName = null;

        try {
            verName = DeviceUtil.getAppVesionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("获取版本名:", "出现NameNotFoundException错误");
        }
        return verName;
    }

    /**
     * @Title: getAppIcon
     * @Description: 返回应用的图标
     */
    public static Drawable getAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;

        try {
            // Flags 0 asks for basic package info only, which is enough to reach applicationInfo
            // and load its icon.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            drawable = packageInfo.applicationInfo.loadIcon(packageManager);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

}

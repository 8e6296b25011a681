package com.ralralix.origin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Locale;

/**
 * 通用工具：接口地址拼接、输入法、图片路径、设备标识、客服电话等
 */
public class Utils {

	/**
	 * Full GET URL of a server method, e.g. ("User.Detail", "id=1", "data=null") gives
	 * Properties.URL + "User.Detail&id=1&data=null". Parameters are joined unencoded.
	 */
	public static String getGetRequestURI(String method, String... params) {
		StringBuilder sb = new StringBuilder(Properties.URL).append(method);
		for (String param : params) {
			sb.append("&").append(param);
		}
		return sb.toString();
	}

	/**
	 * Form body of a POST to the bare api.ashx, which takes the method from the body, e.g.
	 * ("Order.Urging", "OrderId=1") gives "method=Order.Urging&OrderId=1". Unencoded.
	 */
	public static String getPostRequestParams(String method, String... params) {
		StringBuilder sb = new StringBuilder("method=").append(method);
		for (String param : params) {
			sb.append("&").append(param);
		}
		return sb.toString();
	}

	/**
	 * Hides the soft keyboard of the activity's window.
	 */
	public static void closeInputMethodWindows(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void EditTextCursorMoveToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * File path of a picked image. Handles file URIs, media content URIs and, from KitKat on, the
	 * document URIs of external storage, downloads and media. Null when no path is found.
	 */
	@TargetApi(19)
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				String[] split = docId.split(":");
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst()
					? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
					: null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Largest power of two that keeps both sides of the decoded image at or above the requested
	 * size. For example a 1920 x 2560 image with 480 x 800 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * The device's ANDROID_ID, the same value the auto-login sends as MacId.
	 */
	public static String getEquipmentId(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device IMEI; needs READ_PHONE_STATE and throws SecurityException without it.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEICode(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Splits a link at its first "?": [0] the path, [1] the query ("" when there is none).
	 */
	public static String[] getPathAndQuery(String url) {
		int index = url.indexOf("?");
		if (index == -1) {
			return new String[] { url, "" };
		}
		return new String[] { url.substring(0, index), url.substring(index + 1) };
	}

	/**
	 * Adds a customer-service phone number to the comma-separated list kept in LOGIN_INFO under
	 * Properties.kefuPhoneNum; a number already in the list is not added again.
	 */
	public static void addKefuPhoneNumIntoSp(Activity activity, String phone) {
		SharedPreferences sp = activity.getSharedPreferences(Properties.LOGIN_INFO, 0);
		String phones = sp.getString(Properties.kefuPhoneNum, "");
		if (phones.length() == 0) {
			phones = phone;
		} else if (Arrays.asList(phones.split(",")).contains(phone)) {
			return;
		} else {
			phones = phones + "," + phone;
		}
		sp.edit().putString(Properties.kefuPhoneNum, phones).commit();
	}

	/**
	 * True when uri contains one of the names, ignoring case ("...method=User.Detail&..."
	 * matches "user.detail"). A null uri matches nothing.
	 */
	public static boolean isIndexOFThisPath(String uri, String[] names) {
		if (uri == null) {
			return false;
		}
		String lowerUri = uri.toLowerCase(Locale.ENGLISH);
		for (String name : names) {
			if (lowerUri.contains(name.toLowerCase(Locale.ENGLISH))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when path is one of the pages in Properties.NoNeedToDrumpPath.pathURIs.
	 */
	public static boolean isIndexOFThisPath(String path) {
		return isIndexOFThisPath(path, Properties.NoNeedToDrumpPath.pathURIs);
	}
}

package com.ralralix.frame.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;

import com.ralralix.origin.utils.Utils;

/**
 * Splash background helper.
 */
public class SplashUtil {

	/**
	 * Decodes the drawable sampled down to about the screen size, so a large splash image does not
	 * run out of memory, and sets it as the view's background. When the resource is not a bitmap
	 * the view keeps its background.
	 */
	@SuppressWarnings("deprecation")
	public static void scaleImage(Activity activity, View view, int drawableResId) {
		Display display = DeviceUtil.getScreenPixels(activity);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), drawableResId, options);
		options.inSampleSize = Utils.calculateInSampleSize(options, display.getWidth(), display.getHeight());
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId, options);
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
		}
	}
}

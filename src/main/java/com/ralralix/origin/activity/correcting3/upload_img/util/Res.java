package com.ralralix.origin.activity.correcting3.upload_img.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources of the app for the album and gallery screens, set once by init.
 */
public class Res {
	private static Resources resources;

	public static void init(Context context) {
		resources = context.getApplicationContext().getResources();
	}
}

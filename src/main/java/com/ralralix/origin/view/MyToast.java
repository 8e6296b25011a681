package com.ralralix.origin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast helper that may be called from any thread. A call made off the main thread is posted to
 * the main looper, because a Toast can only be shown from a thread with a looper.
 */
public class MyToast {

	/**
	 * Shows the text at once on the main thread; from any other thread it is posted there.
	 */
	public static void show(Context context, CharSequence text, int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			showOnUIThread(context, text, duration);
		}
	}

	/**
	 * Always posts the toast to the main looper, so it shows after the caller's current work.
	 */
	public static void showOnUIThread(final Context context, final CharSequence text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}

/*
 * Wraps View.postOnAnimation, an API 16 call, in a class marked for that API level.
 */
package com.ralralix.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}

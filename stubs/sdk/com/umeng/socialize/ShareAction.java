/*
 * Stand-in for the Umeng social SDK's ShareAction: builds one share (platform, text, title, link,
 * picture) and sends it. The real SDK hands it to the WeChat app, which can't be had here: this one
 * writes the share to the log and then reports it done through the callback, on the main thread,
 * as the SDK does once WeChat returns.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private static final String TAG = "socialize";

	private SHARE_MEDIA platform;
	private String text, title, targetUrl;
	private UMImage media;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		final SHARE_MEDIA to = platform;
		final UMShareListener listener = callback;
		Log.i(TAG, "share to " + to + ": " + title + " / " + text + " " + targetUrl + " " + media);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (to == null) {
					listener.onError(null, new IllegalStateException("no platform"));
				} else {
					listener.onResult(to);
				}
			}
		});
	}
}

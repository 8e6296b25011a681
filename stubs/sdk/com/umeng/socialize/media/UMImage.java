/*
 * Stand-in for the Umeng social SDK's UMImage: the picture sent with a share, given by its URL
 * (the real SDK can't be had here).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}

package com.ralralix.origin.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web-page screens (layout id ralraLix_mine_webview). ModifyBaseActivity
 * configures it; the view itself adds nothing to WebView.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

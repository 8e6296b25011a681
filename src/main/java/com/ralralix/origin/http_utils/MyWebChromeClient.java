package com.ralralix.origin.http_utils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of the web-page screens (ModifyBaseActivity). It keeps WebChromeClient's
 * default handling; no screen in this code needs more, so the WebView and the page's query string
 * ("''" when there is none) that the screen passes in are not used.
 */
public class MyWebChromeClient extends WebChromeClient {

	public MyWebChromeClient(WebView webView, String query) {
	}
}

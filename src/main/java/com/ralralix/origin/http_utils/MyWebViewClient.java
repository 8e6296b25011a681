/*
 * Routes link taps and page-load events for a WebView owned by one of the app's tab activities.
 * Every link tap is handled here: mailto and tel links become system intents started from the
 * activity, and any other URL is loaded back into the same view. When a page finishes, its URL is
 * pushed into the two-slot history kept in static fields on DemoApplication. The activity's class
 * then decides which tab flag on the application is updated. Image autoloading on the
 * constructor's WebView is switched back on after each finished page.
 */
package com.ralralix.origin.http_utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.origin.activity.RalraLixHomeActivity;
import com.ralralix.origin.activity.RalraLixMineActivity;
import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.view.MyToast;

public class MyWebViewClient extends WebViewClient 
{
	private static final String TAG = "WebViewClient";
	WebView webView = null;
	Activity thiz;
	/**
	 * Keeps two references: the activity, used to start intents and to pick the tab branch, and
	 * the WebView whose settings onPageFinished restores. That WebView is not necessarily the view
	 * passed to each callback.
	 */
	public MyWebViewClient(Activity me,WebView webview)
	{
		webView = webview;
		thiz = me;
	}
	@Override
	public void onLoadResource(WebView view, String url) 
	{
		LogUtils.i(TAG, "onLoadResource url="+url);
		super.onLoadResource(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		LogUtils.i(TAG, "intercept url="+url);
		if (url.startsWith("mailto:")) 
		{
            String mailTo = url.replaceFirst("mailto:", "").trim();
            Intent i = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of recipients; here it holds exactly one address.
            i.setType("text/plain").putExtra(Intent.EXTRA_EMAIL,new String[] { mailTo });
            thiz.startActivity(i);
        } 
		else if (url.startsWith("tel:"))
		{
			url = url.trim();
			Intent intent = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in, so the user confirms the call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
			thiz.startActivity(intent);
		}
		else
		{
			view.loadUrl(url);
		}
		// Returning true tells the WebView the load was handled here, which is why other URLs are
		// loaded explicitly in the else branch.
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override 
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{	
		LogUtils.i("退回错误", "onPageStarted:"+url);
		LogUtils.i(TAG, "onPageStarted");
		
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		LogUtils.i("退回错误", "onPageFinished:"+url);
		
		DemoApplication.getInstance();
		DemoApplication.getInstance();
		// The history is shifted before the new URL is stored, so lastButOneRequestURI keeps the
		// page shown before this one.
		DemoApplication.lastButOneRequestURI = DemoApplication.lastRequestURI;
		
		DemoApplication.getInstance();
		DemoApplication.lastRequestURI = url;
		
		DemoApplication.getInstance().isInFoundingPage();
		DemoApplication.getInstance().isInMinePage();
		DemoApplication.getInstance().isInWoGuangPage();
		
		// The tab activity picks the branch; the group runs their generated subclasses.
		if(thiz instanceof RalraLixPurchActivity)
		{
			// The flag is false only on the tab's root page and true on any other page loaded in
			// this tab.
			if(url.equals("file:///android_asset/ralralix/3_found_xp.html"))
			{
				DemoApplication.getInstance().setInFoundingPage(false);
			}
			else
			{
				DemoApplication.getInstance().setInFoundingPage(true);
			}
		}
		else if(thiz instanceof RalraLixHomeActivity)
		{
			DemoApplication.WoGuang_URL = url;
			if(url.equals("file:///android_asset/ralralix/1_home.html"))
			{
				DemoApplication.getInstance().setInWoGuangPage(false);
			}
			else
			{
				
				DemoApplication.getInstance().setInWoGuangPage(true);
			}
		}
		else if(thiz instanceof RalraLixMineActivity)
		{
			DemoApplication.MINE_URL = url;
			// The login page and the two role root pages count as this tab's root; any other URL
			// sets the flag.
			if(url.equals("file:///android_asset/ralralix/8_Login.html"))
			{
				DemoApplication.getInstance().setInMinePage(false);
			}
			else if(url.equals("file:///android_asset/ralralix/4_my_cgd.html"))
			{
				DemoApplication.getInstance().setInMinePage(false);
			}
			else if(url.equals("file:///android_asset/ralralix/5_my_sfd.html"))
			{
				DemoApplication.getInstance().setInMinePage(false);
			}
			else
			{
				DemoApplication.getInstance().setInMinePage(true);
			}
		}
		
		//页面加载完毕后，将自动加载图片属性设置回来
		if(!webView.getSettings().getLoadsImagesAutomatically())
		{
			webView.getSettings().setLoadsImagesAutomatically(true);
		}
		super.onPageFinished(view, url);
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		MyToast.show(thiz.getApplicationContext() ,"", Toast.LENGTH_LONG);
	}
	
}

/*
 * Sends a welcome text from the given sender in the background, then passes the session, request
 * URL and parsed reply to JavascriptInterfaceFunction.reLogin, whose result is returned.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralralix.frame.httpUtils.HttpManage;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AutoSendTextAsyncTask extends AsyncTask<String, Void, String> {

	Activity activity;
	String from;
	String to;
	String userUUID;
	JavascriptInterfaceFunction js;
	
	public AutoSendTextAsyncTask (Activity activity, String from, String to, String userUUID) {
		this.activity = activity;
		this.from = from;
		this.userUUID = userUUID;
		// Built from the application context with null for its other arguments; in this class it
		// is used only for reLogin.
		js = new JavascriptInterfaceFunction(activity.getApplicationContext(), null , null , null);
	}
	
	@Override
	protected String doInBackground(String... content) {
		String res = null;
		try {
			String url = "https://api.shop.example/api.ashx?method=common.SendWelcome&from=" + from
					+ "&Message=" + URLEncoder.encode(content[0], "UTF-8") + "&userUUID=" + userUUID;
			// The session saved under o2OSetSession in LOGIN_INFO, or null when absent, goes with
			// the request.
			String sessionID = activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).
					getString("o2OSetSession", null);
			res = HttpManage.httpGet(activity.getApplicationContext(), url, sessionID);
			// A null reply passes null JSON to reLogin. A reply that is not JSON throws, and the
			// caught exception returns res as it stood.
			if (null == res) {
				res = js.reLogin(sessionID, url, "get", "", null, activity);
			} else {
				res = js.reLogin(sessionID, url, "get", "", new JSONObject(res), activity);
			}
	    } catch(Exception e) {
	    }
		return res;
	}

}

/*
 * Runs a page-initiated request through js.ajaxHTTPRequestHasNet off the main thread. The result
 * is passed to the page's callbackResult function together with the callback ID, both inserted as
 * single-quoted JavaScript string literals.
 */
package com.ralralix.origin.domain;

import android.os.AsyncTask;
import android.webkit.WebView;

import org.json.JSONObject;

public class O2OAjaxHttpAsyncTask extends AsyncTask<String,Void,String>{

	WebView webview = null;
	String callbackID = null;
	JavascriptInterfaceFunction	js = null;
	O2OAjaxOptionsModel o2OAjaxOptionsModel = null;
	JSONObject jsons = null;
	
	public O2OAjaxHttpAsyncTask(WebView webview,String callbackID,JavascriptInterfaceFunction js,O2OAjaxOptionsModel o2OAjaxOptionsModel,JSONObject jsons){
	  this.webview = webview;
	  this.callbackID = callbackID;
	  this.js = js;
	  this.o2OAjaxOptionsModel = o2OAjaxOptionsModel;
	  this.jsons = jsons;
	};
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// A null ID is concatenated as the text null inside quotes, so the page receives the
			// string 'null'.
			String callbackArg = callbackID == null ? null : escapeJsString(callbackID);
			if(result != null ){
				webview.loadUrl("javascript:callbackResult('"+ escapeJsString(result)+"','"+callbackArg+"')");		    
			}
			else{
				// A missing result is passed as an unquoted JavaScript null, so the page can tell
				// it apart from a string.
				webview.loadUrl("javascript:callbackResult("+ null+",'"+callbackArg+"')");
			}
		} catch (Exception e) {			
		}		
	}

	// 转义后可安全放入单引号括起的 JS 字符串
	private static String escapeJsString(String value){
		// Backslashes are doubled first so that the backslashes added for quotes and newlines are
		// not doubled again. For example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	protected String doInBackground(String... params) {
		
		String isRet = null;
		try {
			// If the call returns null, toString throws, the catch leaves isRet null, and the page
			// receives null.
			isRet=js.ajaxHTTPRequestHasNet(params[0], o2OAjaxOptionsModel, jsons).toString();
		} catch (Exception e) {}
		return isRet;
	}

}

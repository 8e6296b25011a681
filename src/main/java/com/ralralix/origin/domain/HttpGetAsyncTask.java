/*
 * Sends a GET to the URI fixed at construction, passes the reply through js.reLogin and reports to
 * an optional listener. onPreExcuteAction is called before the request and onPostExcuteAction
 * receives the result; both run on the main thread. Arguments passed to execute are ignored.
 */
package com.ralralix.origin.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.ralralix.frame.httpUtils.HttpManage;

import org.json.JSONObject;

public class HttpGetAsyncTask extends AsyncTask<String,Void,String>{

	Context context;
	JavascriptInterfaceFunction js ;
	PostExcuteActionListern obj;
	String uri = null;
	public HttpGetAsyncTask(PostExcuteActionListern obj,JavascriptInterfaceFunction js,Context context,String uri){
		this.obj = obj;
		this.js = js;
		this.context = context;
		this.uri = uri;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(obj != null){
			obj.onPreExcuteAction();
		}
	}
	@Override
	protected String doInBackground(String... params) {
		
		String isRet  = null;
		try {
			isRet=HttpManage.httpGet(context, uri,null);
			 // reLogin gets the parsed body or null. A non-JSON body throws here, the catch prints
			 // it, and the raw text is returned as the result.
			 if(null == isRet){
				 isRet = this.js.reLogin(null, uri,"get",null,null);
			}else{
				isRet = this.js.reLogin(null, uri,"get",null,new JSONObject(isRet));
			} 
		}  catch (Exception e) {		
			e.printStackTrace();
		}
		return isRet;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null listener means the result is discarded.
		if(obj != null){
			obj.onPostExcuteAction(result);
		}
		
	}
	/**
	 * Replacing the listener only affects callbacks that have not yet fired.
	 */
	public void setObj(PostExcuteActionListern obj){
		this.obj = obj;
	}
	
	public interface PostExcuteActionListern{
		public void onPostExcuteAction(String result);
		public void onPreExcuteAction();
	}

}

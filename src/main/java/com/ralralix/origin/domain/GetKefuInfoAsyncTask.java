/*
 * Downloads the customer-service list for all user types and saves each listed phone number
 * through Utils.addKefuPhoneNumIntoSp. The background step sends the login session and passes the
 * response to JavascriptInterfaceFunction.reLogin. reLogin then provides the text that
 * onPostExecute parses. Saving happens on the main thread only when the error code is 0 or 1.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetKefuInfoAsyncTask extends AsyncTask<String,Void,String>{

		
	Activity activity;
	JavascriptInterfaceFunction js ;
	public GetKefuInfoAsyncTask(Activity activity){
		this.activity= activity;
		// This helper is built from the application context with null for its other arguments and
		// is used only to call reLogin.
		this.js = new JavascriptInterfaceFunction(activity.getApplicationContext(),null,null,null);
	}
	
	@Override
	protected String doInBackground(String... content) {

	    String res = null;
	    try{
		 	String url = "https://api.shop.example/api.ashx?method=user.kefu&userType=All";    
			String sessionID = activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession",null);
		    res = HttpManage.httpGet(activity.getApplicationContext(), url, sessionID);
		    // reLogin gets null when there is no body, or else the parsed JSON. If the body is not
		    // JSON, the constructor throws before reLogin runs, so res keeps the raw text.
		    if(null == res){
		    	//重新连接
				res = this.js.reLogin(sessionID, url,"get","",null,activity);
			 }else{
				res = this.js.reLogin(sessionID, url,"get","",new JSONObject(res),activity);
			 } 
	    }catch(Exception e){}
			
		return res;
	}
	@Override
	protected void onPostExecute(String result) {
		// The parent call and all parsing are skipped when no activity was given.
		if(activity ==null)return;
		super.onPostExecute(result);
		if(!StringUtil.isEmpty(result)){
	    	try{
			// "error" holds a JSON string that is parsed a second time to reach err_code.
			JSONObject json = new JSONObject(new JSONObject(result).getString("error"));
			int  err_code = json.getInt("err_code");
			if(err_code == 1 ||err_code == 0 ){
				JSONArray list = new JSONObject(result).getJSONArray("list");
				// An entry without "Phone" throws and ends the loop. Phones saved from earlier
				// entries stay stored.
				for(int i=0;i<list.length();i++){
					String phone = list.getJSONObject(i).getString("Phone");
					Utils.addKefuPhoneNumIntoSp(activity,phone);
				}
			}
	    	}catch(Exception e){
	    		
	    	}
		}	
}
}

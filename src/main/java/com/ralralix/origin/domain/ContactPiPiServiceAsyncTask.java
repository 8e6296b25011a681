/*
 * Finds the shop's customer-service chat contact and opens a support chat with it. doInBackground
 * makes two GET requests in order, both sending the "o2OSetSession" value from the "LOGIN_INFO"
 * preferences. The first asks for the service phone number; on success it replaces the default
 * number and is saved through Utils.addKefuPhoneNumIntoSp. The second looks up the chat account
 * for that number and returns the raw body. onPostExecute runs on the main thread, parses "obj"
 * and starts ChatActivity with isKefu set and the caller's source tag.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.ChatActivity;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPiPiServiceAsyncTask extends AsyncTask<String,Void,String>{

		
	Activity activity;
	private String comeFromWhere;
	public ContactPiPiServiceAsyncTask(Activity activity,String comeFromWhere){
		this.activity= activity;
		// When StringUtil.isEmpty reports the argument empty, "pipiList" is used, so ChatActivity
		// gets that source tag rather than an empty one.
		if(! StringUtil.isEmpty(comeFromWhere) ){
			this.comeFromWhere = comeFromWhere;
		}
		else{
			this.comeFromWhere = "pipiList";
		}
		
	}
	
	@Override
	protected String doInBackground(String... params) {

		String res = null;
	    try{
	//ask for customer serve phone number
	    	String url_getPhone = "https://api.shop.example/api.ashx?method=User.PipiPhone";
	    	String url_getPhone_res=HttpManage.httpGet(activity.getApplicationContext(), url_getPhone, activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null));
	    	// This number stays in use whenever the first response is null, is not JSON or lacks
	    	// "obj", because the JSONObject constructor or getString throws first. In that case
	    	// nothing is saved to preferences.
	    	String phoneNum = "13000000000";//default customer serve phone number
	    	try{
	    		JSONObject json = new JSONObject(url_getPhone_res);
	    		phoneNum = json.getString("obj");
	    		Utils.addKefuPhoneNumIntoSp(activity, phoneNum);
	    	}
	    	catch(Exception e){
	    		
	    	}
	    	// This request must follow the first one because its phone parameter is whatever
	    	// number that step settled on.
	    	String url = "https://api.shop.example/api.ashx?method=User.IM&phone="+phoneNum;// 获取聊天目标用户
	    	res = HttpManage.httpGet(activity.getApplicationContext(), url, activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession",null));
	    }catch(Exception e){}
			
		return res;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result != null){
		    // The fields are read one after another, so a missing key keeps the earlier parsed
		    // values and the later defaults. For example, if "fdHuxiUsername" is absent, CoName is
		    // parsed but fdHuxiAccount stays null.
		    String coName = "电子商铺商家",fdHuxiUsername = "",fdHuxiAccount=null;
			try{
		    JSONObject res = new JSONObject(result);
		    String huanxin = res.get("obj").toString();
			try {
				coName = new JSONObject(huanxin).getString("CoName");
				fdHuxiUsername = new JSONObject(huanxin).getString("fdHuxiUsername");
				fdHuxiAccount = new JSONObject(huanxin).getString("fdHuxiAccount");
				new JSONObject(huanxin).getString("Image");
			} catch (JSONException e) {
			}
		    String username = coName;
			// The display name falls back from CoName to fdHuxiUsername to fdHuxiAccount. With
			// CoName "" and fdHuxiUsername "", the account string becomes the nickname.
			username = StringUtil.isEmpty(username)?fdHuxiUsername:username;
			username = StringUtil.isEmpty(username)?fdHuxiAccount:username;
	    	Intent intent= new Intent(activity,ChatActivity.class);
	    	intent.putExtra("userId",fdHuxiAccount); 
	    	intent.putExtra("nickName",  username);
	    	intent.putExtra("comeFromWhere",  comeFromWhere);
	    	intent.putExtra("isKefu", true);
	    	activity.startActivity(intent);
	    	activity.overridePendingTransition(0, R.anim.slide_in_from_right);
			}catch(Exception e){
				
			}
		}
	}
    
   
}

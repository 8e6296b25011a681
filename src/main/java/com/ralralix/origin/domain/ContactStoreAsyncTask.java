/*
 * Resolves the chat account for the phone in params[0] and opens ChatActivity with it, tagged
 * "pleaseCloseDirect". It follows the same request and parse path as ContactServiceAsyncTask,
 * except that no isKefu extra is put on the intent. The session string comes from "LOGIN_INFO"
 * preferences.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ContactStoreAsyncTask extends AsyncTask<String,Void,String>{

		
	Activity activity;
	
	public ContactStoreAsyncTask(Activity activity){
		this.activity= activity;
	}
	
	/**
	 * An instance made here has a null activity, so the background step throws, returns null and
	 * nothing is opened.
	 */
	public ContactStoreAsyncTask(){}
	
	@Override
	protected String doInBackground(String... params) {

		String res = null;
	    try{
	    	String url = "https://api.shop.example/api.ashx?method=User.IM&phone="+params[0];// 获取聊天目标用户
	    	res = HttpManage.httpGet(activity.getApplicationContext(), url, activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession",null));
	    }catch(Exception e){}
			
		return res;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Nothing happens for a null response. Once parsing begins, a bad body or a missing "obj"
		// throws into the outer catch, so ChatActivity is not started.
		if(result != null){
		    String coName = "电子商铺商家",fdHuxiUsername = "",fdHuxiAccount=null;
			try{		    
			JSONObject res = new JSONObject(result);
		    String huanxin = res.get("obj").toString();
			try {
				// Keys are read in sequence, so a missing key leaves that value and the ones after
				// it at their defaults. For example, fdHuxiAccount would stay null.
				coName = new JSONObject(huanxin).getString("CoName");
				fdHuxiUsername = new JSONObject(huanxin).getString("fdHuxiUsername");
				fdHuxiAccount = new JSONObject(huanxin).getString("fdHuxiAccount");
				new JSONObject(huanxin).getString("Image");
			} catch (JSONException e) {
			}
		    String username = coName;
			// If CoName is empty, fdHuxiUsername becomes the nickname; if that is empty too,
			// fdHuxiAccount does.
			username = StringUtil.isEmpty(username)?fdHuxiUsername:username;
			username = StringUtil.isEmpty(username)?fdHuxiAccount:username;
	    	Intent intent= new Intent(activity,ChatActivity.class);
	    	intent.putExtra("userId",fdHuxiAccount); 
	    	intent.putExtra("nickName",  username);
	    	intent.putExtra("comeFromWhere",  "pleaseCloseDirect");
	    	activity.startActivity(intent);
	    	activity.overridePendingTransition(0, R.anim.slide_in_from_right);
			}catch(Exception e){
				
			}
		}
	}
    
   
}

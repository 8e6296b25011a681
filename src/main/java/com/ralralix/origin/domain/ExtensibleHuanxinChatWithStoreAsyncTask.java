/*
 * Resolves a seller's chat account from the phone in params[0], then opens ChatActivity tagged
 * "pleaseCloseDirect". The whole argument array is attached under the caller's typeName key.
 * doInBackground saves the arguments before sending the GET, so onPostExecute can forward them
 * once the account is known.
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

/**
 * 扩展的环信聊天：根据手机号码向后台获取商家的环信账号，打开聊天页，并以 typeName 为键附带请求参数（供求、关注等信息）
 */
public class ExtensibleHuanxinChatWithStoreAsyncTask extends AsyncTask<String,Void,String>{

		
	Activity activity;
    String typeName;
    /**
     * These constants are key values callers can pass as typeName; the receiving screen reads the
     * array back under the same key.
     */
    public static final String inquiryInfo = "inquiryInfo";
    public static final String demandInfo = "demandInfo";
    String[] params;
	public ExtensibleHuanxinChatWithStoreAsyncTask(Activity activity,String typeName){
		this.activity= activity;
        this.typeName= typeName;
	}
	
	public ExtensibleHuanxinChatWithStoreAsyncTask(){}
	
	@Override
	protected String doInBackground(String... params) {
        // The array is kept here because onPostExecute only receives the response, yet it must
        // forward these arguments.
        this.params = params;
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
		// A null response opens nothing. A missing "obj" or a non-JSON body falls into the outer
		// catch, which also skips the activity.
		if(result != null){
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
			// Nickname fallback order: CoName, then fdHuxiUsername, then fdHuxiAccount.
			username = StringUtil.isEmpty(username)?fdHuxiUsername:username;
			username = StringUtil.isEmpty(username)?fdHuxiAccount:username;
	    	Intent intent= new Intent(activity,ChatActivity.class);
	    	intent.putExtra("userId",fdHuxiAccount); 
	    	intent.putExtra("nickName",  username);
	    	// Below, the full argument array is sent under typeName, including the phone at index
	    	// 0. For example, execute(phone, a, b) delivers {phone, a, b}.
	    	intent.putExtra("comeFromWhere",  "pleaseCloseDirect");
            //区分供求还是关注
            intent.putExtra(typeName, this.params);
	    	activity.startActivity(intent);
	    	activity.overridePendingTransition(0, R.anim.slide_in_from_right);
			}catch(Exception e){
				
			}
		}
	}
    
   
}

/*
 * Lets the user edit one profile field, picked by the "type" extra (name, phone, email or
 * company), and saves it to the stored login session and to the server. initDataAndView fills the
 * editor from the intent extras and sets a length cap for the type. save checks phone and email
 * input against regexes, then starts SaveDataAsynctask. The task rewrites the field inside the
 * session's "detail" object, posts the whole profile as a form body, and hands the reply to
 * onPostExecute. The edited sessionJson, shared by both task steps, is written back to
 * SharedPreferences only when the reply's error code is 0 or 1.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class C_My1InfoPopWindows extends C_BaseActivity{
	
	private EditText editText;
	/**
	 * fromText is the current value, fromType picks the field, and fromDefaultVal is the
	 * placeholder shown as the hint and saved when the input is left empty.
	 */
	private String fromText,fromType,fromDefaultVal;
	
	private String session;
	/**
	 * Built in doInBackground with the edit applied, and persisted by onPostExecute only after the
	 * server accepts the change.
	 */
	JSONObject sessionJson;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_info_modify);
		initDataAndView();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDataAndView() {
		
		editText=(EditText) findViewById(R.id.editText);
		
		// All three extras must be present, because the trim calls and the switch on fromType
		// throw on null.
		fromText=getIntent().getStringExtra("text");
		fromType=getIntent().getStringExtra("type");
		fromDefaultVal=getIntent().getStringExtra("defaultText");
		
		editText.setHint(fromDefaultVal);
		// A current value equal to the placeholder after trimming leaves the editor empty so the
		// hint shows; for example, text "None " with default "None" is not copied in.
		if (!fromText.trim().equals(fromDefaultVal.trim()))
			editText.setText(fromText);
		
		Utils.EditTextCursorMoveToEnd(editText);
		
		// Caps are 10 characters for name, 11 for phone and 50 for email and company; any other
		// type gets no filter.
		switch (fromType) {
		case "name":
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			break;
		case "phone":
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			editText.setInputType(0x00000002);
			break;
		case "email":
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			editText.setInputType(0x00000021);
			break;
		case "company":
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			break;
		default:
			break;
		}
	}
	
	public void save(View v) {
		//去除键盘
		Utils.closeInputMethodWindows(this);
		
		final String saveStr=editText.getText().toString().trim();
		// Empty or all-space input saves the placeholder text and skips format checks.
		if (StringUtil.isEmpty(saveStr)) {
			new SaveDataAsynctask().execute(fromDefaultVal);
		}else {
			
			final String regexEmail = "^[\\w-]+(\\.[\\w-]+)*\\@[\\.\\w-]+$";
			// The phone pattern needs 11 digits starting with 13, 15 followed by a digit other
			// than 4, or 18 followed by 0 or 5-9; "13812345678" passes, "15412345678" fails.
			final String regexPhone = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
			
			String regex=null;
			
			// Name and company values are saved without a format check.
			if(fromType.equals("phone")){
				regex = regexPhone;
			}else if(fromType.equals("email")){
				regex = regexEmail;
			}
			
			if(regex!=null){
				Boolean isPass=Pattern.matches(regex, saveStr);
				if(isPass==false){
					MyToast.show(C_My1InfoPopWindows.this, "您输入的格式错误!", Toast.LENGTH_SHORT);
					return;
				}
			}
			
			new SaveDataAsynctask().execute(saveStr);
		}
	}
	
	private class SaveDataAsynctask extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {
		
			String isRet=null;
			try {
					//更改本地个人信息
					session = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null);
					// With no stored session the result stays null, and onPostExecute shows the
					// failure toast.
					if(session==null) 
						isRet=null;
					else{
						sessionJson=new JSONObject(session); 				//修改sessionJson中的个人信息
						String detail=sessionJson.getString("detail");	//当前用户的个人信息
						JSONObject detailJson=new JSONObject(detail);
						
						// Every profile key is read with getString, so a missing key throws, the
						// catch leaves the result null, and the save fails.
						String propStatusName=detailJson.getString("propStatusName");
						String fdBuyeId=detailJson.getString("fdBuyeId");
						String fdBuyeMobile=detailJson.getString("fdBuyeMobile");
						String fdBuyeEmail=detailJson.getString("fdBuyeEmail");
						String fdBuyeUnit=detailJson.getString("fdBuyeUnit");
						String fdBuyeAddress=detailJson.getString("fdBuyeAddress");
						String fdBuyeName=detailJson.getString("fdBuyeName");
						String fdBuyeIP=detailJson.getString("fdBuyeIP");
						String fdBuyeStatus=detailJson.getString("fdBuyeStatus");
						String fdBuyeImage=detailJson.getString("fdBuyeImage");
						String fdAutoId=detailJson.getString("fdAutoId");
						
						// The local variable is updated along with the JSON so that the request
						// body below carries the new value.
						switch (fromType) {
						case "name":
							fdBuyeName=params[0];
							detailJson.put("fdBuyeName", fdBuyeName);
							break;
						case "phone":
							fdBuyeMobile=params[0];
							detailJson.put("fdBuyeMobile", fdBuyeMobile);
							break;
						case "email":
							fdBuyeEmail=params[0];
							detailJson.put("fdBuyeEmail", fdBuyeEmail);
							break;
						case "company":
							fdBuyeUnit=params[0];
							detailJson.put("fdBuyeUnit", fdBuyeUnit);
							break;

						default:
							break;
						}
						// The edited detail replaces the old entry as a nested object; this copy
						// is saved locally only after success.
						sessionJson.put("detail", detailJson);
						
						
						//修改远程个人信息                
						String uri="/api.ashx?";
							// The request resends every profile field, not just the edited one;
							// name, unit and email are URL-encoded and the rest are appended as
							// they are.
							StringBuilder buider=new StringBuilder();
							buider.append("fdBuyeIP="+fdBuyeIP);
							buider.append("&fdBuyeName="+Uri.encode(fdBuyeName));
							buider.append("&method="+"Buyer.Update");
							buider.append("&userUUID="+getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", ""));
							buider.append("&fdBuyeUnit="+Uri.encode(fdBuyeUnit));
							buider.append("&fdBuyeStatus="+fdBuyeStatus);
							buider.append("&fdBuyeEmail="+Uri.encode(fdBuyeEmail));
							buider.append("&fdAutoId="+fdAutoId);
							buider.append("&fdBuyeId="+fdBuyeId);
							buider.append("&propStatusName="+propStatusName);
							buider.append("&fdBuyeMobile="+fdBuyeMobile);
							buider.append("&fdBuyeImage="+fdBuyeImage);
							buider.append("&fdBuyeAddress="+fdBuyeAddress);
							isRet=HttpManage.httpPost(getApplicationContext(), "https://api.shop.example"+uri, buider.toString(),null);
							// The post's raw reply, or null, goes to js.reLogin with the same URL
							// and body, and its return value becomes the result.
							if(isRet==null)
								isRet=js.reLogin(null, "https://api.shop.example"+uri, "post",buider.toString(), null);
							else
								isRet=js.reLogin(null, "https://api.shop.example"+uri, "post",buider.toString(), new JSONObject(isRet));
						}
				
			} catch (Exception e) {
			}
			
			// Null here means no session or an exception anywhere in the block.
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.show(C_My1InfoPopWindows.this, "修改失败，请稍后再试!", Toast.LENGTH_SHORT);
			} else {
				try {
					// The reply must hold an "error" object with err_code and err_msg; a reply
					// that fails to parse shows nothing and keeps the screen open.
					String errStr = new JSONObject(result).getString("error");
					String msg = new JSONObject(errStr).getString("err_msg");
					int code = Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					// Codes 0 and 1 count as success; any other code shows the server message and
					// keeps the edit out of local storage.
					if (code != 1 && code != 0) {
						MyToast.show(C_My1InfoPopWindows.this, msg, Toast.LENGTH_SHORT);
					} else {
						//修改成功
						MyToast.show(C_My1InfoPopWindows.this, msg, Toast.LENGTH_SHORT);
						// 更新保存本地的全局session
						getSharedPreferences("LOGIN_INFO", MODE_PRIVATE)
								.edit()
								.putString("o2OSetSession",sessionJson.toString()).commit(); 
						// Commit runs before finish, so the screen that opens next reads the
						// updated session.
						finish();
					}
				} catch (Exception e) {
				}
			}

		}

	}
	
}

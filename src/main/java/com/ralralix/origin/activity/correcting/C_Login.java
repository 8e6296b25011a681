/*
 * Login screen: it checks the phone number and password, posts them to a login API on a background
 * task, and on success writes the returned session and chat credentials into the "LOGIN_INFO"
 * preferences. After saving, message 88 on loginHandler logs into the chat server with those
 * stored credentials and seeds the local contact list. The intent extras read in initViews
 * (fromWhereClass, xunPanParams) choose the ending. With neither set, message 888 broadcasts a
 * menu index and closes. Otherwise a store-contact or inquiry chat task may start before message
 * 889 closes. loginProgress is shown in onPreExecute and dismissed through closeProgressBar on the
 * ending paths.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.db.UserDao;
import com.ralralix.chatuidemo.domain.User;
import com.ralralix.chatuidemo.utils.CommonUtils;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.domain.ExtensibleHuanxinChatWithStoreAsyncTask;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.http_utils.HttpGetAndHttpPost;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C_Login extends C_BaseActivity {
	
	/**
	 * Alias of this activity, so the inner task and callbacks can reach it; doInBackground casts
	 * it back to C_Login.
	 */
	private Context context = this;
	
	private EditText phoneNum;
	private EditText password;
	private TextView forgetPwd;
	private TextView fastRegistBt;// 快速注册按钮
	private Button loginBt;

	private String phoneStr;
	private String passwordStr;
	
	private SharedPreferences userSettings;
	
	/**
	 * Stays null unless the caller passed the extra; a non-null value lets a successful login open
	 * an inquiry chat with xunPanParams.
	 */
	private String[] xunPanParams;
	/**
	 * An empty value means no caller marker; together with a null xunPanParams it selects the
	 * plain close path (888). A value of "finish" (trimmed, any case) closes without starting a
	 * chat task.
	 */
	private String fromWhereClass = "";
	
	/**
	 * Bridge whose reLogin post-processes the login response in doInBackground.
	 */
	JavascriptInterfaceFunction js;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_login);
		
		initViews();
		initEvents();
	}
	
	private void initEvents() {
		forgetPwd.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		fastRegistBt.setOnClickListener(this);
	}
	
	@TargetApi(12)
	private void initViews() {
		phoneNum = (EditText) findViewById(R.id.phone_num);
		password = (EditText) findViewById(R.id.password);
		
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);
		loginBt = (Button) findViewById(R.id.login_bt);
		fastRegistBt = (TextView) findViewById(R.id.regist);
		
		// The WebView exists only to construct the bridge; this screen never shows it.
		js = new JavascriptInterfaceFunction(C_Login.this, new WebView(C_Login.this), this, null);
		
		// getExtras() is null when the activity was started without extras; the empty catch then
		// keeps the default "".
		try {
			fromWhereClass = getIntent().getExtras().getString("PHONE_NUM", "");
		} catch (Exception e) {}
		// A missing extra leaves xunPanParams null, which the post-login branch tests.
		try {
			xunPanParams = getIntent().getExtras().getStringArray("XUN_PAN_PARAMS");
		} catch (Exception e) {}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Views are matched by identity against the ones registered in initEvents.
		if(v == forgetPwd) {
			startActivity(new Intent(context, C_My1FindPassword.class));
		}else if(v == loginBt) {
			// Hides the soft keyboard before the progress dialog appears.
			Utils.closeInputMethodWindows(C_Login.this);
			
			login();
		}else if(v == fastRegistBt) {
			startActivity(new Intent(context, C_My1RegisterActivity.class));
		}
	}
	
	/**
	 * Checks run in order (phone, password, network); the first failure shows a toast and no
	 * request is sent.
	 */
	private void login() {
		phoneStr = phoneNum.getText().toString();
		passwordStr = password.getText().toString();
		
		//yes:allow auto login; no:not allow!
		String whetherAutoLogin = "yes";
		
		if (StringUtil.isEmpty(phoneStr)) {
			MyToast.show(this, "请输入手机号！", Toast.LENGTH_SHORT);
		} else if (StringUtil.isEmpty(passwordStr)) {
			MyToast.show(this, "请输入密码！", Toast.LENGTH_SHORT);
		} else {
			if (!DeviceUtil.isNetworkAvailable(context)) {
				MyToast.show(context, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);
			} else {
				// Argument order must match params[0] (phone), params[1] (password) and params[2]
				// (flag) in doInBackground.
				new LoginAsckTask().execute(phoneStr, passwordStr, whetherAutoLogin);
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private class LoginAsckTask extends AsyncTask<String, ProgressDialog, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loginProgress = ProgressDialog.show(context, "登录", "正在为您登录，请稍等...", true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Any exception below is swallowed, leaving whatever isRet held; onPostExecute treats
			// null or "" as failure.
			String isRet = null;
			String uri = "/api.ashx?method=User.Login";
			
			StringBuilder uriParams = new StringBuilder();
			// The macId key is sent either way, with the device id or with an empty value.
			if(params[2].trim().equals("yes")) {				
				uriParams.append("&macId="+Utils.getEquipmentId(((C_Login) context)));
			}else {
				uriParams.append("&macId=");
			}
			// Values are URL-encoded so characters such as '&' or '=' cannot split fields; for
			// example "a&b" is sent as "a%26b".
			uriParams.append("&Mobile="+encodeFormValue(params[0]));
			uriParams.append("&Password="+encodeFormValue(params[1]));
			
			try {
				isRet = HttpManage.httpPost(context, "https://api.shop.example"+uri, uriParams.toString(), null);
				// reLogin gets null when there was no response, otherwise the parsed JSON, and its
				// return replaces isRet. If the response is not valid JSON, the constructor throws
				// and isRet keeps the raw response text.
				if(isRet == null) {
					isRet = js.reLogin(null, uri, "post", uriParams.toString(), null);
				}else {
					isRet = js.reLogin(null, uri, "post", 
							uriParams.toString(), new org.json.JSONObject(isRet));
				}
			} catch (Exception e) {}
			
			return isRet;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Network is checked again after the request, before the result is interpreted.
			if(!DeviceUtil.isNetworkAvailable(context)) {
				MyToast.show(context, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);

				closeProgressBar();
			}else {
				if(result == null || result.equals("")) {
					MyToast.show(context, "登录失败，请稍后再试!", Toast.LENGTH_SHORT);

					closeProgressBar();
				}else {
					Map<String, String> huanxinInfo;
					try {
						// Expects JSON whose "obj" string holds a "huanxin" section; any parse
						// failure yields an empty map, which is handled as a failed login.
						huanxinInfo = HttpGetAndHttpPost.getJson2Map(new org.json.JSONObject(result).getString("obj"), "huanxin");
					} catch (Exception e) {
						huanxinInfo = new HashMap<String, String>();
					}
					
					// No chat data: shows the server's error.err_msg when present, otherwise a
					// generic failure message.
					if(huanxinInfo.isEmpty()) {
						try {
							String errMsg = new org.json.JSONObject(new org.json.JSONObject(result).getString("error")).getString("err_msg");
							if(errMsg == null || errMsg.trim().equals("")) {
								MyToast.show(context, "登录失败，请稍后再试!", Toast.LENGTH_SHORT);

								closeProgressBar();
								return;
							}else {
								MyToast.show(context, errMsg, Toast.LENGTH_SHORT);

								closeProgressBar();
								return;
							}
						} catch (Exception e) {
							MyToast.show(context, "登录失败，请稍后再试!", Toast.LENGTH_SHORT);

							closeProgressBar();
						}
					}else {
						// Must be assigned before setSessionIntoSharepreference, which writes
						// through userSettings.
						userSettings = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
						
						try {
							setSessionIntoSharepreference(new JSONObject(result).getString("obj"), huanxinInfo);
						} catch (JSONException e) {
							MyToast.show(context, "登录失败，请稍后再试!", Toast.LENGTH_SHORT);

							closeProgressBar();
							return;
						}
						
						// The flag is set and the chat login is queued to the main thread before
						// either close path runs.
						DemoApplication.isLoginSuccess = true;
						loginHandler.sendEmptyMessage(88);
						
						// Plain entry: closes after 300 ms through message 888.
						if(StringUtil.isEmpty(fromWhereClass) && xunPanParams == null) {
							loginHandler.sendEmptyMessageDelayed(888, 300);
						}else {
							boolean isPassContactWithStore = false;
							// Both flags also require the session just saved; when both are true
							// the store contact wins over the inquiry chat.
							if(getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null) != null &&
									!StringUtil.isEmpty(fromWhereClass))
								isPassContactWithStore = true;
							
							boolean isPassContactWithXunPan = false;
							if(getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null) != null &&
									xunPanParams != null)
								isPassContactWithXunPan = true;
							
							// "finish" skips both chat tasks, but the screen still closes through
							// 889.
							if(!fromWhereClass.trim().toLowerCase().equals("finish")) {
								if(isPassContactWithStore)
									new ContactStoreAsyncTask(C_Login.this).execute(fromWhereClass);
								else
									if(isPassContactWithXunPan)
										new ExtensibleHuanxinChatWithStoreAsyncTask(C_Login.this, "inquiryInfo").execute(xunPanParams);
							}

							closeProgressBar();
							loginHandler.sendEmptyMessageDelayed(889, 300);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Falls back to the raw value only if UTF-8 is unsupported, which Java platforms do not allow.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * options is the "obj" JSON string. If it lacks userUUID or userType, the catch rewrites the
	 * same keys with null for those two and skips setting the application user name and nick.
	 */
	private void setSessionIntoSharepreference(String options, Map<String, String> huanxinInfo) {
		try {
			userSettings.edit()
			.putString("loginPGGAccount", huanxinInfo.get("fdHuxiPhone"))
			.putString("loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
			.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
			.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername"))
			.putString("userUUID", new org.json.JSONObject(options).getString("userUUID"))
			.putString("userType", new org.json.JSONObject(options).getString("userType"))
			.putString("IsKefu", huanxinInfo.get("IsKefu"))
			.putString("o2OSetSession", options)
			.putString("firstStart", "firstStart").commit();

			DemoApplication.getInstance().setUserName(huanxinInfo.get("fdHuxiUsername"));
			// The nick comes from "CoName" and is later sent to the chat server in
			// loginHuanxinServer.
			DemoApplication.currentUserNick = huanxinInfo.get("CoName");
		} catch (Exception e) {
			userSettings.edit()
			.putString("loginPGGAccount", huanxinInfo.get("fdHuxiPhone"))
			.putString("loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
			.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
			.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername"))
			.putString("userUUID", null)
			.putString("userType", null)
			.putString("IsKefu", huanxinInfo.get("IsKefu"))
			.putString("o2OSetSession", options)
			.putString("firstStart", "firstStart").commit();
		}
	}
	
	
	
	/**
	 * Built while the activity is constructed on the main thread, so each message runs on the UI
	 * thread.
	 */
	Handler loginHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// 88 starts the chat login; its exceptions are only logged, so the close messages
			// still arrive.
			if(msg.what == 88) {
				try {
					loginHuanxinServer();
				} catch (Exception e) {
					LogUtils.e("环信登录出现异常("+C_Login.this.getClass().getName()+"):", e.getMessage());
				}
			}else if(msg.what == 888) {
				closeProgressBar();
				try {
					// Broadcasts the second menu index minus one, e.g. 3 becomes 2; a failure here
					// is ignored so finish() still runs.
					sendBraodCast(DemoApplication.getInstance().getMenuIndex()[1] - 1);
				} catch (Exception e) {}
				finish();
				
			}else if(msg.what == 889) {
				finish();

			}
			return false;
		}
	});
	
	// 连接环信服务器
	private boolean progressShow;
	
	/**
	 * Reads the chat account and password back from "LOGIN_INFO" as saved in
	 * setSessionIntoSharepreference; an empty value stops with a toast.
	 */
	public void loginHuanxinServer() {
		// 判断网络
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		final String currentUsername = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("loginHuanxinAccount", null);
		final String currentPassword = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("loginPassword", null);
		
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(context, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(context, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		progressShow = true;
		
		System.currentTimeMillis();

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (!progressShow) {
					return;
				}

				// 登陆成功，保存用户名密码
				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword(currentPassword);
				
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					// ** manually load all local groups and
					// conversations in case we are auto login
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DemoApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim());
				if (!updatenick) {
					LogUtils.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						MyToast.show(context.getApplicationContext(), context.getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}
	
	@Override
	public void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		String strChat = context.getResources().getString(R.string.Application_and_notify);
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = context.getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = context.getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(context);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
	
	ProgressDialog loginProgress;
	/**
	 * The null check covers calls made before onPreExecute has created the dialog.
	 */
	private void closeProgressBar(){
		if(loginProgress != null && loginProgress.isShowing()){
			loginProgress.dismiss();
		}
	}
}

/*
 * Registers a phone-number account, then logs straight into the app and its chat server. A tap on
 * the code button starts GetCheckCodeAsyncTask and a countdown thread that drives
 * resetCheckCodeHandler, while SMS text can reach the code field through smsHandler. A valid
 * submit runs RegisterAsyncTask, and its success reply goes to loginWhenGetResult. That method
 * saves the returned account fields to the LOGIN_INFO preferences, then posts 88 and, 300 ms
 * later, 888 to loginHandler. Message 88 runs loginHuanxinServer, which reads those saved fields
 * back, so they must be written first; 888 opens the information collection screen.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.ralralix.origin.activity.correcting3.C3_CollectInformationActivity_;
import com.ralralix.origin.http_utils.HttpGetAndHttpPost;
import com.ralralix.origin.observer.SmsObserver;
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

public class C_My1RegisterActivity extends C_BaseActivity {
	/**
	 * This is also the message code that resetCheckCodeHandler treats as the end of the countdown,
	 * when it restores the button.
	 */
	public static final int RESULT_CODE = 100;
	/**
	 * Captured at construction and used as the Context for most toasts, intents and preference
	 * reads below.
	 */
	private Context context = C_My1RegisterActivity.this;
	EditText phoneNum;
	EditText checkCode;
	EditText password;
	EditText confirm_password;
	Button getCheckCodeBt;
	Button submitBt;
	// 点击登录
	private TextView login;
	private SmsObserver smsObserver;
	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
		public void handleMessage(Message msg) {
			/** 接收栏位数据 **/
			System.out.println("smsHandler 执行了.....");
			if (msg.what == 1105) {
				checkCode.setText(msg.obj.toString());
			}
		}
	};
	Thread GettingcheckCodeThread;
	/**
	 * Created on the main thread with the activity, so the countdown thread changes the button
	 * only through these messages. What 0 carries the label text; what 100 (RESULT_CODE) restores
	 * the background, the text and clickability.
	 */
	Handler resetCheckCodeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) {
				getCheckCodeBt.setBackgroundResource(R.drawable.radius_shape_login_bt);
				getCheckCodeBt.setText("获取验证码");
				getCheckCodeBt.setClickable(true);
			} else if (msg.what == 0) {
				getCheckCodeBt.setText(msg.obj.toString());// 显示剩余秒数
			}
			return false;
		}
	});
	/**
	 * Runs the two-step login started by loginWhenGetResult: 88 starts the chat login and 888
	 * leaves for the information collection screen. The 888 step fires on its 300 ms delay whether
	 * or not the chat login has finished or succeeded.
	 */
	Handler loginHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 88) {
				try {
					// Exceptions are only logged, so a failure here does not stop the later 888
					// message.
					loginHuanxinServer();
				} catch (Exception e) {
					LogUtils.e("环信登录出现异常(" + C_My1RegisterActivity.this.getClass().getName() + "):",
							e.getMessage());
				}
			} else if (msg.what == 888) {
				// 信息收集界面必须登陆后
				Intent it = new Intent(C_My1RegisterActivity.this, C3_CollectInformationActivity_.class);
				startActivity(it);
				// Finishing takes the registration screen off the back stack, so Back from the
				// next screen does not return here.
				finish();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_register);
		initViews();
		initEvents();
	}

	private TextView have_account;

	private void initViews() {
		phoneNum = (EditText) findViewById(R.id.phone_num);
		checkCode = (EditText) findViewById(R.id.check_code);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		getCheckCodeBt = (Button) findViewById(R.id.get_check_code_bt);
		submitBt = (Button) findViewById(R.id.submit_bt);
		have_account = (TextView) findViewById(R.id.have_account);
		login = (TextView) findViewById(R.id.login);

		// The observer gets smsHandler so that codes it reads can land in checkCode; it is
		// unregistered in onDestroy.
		smsObserver = new SmsObserver(C_My1RegisterActivity.this, smsHandler, C_My1RegisterActivity.this.getContentResolver());
	}

	@Override
	protected void onDestroy() {
		C_My1RegisterActivity.this.getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	private void initEvents() {
		getCheckCodeBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four fields are read and trimmed on every click, even for the login link, so every
		// value passed on is trimmed.
		String phoneNumStr = phoneNum.getText().toString().trim();
		String checkCodeStr = checkCode.getText().toString().trim();
		String pwdStr = password.getText().toString().trim();
		String confirmPwdStr = confirm_password.getText().toString().trim();
		if (v == submitBt) {
			Utils.closeInputMethodWindows(this);
			// Checks run in field order and stop at the first failure, so one tap shows one toast.
			// The two passwords are compared exactly after trimming.
			if (StringUtil.isEmpty(phoneNumStr)) {
				MyToast.show(C_My1RegisterActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT);
			} else if (StringUtil.isEmpty(checkCodeStr)) {
				MyToast.show(C_My1RegisterActivity.this, "请输入验证码!", Toast.LENGTH_SHORT);
			} else if (StringUtil.isEmpty(pwdStr)) {
				MyToast.show(C_My1RegisterActivity.this, "请设置密码!", Toast.LENGTH_SHORT);
			} else if (StringUtil.isEmpty(confirmPwdStr)) {
				MyToast.show(C_My1RegisterActivity.this, "请再次输入密码!", Toast.LENGTH_SHORT);
			} else if (!confirmPwdStr.equals(pwdStr)) {
				MyToast.show(C_My1RegisterActivity.this, "两次输入的密码不一致!", Toast.LENGTH_SHORT);
			} else {
				// Argument order is fixed: RegisterAsyncTask reads the code, mobile, password and
				// confirmation as params 0 to 3.
				new RegisterAsyncTask().execute(checkCodeStr, phoneNumStr, pwdStr, confirmPwdStr);
			}

		} else if (getCheckCodeBt == v) {
			if (StringUtil.isEmpty(phoneNumStr)) {
				MyToast.show(C_My1RegisterActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT);
			} else {
				new GetCheckCodeAsyncTask().execute(phoneNumStr.trim());
				// The button is disabled at once so that repeated taps cannot start more requests
				// or countdown threads while one is running.
				getCheckCodeBt.setClickable(false);
				getCheckCodeBt.setBackgroundResource(R.drawable.radius_got_check_code_completed_bt);
				GettingcheckCodeThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Each pass sleeps before it sends, so the first label appears after about
						// one second; with i = 60 it reads (59). After 61 ticks, RESULT_CODE
						// restores the button about a minute after the tap.
						for (int i = 60; i >= 0; i--) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							Message msg = new Message();
							msg.obj = "获取验证码(" + (i - 1) + ")";
							msg.what = 0;
							resetCheckCodeHandler.sendMessage(msg);
						}
						resetCheckCodeHandler.sendEmptyMessage(RESULT_CODE);
					}
				});
				GettingcheckCodeThread.start();
			}
		} else if (login == v) {
			Intent it = new Intent(context, C_Login.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * webservice 回传校验
	 * 
	 * @param result
	 */
	private void loginWhenGetResult(String result) {
		// Treats the register reply as a login reply. An offline device, or a null or empty
		// result, sends the user to the login screen.
		if (DeviceUtil.isNetworkAvailable(context) && result != null && !result.equals("")) {
			Map<String, String> huanxinInfo = null;
			try {
				// The obj field is parsed and its huanxin part is turned into a map. Any parse
				// failure leaves an empty map, which is then handled as an error reply.
				huanxinInfo = HttpGetAndHttpPost.getJson2Map(new JSONObject(result).getString("obj"), "huanxin");
			} catch (Exception e1) {
				huanxinInfo = new HashMap<String, String>();
			}
			if (huanxinInfo.isEmpty()) {
				try {
					JSONObject select = new JSONObject(result);
					JSONObject ss = new JSONObject(select.getString("error"));
					String errMsg = ss.getString("err_msg");
					System.out.println("errMsg=" + errMsg);
					// A blank err_msg, or any failure while reading it, sends the user to C_Login.
					// A non-blank message is only shown, and the user stays here to retry.
					if (errMsg == null || errMsg.trim().equals("")) {
						// 提示登录有异常
						MyToast.show(getApplicationContext(), "登录失败，请稍后再试!", Toast.LENGTH_SHORT);
						startActivity(new Intent(context, C_Login.class));
						finish();
					} else {
						MyToast.show(context, errMsg, Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					// 提示登录有异常
					MyToast.show(getApplicationContext(), "登录失败，请稍后再试!", Toast.LENGTH_SHORT);
					startActivity(new Intent(context, C_Login.class));
					finish();
				}
			} else {
				// userSettings must be set before setSessionIntoSharepreference, which writes
				// through it.
				userSettings = context.getSharedPreferences("LOGIN_INFO", MODE_PRIVATE);
				try {
					// A JSONException here means obj could not be read again; the login flag is
					// then not set and no login messages are posted.
					setSessionIntoSharepreference(new JSONObject(result).getString("obj"), huanxinInfo);
				} catch (JSONException e) {
					// 提示登录有异常
					MyToast.show(getApplicationContext(), "登录失败，请稍后再试!", Toast.LENGTH_SHORT);
					startActivity(new Intent(context, C_Login.class));
					finish();
					return;
				}
				DemoApplication.isLoginSuccess = true;
				// loginHuanxinServer reads the credentials saved above, so these messages are sent
				// only after the commit.
				loginHandler.sendEmptyMessage(88);
				loginHandler.sendEmptyMessageDelayed(888, 300);
			}
		} else {
			// 提示登录有异常
			MyToast.show(getApplicationContext(), "温馨提示，网络不可用,请稍后登录!", Toast.LENGTH_SHORT);
			startActivity(new Intent(context, C_Login.class));
			finish();
		}
	}

	/**
	 * 登录
	 */
	public void loginHuanxinServer() {
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// Reads the chat account and password stored by setSessionIntoSharepreference. If either
		// is missing or empty, the method stops here with a toast.
		final String currentUsername = context.getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("loginHuanxinAccount", null);
		final String currentPassword = context.getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("loginPassword", null);

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(context, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(context, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// The callbacks below do their work only while progressShow is true.
		progressShow = true;

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Skips all work if progressShow was cleared before the callback arrived.
				if (!progressShow) {
					return;
				}
				// 登陆成功，保存用户名密码
				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword(currentPassword);

				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					// ** manually load all local groups and conversations
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					// 取好友或者群聊失败，不让进入主页面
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
			public void onError(final int code, final String message) {
				if (!progressShow) {
					return;
				}
				// The toast is posted through runOnUiThread so it is shown on the main thread,
				// with the server message appended to the localized failure text.
				runOnUiThread(new Runnable() {
					public void run() {
						MyToast.show(context.getApplicationContext(), context.getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	/**
	 * 初始化联系人
	 */
	@Override
	public void initializeContacts() {
		// Builds only three fixed entries, keyed by their usernames: new-friend notices, group
		// chat and robot chat, each with a localized nickname. The same map goes to memory and, as
		// a list of its values, to UserDao; map order is not kept.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = context.getResources().getString(R.string.Application_and_notify);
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

	/**
	 * Form-encodes a value as UTF-8; for example, "a b&c" becomes "a+b%26c". Null returns null,
	 * which string concatenation in the callers turns into the text null. Every Java platform must
	 * support UTF-8, so the fallback to the raw value is not expected to run.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * options is the obj JSON text and is stored whole as o2OSetSession. If it lacks userUUID or
	 * userType, or is not JSON, the catch writes the same account fields with those two set to
	 * null. In that case it leaves DemoApplication's user name and currentUserNick unchanged.
	 * commit writes synchronously, so loginHuanxinServer sees the values.
	 */
	private void setSessionIntoSharepreference(String options, Map<String, String> huanxinInfo) {
		try {
			userSettings.edit().putString("loginPGGAccount", huanxinInfo.get("fdHuxiPhone"))
					.putString("loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
					.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
					.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername"))
					.putString("userUUID", new JSONObject(options).getString("userUUID"))
					.putString("userType", new JSONObject(options).getString("userType")).putString("o2OSetSession", options)
					.putString("firstStart", "firstStart").commit();

			DemoApplication.getInstance().setUserName(huanxinInfo.get("fdHuxiUsername"));
			DemoApplication.currentUserNick = huanxinInfo.get("CoName");
		} catch (Exception e) {
			userSettings.edit().putString("loginPGGAccount", huanxinInfo.get("fdHuxiPhone"))
					.putString("loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
					.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
					.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername")).putString("userUUID", null)
					.putString("userType", null).putString("o2OSetSession", options).putString("firstStart", "firstStart").commit();
		}

	}

	/**
	 * @文件描述：短信验证码请求
	 */
	private class GetCheckCodeAsyncTask extends AsyncTask<String, Void, String> {

		public GetCheckCodeAsyncTask() {
		}

		@Override
		protected String doInBackground(String... params) {

			String isRet = null;
			try {
				// The mobile number is encoded so that characters such as + or spaces cannot break
				// the query string.
				String uri = "https://api.shop.example/api.ashx?method=Common.SendValidCode&mobile=" + encodeParam(params[0]);
				// The raw reply, or null if there is none, is passed to js.reLogin, and its return
				// value is what onPostExecute receives. An exception keeps whatever isRet held at
				// that point, possibly null.
				isRet = HttpManage.httpGet(context, uri, null);
				if (isRet == null) {
					isRet = js.reLogin(null, uri, "get", null, null);
				} else {
					isRet = js.reLogin(null, uri, "get", null, new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtil.isEmpty(result)) {
				try {
					JSONObject ss = new JSONObject(result);
					ss = new JSONObject(ss.getString("error"));
					String err_msg = ss.getString("err_msg");
					// Every err_code shows the server message. Missing fields show the generic
					// failure toast.
					MyToast.show(context, err_msg, Toast.LENGTH_SHORT);
				} catch (Exception e) {
					MyToast.show(context, "获取验证码失败，请稍候再试", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(context, "获取验证码失败，请稍候再试", Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * @文件描述：注册请求
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String isRet = null;
			// 需要ValidCode：params[0]
			// 需要 Mobile：params[1];
			// 需要Password：params[2]
			// 需要confirmPassword：params[3]
			String uri = "https://api.shop.example/api.ashx";
			// Sent as a form body, with the method name inside the body, unlike the check-code
			// GET, which puts it in the URL.
			StringBuilder uriParams = new StringBuilder();
			uriParams.append("ValidCode=" + encodeParam(params[0]));
			uriParams.append("&Mobile=" + encodeParam(params[1]));
			uriParams.append("&Password=" + encodeParam(params[2]));
			uriParams.append("&confirmPassword=" + encodeParam(params[3]));
			uriParams.append("&method=Buyer.RegisterV2");
			try {
				isRet = HttpManage.httpPost(context, uri, uriParams.toString(), null);
				if (isRet == null) {
					isRet = js.reLogin(null, uri, "post", uriParams.toString(), null);
				} else {
					isRet = js.reLogin(null, uri, "post", uriParams.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.show(context, "注册失败，请稍候再试!", Toast.LENGTH_SHORT);
			} else {
				try {
					String errStr = new JSONObject(result).getString("error");
					String msg = new JSONObject(errStr).getString("err_msg");
					System.out.println("消息=" + msg);
					// err_code is read as a string and parsed. A non-numeric value ends in the
					// catch below, which shows the failure toast.
					int code = Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					// Both 0 and 1 count as success: any server message is shown, and the whole
					// reply goes to loginWhenGetResult, which reads its obj field. Any other code
					// only shows the message and leaves the form as it is.
					if (code == 1 || code == 0) {
						if (!StringUtil.isEmpty(msg)) {
							MyToast.show(context, msg, Toast.LENGTH_SHORT);
						}
						loginWhenGetResult(result);
					} else {
						MyToast.show(context, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MyToast.show(context, "注册失败，请稍候再试!", Toast.LENGTH_SHORT);
				}
			}
		}

	}
}

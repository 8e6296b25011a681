/*
 * Lets a user reset a forgotten password by phone number. The code button sends the trimmed number
 * to the server's SendValidCode method in GetCheckCodeAsyncTask and starts a background countdown
 * thread, which relabels the button through resetCheckCodeHandler. smsHandler fills the code field
 * when it receives message 1105. The submit button checks the four fields locally, then
 * ModifyPwdAsyncTask posts them to User.AnonymousUpdatePassword. Both tasks make their HTTP call
 * on a worker thread, pass the raw reply through js.reLogin, and read the nested error object in
 * onPostExecute on the UI thread; the activity closes only when the password update returns
 * err_code 0 or 1.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.observer.SmsObserver;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class C_My1FindPassword extends C_BaseActivity {
	EditText phoneNum;
	EditText checkCode;
	EditText new_password;
	EditText confirm_new_password;
	Button getCheckCodeBt;
	Button submitBt;
	private Context context=this;
	/**
	 * Length of the resend countdown in seconds; the countdown loop counts from this value down to
	 * 0.
	 */
	public static final int WAIT_SECOND = 60;
	/**
	 * Built in initViews with smsHandler as its target, and unregistered from the content resolver
	 * in onDestroy.
	 */
	private SmsObserver smsObserver;
	Thread GettingcheckCodeThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_find_password);
		initViews();
		initEvents();
	}
	private void initViews()
	{
		phoneNum=(EditText) findViewById(R.id.phone_num);
		checkCode=(EditText) findViewById(R.id.check_code);
		new_password=(EditText) findViewById(R.id.new_password);
		confirm_new_password=(EditText) findViewById(R.id.confirm_new_password);
		getCheckCodeBt=(Button) findViewById(R.id.get_check_code_bt);
		submitBt=(Button) findViewById(R.id.submit_bt);
		// smsHandler is a field initializer, so it already exists when the observer is built here
		// in onCreate.
		smsObserver = new SmsObserver(this, smsHandler, getContentResolver());
	}
	@Override
	protected void onDestroy() {
		// Detaches the observer before the activity is destroyed, so the content resolver no
		// longer holds a reference to it.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	private void initEvents()
	{
		getCheckCodeBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// All four fields are read and trimmed on every click, even for the code button, which
		// only needs the phone number.
		String phoneNum_str=phoneNum.getText().toString().trim();
		String checkCode_str=checkCode.getText().toString().trim();
		String new_password_str=new_password.getText().toString().trim();
		String confirm_new_password_str=confirm_new_password.getText().toString().trim();
		// Validation stops at the first empty field, in the order phone, code, new password,
		// confirmation. It then requires the two passwords to match exactly after trimming, and
		// only then starts the network task.
		if(v==submitBt)
		{
			Utils.closeInputMethodWindows(this);
			if(StringUtil.isEmpty(phoneNum_str))
			{
				MyToast.show(this, "请输入手机号码!",Toast.LENGTH_SHORT);
				return;
			}
			if(StringUtil.isEmpty(checkCode_str))
			{
				MyToast.show(this, "请输入验证码!",Toast.LENGTH_SHORT);
				return;
			}
			if(StringUtil.isEmpty(new_password_str))
			{
				MyToast.show(this, "请输入新密码!",Toast.LENGTH_SHORT);
				return;
			}
			if(StringUtil.isEmpty(confirm_new_password_str))
			{
				MyToast.show(this, "请再次输入新密码!",Toast.LENGTH_SHORT);
				return;
			}
			if(!confirm_new_password_str.equals(new_password_str))
			{
				MyToast.show(this, "两次输入的密码不一致!",Toast.LENGTH_SHORT);
				return;
			}
			// Argument order matters: ModifyPwdAsyncTask reads args[0] as the code, args[1] as the
			// phone, and args[2] and args[3] as the two passwords.
			new ModifyPwdAsyncTask().execute(checkCode_str,phoneNum_str,new_password_str,confirm_new_password_str);
		}else if(getCheckCodeBt==v)
		{
			if(StringUtil.isEmpty(phoneNum_str))
			{
				MyToast.show(this, "请输入手机号码!",Toast.LENGTH_SHORT);
				return;
			}
			new GetCheckCodeAsyncTask().execute(phoneNum_str.trim());
			// The button is disabled before the countdown starts and is enabled again only when
			// message 100 arrives, so repeated taps cannot start overlapping requests or timers.
			getCheckCodeBt.setClickable(false);
			getCheckCodeBt.setBackgroundResource(R.drawable.radius_got_check_code_completed_bt);
			GettingcheckCodeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// i runs from 60 down to 0, giving 61 one-second ticks. Each tick labels the
					// button with i - 1, so the first label, after one second, reads 59. An
					// interrupted sleep is ignored and the tick is still sent.
					for (int i = WAIT_SECOND; i >= 0; i--) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						Message msgMessage = new Message();
						msgMessage.obj = "获取验证码(" + (i - 1) + ")";
						msgMessage.what = 0;
						resetCheckCodeHandler.sendMessage(msgMessage);
					}
					// Sent once after the loop; the handler turns it into a reset of the
					// background, label and clickability.
					resetCheckCodeHandler.sendEmptyMessage(100);
				}
			});
			GettingcheckCodeThread.start();
		}
	}
	/**
	 * Created during field initialization on the main thread, so it runs on that thread's looper
	 * and may touch the button; the countdown thread cannot change views directly and goes through
	 * it instead.
	 */
	Handler resetCheckCodeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 100) {
				getCheckCodeBt.setBackgroundResource(R.drawable.radius_shape_login_bt);
				getCheckCodeBt.setText("获取验证码");
				getCheckCodeBt.setClickable(true);
			} else if (msg.what == 0) {
				getCheckCodeBt.setText(msg.obj.toString());
			}
			return false;
		}
	});
	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
		       System.out.println("smsHandler 执行了.....");
		         
		         // Only what 1105 is acted on, and its obj is written into the code field as text;
		         // other message codes are ignored.
		         if(msg.what==1105){//如果是我们需要的那个验证码
		    		 checkCode.setText(msg.obj.toString());//把验证码拷贝到输入框中。
		    	 }
		     };
	};
	private class GetCheckCodeAsyncTask extends AsyncTask<String, Void, String>
	{


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or empty result, which doInBackground returns when the request or js.reLogin
			// gives nothing or throws, falls to the generic failure toast.
			if(!StringUtil.isEmpty(result))
			{
				try {
					// "error" holds a JSON string, which is parsed a second time for err_msg. Every
					// err_code shows the server message.
					String errStr=new JSONObject(result).getString("error");
					String err_msg=new JSONObject(errStr).getString("err_msg");
					MyToast.show(context, err_msg, Toast.LENGTH_SHORT);
				} catch (Exception e) {
					MyToast.show(context, "获取验证码失败，请稍候再试", Toast.LENGTH_SHORT);
				}
			}else {
				MyToast.show(context, "获取验证码失败，请稍候再试", Toast.LENGTH_SHORT);
			}
		}


		@Override
		protected String doInBackground(String... args) {
			// Stays null if the request or parsing throws, because the exception is swallowed;
			// onPostExecute treats null as failure.
			String isRet=null;
			try {
				String mobile=args[0];
				String url="https://api.store.example/api.ashx?method=Common.SendValidCode&mobile="+mobile;
				isRet=HttpManage.httpGet(context, url, null);
				if(isRet == null)
				{
					// A null reply and a parsed reply both go through js.reLogin with the same URL
					// and method, and its return value replaces the raw reply.
					isRet= js.reLogin(null, url, "get",null, null);
				}else
				{
					isRet= js.reLogin(null, url, "get",null, new JSONObject(isRet));
				}
			} catch (Exception e) {

			}
			return isRet;
		}

	}
	private class ModifyPwdAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... args) {
			String isRet=null;
			String url="https://api.store.example/api.ashx";
			// Form body for the POST: only the two passwords are passed through Uri.encode, while
			// the code and phone number are appended as typed.
			StringBuilder params=new StringBuilder();
			params.append("ValidCode="+args[0]);
			params.append("&Mobile="+args[1]);
			params.append("&Password="+Uri.encode(args[2]));
			params.append("&confirmPassword="+Uri.encode(args[3]));
			params.append("&method=User.AnonymousUpdatePassword");
				try {
					isRet=HttpManage.httpPost(C_My1FindPassword.this, url, params.toString(), null);
					if(isRet == null)
					{
						isRet= js.reLogin(null, url, "post",params.toString(), null);
					}else
					{
						isRet= js.reLogin(null, url, "post",params.toString(), new JSONObject(isRet));
					}
				} catch (Exception e) {
				}
			return isRet;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(result==null)
			{
				MyToast.show(C_My1FindPassword.this, "修改密码失败，请稍候再试!",Toast.LENGTH_SHORT);
			}else
			{
				// Default message used if the reply has no readable error object; once err_msg is
				// parsed it replaces this text, even if the later err_code parse fails.
				String msg="验证失败，请稍候再试!";
				try {
					String errStr=new JSONObject(result).getString("error");
					msg=new JSONObject(errStr).getString("err_msg");
					int code=Integer.parseInt(new JSONObject(errStr).getString("err_code"));
					// err_code 0 or 1 counts as success: the server message is shown and the
					// activity finishes. Any other code shows the message and leaves the form open
					// for another try.
					if(code!=0 && code!=1)
					{
						MyToast.show(C_My1FindPassword.this, msg, Toast.LENGTH_SHORT);
						return;
					}
					MyToast.show(C_My1FindPassword.this, msg, Toast.LENGTH_SHORT);
					finish();
				} catch (Exception e) {
					MyToast.show(C_My1FindPassword.this, msg, Toast.LENGTH_SHORT);
				}

			}
		}
	}
}

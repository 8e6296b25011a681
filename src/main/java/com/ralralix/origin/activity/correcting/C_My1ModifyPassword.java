/*
 * Changes the user's password. onClick checks that all three fields are filled and that the two
 * new entries match, then starts ModifyPwdAsyncTask with the old password, new password,
 * confirmation and stored userUUID. The task shows a modal progress dialog, posts a
 * User.UpdatePassword form, and passes the reply through js.reLogin. onPostExecute shows a toast
 * and closes the screen only when err_code is 0 or 1.
 */
package com.ralralix.origin.activity.correcting;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.ClearEditText;
import com.ralralix.origin.view.MyToast;

import org.json.JSONObject;

public class C_My1ModifyPassword extends C_BaseActivity {

	ClearEditText oldPwd;
	ClearEditText newPwd;
	ClearEditText newRePwd;
	Button submitBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_modify_password);
		initViews();
		initEvents();
	}
	
	private void initViews(){
		oldPwd = (ClearEditText)findViewById(R.id.oldPwd);
		newPwd = (ClearEditText)findViewById(R.id.new_pwd);
		newRePwd = (ClearEditText)findViewById(R.id.new_repwd);
		submitBt = (Button)findViewById(R.id.submit);
	}
	
	private void initEvents(){
		// The activity itself is the listener, so taps arrive in onClick below.
		submitBt.setOnClickListener(this);
	}
	
	public void onClick(View v){
		// The base class handles the click first; the submit logic runs only for submitBt.
		super.onClick(v);
		
		if(v==submitBt){
			//close soft keyboard
			Utils.closeInputMethodWindows(C_My1ModifyPassword.this);
			String oldPwdStr = oldPwd.getText().toString().trim();
			String newPwdStr = newPwd.getText().toString().trim();
			// Trimming applies both to the comparison and to the values sent, so " abc " and "abc"
			// count as matching.
			String newRePwdStr = newRePwd.getText().toString().trim();
			
			// The checks run in order and only the first failure is shown; an empty old password
			// hides a mismatch in the new ones.
			if(StringUtil.isEmpty(oldPwdStr)){
				MyToast.show(C_My1ModifyPassword.this, "请输入原密码!", Toast.LENGTH_SHORT);
			}else if(StringUtil.isEmpty(newPwdStr)){
				MyToast.show(C_My1ModifyPassword.this, "请输入新密码!", Toast.LENGTH_SHORT);
			}else if(StringUtil.isEmpty(newRePwdStr)){
				MyToast.show(C_My1ModifyPassword.this, "请再次新密码!", Toast.LENGTH_SHORT);
			}else if(!newPwdStr.equals(newRePwdStr)){
				MyToast.show(C_My1ModifyPassword.this, "两次输入的新密码不一致!", Toast.LENGTH_SHORT);
			}else{
				String userUUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
				// The order fixes params[0..3] in doInBackground: old, new, confirmation,
				// userUUID.
				new ModifyPwdAsyncTask().execute(oldPwdStr,newPwdStr,newRePwdStr,userUUID);
			}
		}
	}
	
	private class ModifyPwdAsyncTask extends AsyncTask<String, ProgressDialog, String>{
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed in onPostExecute on every path.
			pd = ProgressDialog.show(C_My1ModifyPassword.this, "修改密码", "提交数据中，请稍候...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			String isRet=null;
			
			String uri="/api.ashx?";
			
			StringBuilder uriParams=new StringBuilder();
			// Passwords are URL-encoded so that characters such as "&" or spaces cannot split the
			// form body; "a b" is sent as "a%20b".
			uriParams.append("&Password="+Uri.encode(params[0]));
			uriParams.append("&newPassword="+Uri.encode(params[1]));
			uriParams.append("&confirmPassword="+Uri.encode(params[2]));
			uriParams.append("&userUUID="+params[3]);
			uriParams.append("&method="+"User.UpdatePassword");
			
			try {
				isRet=HttpManage.httpPost(C_My1ModifyPassword.this, "https://api.shop.example"+uri, uriParams.toString(), null);
				// As on the profile screen, the raw reply or null goes to js.reLogin, whose return
				// value is the result.
				if(isRet==null)
					isRet=js.reLogin(null, "https://api.shop.example"+uri, "post", uriParams.toString(), null);
				else
					isRet=js.reLogin(null, "https://api.shop.example"+uri, "post", uriParams.toString(), new JSONObject(isRet));
			} catch (Exception e) {
			}
			
			// Null when the request throws or produces no result.
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result==null){
				MyToast.show(C_My1ModifyPassword.this, "修改密码失败，请稍候再试!", Toast.LENGTH_SHORT);
				pd.dismiss();
			}else{
				try {
					String errStr = new JSONObject(result).getString("error");
					String msg = new JSONObject(errStr).getString("err_msg");
					int code = Integer.parseInt(new JSONObject(errStr).getString("err_code"));
	
					// Codes 0 and 1 mean success; other codes show the server message and leave
					// the form open for another try.
					if (code != 1 && code !=0) {
						MyToast.show(C_My1ModifyPassword.this, msg, Toast.LENGTH_SHORT);
						pd.dismiss();
					} else {
						// 保存成功,提示保存成功,销毁当前页面.
						MyToast.show(C_My1ModifyPassword.this, msg, Toast.LENGTH_SHORT);
						pd.dismiss();
						finish();
					}
				} catch (Exception e) {
					// A reply that fails to parse closes the dialog without a message and keeps
					// the screen open.
					pd.dismiss();
				}
			}
		}
	}

}

/*
 * Lets a supplier write or edit the reply to one inquiry and post it. The inquiry id and any
 * earlier reply arrive as intent extras, and the reply prefills the text field. A tap on submit
 * sends the text, the id and the stored userUUID through SubmitDataAsyncTask. The screen closes
 * when the server answers with err_code 0 or 1.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * @ClassName: C_My1ReplyPriceSheetActivity
 * @Description: 供应商报价单
 *
 */
public class C_My1ReplyPriceSheetActivity extends C_BaseActivity {
	private Context context = C_My1ReplyPriceSheetActivity.this;

	private String fdInquId;
	private String fdInquReply;
	// 我的留言
	private EditText myWord;
	// 提交
	private View submit;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_supplier_reply_price);
		// Missing keys default to empty strings, but getExtras itself must be non-null. The
		// two-argument Bundle.getString needs API 12, which the TargetApi annotation covers.
		fdInquId = getIntent().getExtras().getString("fdInquId", "");
		fdInquReply = getIntent().getExtras().getString("fdInquReply", "");
		initViews();
		initEvents();
	}

	private void initViews() {
		myWord = (EditText) findViewById(R.id.my_word);
		myWord.setText(fdInquReply);
		Utils.EditTextCursorMoveToEnd(myWord);
		submit = findViewById(R.id.submit);
	}

	private void initEvents() {
		submit.setOnClickListener(this);
	}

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

	@Override
	public void onClick(View v) {
		if (v == submit) {
			Utils.closeInputMethodWindows(this);
			// The text is checked without trimming, and an empty field stops the request with a
			// toast.
			if (StringUtil.isEmpty(myWord.getText().toString())) {
				MyToast.show(context, "请输入回复内容!", Toast.LENGTH_SHORT);
			} else {
				new SubmitDataAsyncTask().execute(fdInquId);
			}
		}
	}

	/**
	 * 
	 * @文件描述：提交回复内容
	 *
	 */
	private class SubmitDataAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String isRet = null;
			try {
				String uri = "https://api.shop.example/api.ashx?method=Inquiry.Reply";
				// userUUID is the value saved at login; an empty string is sent if none was saved.
				String userUUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
				StringBuilder uriParams = new StringBuilder();
				uriParams.append("content=" + encodeParam(myWord.getText().toString()));
				uriParams.append("&id=" + encodeParam(params[0]));
				uriParams.append("&userUUID=" + encodeParam(userUUID));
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
			if (result != null) {
				try {
					JSONObject err = new JSONObject(new JSONObject(result).getString("error"));
					// getInt accepts a number or a numeric string. Anything else, or a missing
					// error object, falls through to the busy toast.
					int errCode = err.getInt("err_code");
					// Both 0 and 1 mean success and close the screen. Other codes show the
					// server's err_msg and keep the text for another try.
					if (errCode == 1 || errCode == 0) {
						MyToast.show(context, "操作成功!", Toast.LENGTH_SHORT);
						finish();
					} else {
						MyToast.show(context, err.getString("err_msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}

	}
}

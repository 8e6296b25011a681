/*
 * Collects a blacklist report made of a company name, a reason and up to three images, and posts
 * it to the server. Each of the three upload slots pairs a button, an image, a hint and a progress
 * view. Clicking a slot hands its number and every slot's widgets to setPhoto. The handler built
 * in initEvents stores each finished upload's reference in IMG_URI1 to IMG_URI3 according to the
 * message code. Submit checks the text fields and every slot's progress, disables itself, and runs
 * SubmitDataAsyncTask, which posts the form in the background and re-enables the button when the
 * reply arrives.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;

import org.json.JSONObject;

public class C_SubmitBlackListNameActivity extends C_BaseActivity {

	private EditText fdBlacUnit;
	private EditText fdBlackRemark;

	private View uploadImg1; // 上传图片1
	private View uploadImg2;
	private View uploadImg3;

	private View submit; // 提交按钮

	private ImageView imgs1; // 提交原图1
	private ImageView imgs2;
	private ImageView imgs3;

	private TextView imgs1_hint1;
	private TextView imgs2_hint2;
	private TextView imgs3_hint3;

	/**
	 * This activity itself, used for the toasts and the HTTP call.
	 */
	private Context context = this;

	private ProcessImageView imgsProgress1;
	private ProcessImageView imgsProgress2;
	private ProcessImageView imgsProgress3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_submit_blaklist_sheet);
		initViews();
		initEvents();

	}

	private void initViews() {
		fdBlacUnit = (EditText) findViewById(R.id.title);
		fdBlackRemark = (EditText) findViewById(R.id.purchase_desc);

		uploadImg1 = findViewById(R.id.upload_img1);
		uploadImg2 = findViewById(R.id.upload_img2);
		uploadImg3 = findViewById(R.id.upload_img3);

		submit = findViewById(R.id.sumbit_publish);

		imgs1 = (ImageView) findViewById(R.id.imgs1);
		imgs2 = (ImageView) findViewById(R.id.imgs2);
		imgs3 = (ImageView) findViewById(R.id.imgs3);

		imgs1_hint1 = (TextView) findViewById(R.id.imgs1_hint);
		imgs2_hint2 = (TextView) findViewById(R.id.imgs2_hint2);
		imgs3_hint3 = (TextView) findViewById(R.id.imgs3_hint3);

		imgsProgress1 = (ProcessImageView) findViewById(R.id.imgsProgress1);
		imgsProgress2 = (ProcessImageView) findViewById(R.id.imgsProgress2);
		imgsProgress3 = (ProcessImageView) findViewById(R.id.imgsProgress3);

	}

	private void initEvents() {
		submit.setOnClickListener(this);
		uploadImg1.setOnClickListener(this);
		uploadImg2.setOnClickListener(this);
		uploadImg3.setOnClickListener(this);

		// Message codes 100181, 100182 and 100183 select slots 1, 2 and 3, and msg.obj is kept as
		// text; other codes are ignored. Returning false lets the Handler's own handleMessage run
		// as well.
		fillInUploadImgsHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// 图像1
				if (msg.what == 100181) {
					IMG_URI1 = msg.obj.toString();

					upLoadCompleted(msg, uploadImg1, imgs1_hint1,
							imgs1);
				} else
				// 图像2
				if (msg.what == 100182) {
					IMG_URI2 = msg.obj.toString();
					upLoadCompleted(msg, uploadImg2, imgs2_hint2,
							imgs2);
				} else
				// 图像3
				if (msg.what == 100183) {
					IMG_URI3 = msg.obj.toString();
					upLoadCompleted(msg, uploadImg3, imgs3_hint3,
							imgs3);
				}

				return false;
			}

			private void upLoadCompleted(Message msg, View clickView,
					TextView imgshint, ImageView img) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Checks run in order and stop at the first failure: company name, then reason, then the
		// progress of all three slots. Only when every check passes is the button disabled, so a
		// second tap cannot start another request before onPostExecute enables it again.
		if (v == submit) {
			Utils.closeInputMethodWindows(this);
			if (StringUtil.isEmpty(fdBlacUnit.getText().toString())) { 
				MyToast.show(context, "请输入黑名单企业名称!", Toast.LENGTH_SHORT);
			} else if (StringUtil.isEmpty(fdBlackRemark.getText().toString())) {
				MyToast.show(context, "请输入列入黑名单的原因或情况说明!", Toast.LENGTH_SHORT);
			} else if (!checkUploadIsPass(imgsProgress1) || !checkUploadIsPass(imgsProgress2) || !checkUploadIsPass(imgsProgress3)) {
				MyToast.show(context, "您还有图片未上传成功！", Toast.LENGTH_SHORT);
			} else {
				submit.setClickable(false);
				new SubmitDataAsyncTask().execute();
			}
		} else if (v == uploadImg1) {
			// Each slot passes its own number together with the widgets of all three slots, always
			// in the same order.
			setPhoto(
					1,
					new ProcessImageView[] { imgsProgress1, imgsProgress2,
							imgsProgress3 },
					new TextView[] { imgs1_hint1, imgs2_hint2,
							imgs3_hint3 },
					new ImageView[] { imgs1, imgs2, imgs3 });
		} else if (v == uploadImg2) {
			setPhoto(
					2,
					new ProcessImageView[] { imgsProgress1, imgsProgress2,
							imgsProgress3 },
					new TextView[] { imgs1_hint1, imgs2_hint2,
							imgs3_hint3 },
					new ImageView[] { imgs1, imgs2, imgs3 });
		} else if (v == uploadImg3) {
			setPhoto(
					3,
					new ProcessImageView[] { imgsProgress1, imgsProgress2,
							imgsProgress3 },
					new TextView[] { imgs1_hint1, imgs2_hint2,
							imgs3_hint3 },
					new ImageView[] { imgs1, imgs2, imgs3 });
		}

	}

	/**
	 * A slot passes when its progress is exactly 0 or at least 100, and a missing view counts as
	 * passed. For example, 0 passes, 45 fails, 100 passes, and -1 fails.
	 */
	private boolean checkUploadIsPass(ProcessImageView img) {
		if(img == null){
			return  true;
		}
		if (img.getProgress() <=0) {
			return img.getProgress() >= 0;
		}else if(img.getProgress()>=100){
			return true;
		}else{
			return false;
		}
	}

	private class SubmitDataAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {  
			super.onPostExecute(result);
			// Enabled again on every outcome, undoing the disable set before execute.
			submit.setClickable(true);
			if (result != null) {
				try {
					// The "error" field holds JSON as a string, so it is parsed twice. An err_code
					// of 0 or 1 closes the screen and any other code shows err_msg; a missing
					// field or bad JSON falls into the catch.
					JSONObject error = new JSONObject(new JSONObject(result).getString("error"));
					if (error.getInt("err_code") == 1 || error.getInt("err_code") == 0) {
						finish();
					} else {
						MyToast.show(context, error.getString("err_msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);

				}
			} else {
				MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String isRet = null;
			String uri = "https://api.mall.example/api.ashx";
			StringBuilder uriParams = new StringBuilder();

			uriParams.append("fdBlacRemark=" + Uri.encode(fdBlackRemark.getText().toString()));
			// Empty string when no userUUID is saved. Unlike the two text fields, it is appended
			// without encoding.
			String userUUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
			uriParams.append("&method=Blacklist.Post&userUUID="+userUUID);

			// Only non-null references are added, each followed by a comma, so IMG_URI1 "a" and
			// IMG_URI3 "c" give "Images=a,c," before trimming.
			uriParams.append("&Images=");
			if (IMG_URI1 != null) {
				uriParams.append(IMG_URI1 + ",");
			}
			if (IMG_URI2 != null) {
				uriParams.append(IMG_URI2 + ",");
			}
			if (IMG_URI3 != null) {
				uriParams.append(IMG_URI3 + ",");
			}

			// Cuts at the last comma to drop the trailing one, so "Images=a,c," becomes
			// "Images=a,c". With no images the body ends in "Images=" and is left as it is.
			if (uriParams.toString().endsWith(",")) {
				uriParams = new StringBuilder(uriParams.subSequence(0, uriParams.lastIndexOf(",")));
			}
			uriParams.append("&fdBlacUnit=" + Uri.encode(fdBlacUnit.getText().toString()));

			// The reply, or null when httpPost returned null, goes to js.reLogin, and its result
			// becomes the task's result. An exception leaves isRet at its last value, so it stays
			// null when httpPost throws, and onPostExecute then shows the busy message.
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
	}

}

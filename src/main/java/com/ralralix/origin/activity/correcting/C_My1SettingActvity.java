/*
 * Settings screen that shows the app's name, version and icon, and offers public handlers taking a
 * View for clearing cached images and logs, contacting service, calling a fixed number and logging
 * out. The context field points at this activity and is used by the handlers for toasts, file
 * paths and navigation.
 */
package com.ralralix.origin.activity.correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.log.LogReport;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactPiPiServiceAsyncTask;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.CheckVersionUtils;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.view.MyToast;

import java.io.File;

public class C_My1SettingActvity extends C_BaseActivity {
	
	private TextView appLabel,appVersion;
	private  ImageView iv_logo;
	int second = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_setting);
		
		initViews();
		loadData();
		
	}
	
	private void initViews()
	{
		appLabel = (TextView) findViewById(R.id.app_label);
		appVersion = (TextView) findViewById(R.id.app_version);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
	}
	/**
	 * setBackground exists only from API 16, and the annotation silences the lint check for that
	 * call.
	 */
	@SuppressLint("NewApi")
	private void loadData(){
		appLabel.setText(CheckVersionUtils.getAppName(context));
		// The version name gets a "V" prefix, so "1.2" is shown as "V1.2".
		appVersion.setText("V"+CheckVersionUtils.getVerName(context));
		iv_logo.setBackground(CheckVersionUtils.getAppIcon(context));
	}
	
	/**
	 * Field initializers run during construction, before onCreate, so context is already set when
	 * loadData uses it.
	 */
	private Context context = this;
	
	public void clearMemory(View v){
		
		// The toast appears before deletion starts; no completion message follows, and any
		// exception during deletion is swallowed without notice.
		MyToast.show(context, "开始清除缓存，请稍候...", Toast.LENGTH_SHORT);
		
		try{
			BitmapManage.getInstance(context);
			BitmapManage.delBitampFormSDCard(
					0, FileUtil.getAppImageFilePath(context));
			
			// Besides the app's image directory, the whole log root directory reported by
			// LogReport is deleted.
			com.ralralix.frame.log.util.FileUtil.deleteDir(new File(LogReport.getInstance().getROOT()));
			
		}catch(Exception e){}
	}
	
	public void contactService(View v){
		new ContactPiPiServiceAsyncTask(this,"finish").execute();
	}
	
	public void call_phone(View v){
		Intent it = new Intent();
		
		it.setAction(Intent.ACTION_CALL);
		it.setData(Uri.parse("tel:000-00000000"));
		
		startActivity(it);
	}

	public void logout(View v){
		// The session is cleared before navigating, so the main screen opens without the old
		// session.
		js.setSessionForNull();
		
		Intent it = new Intent(context, MainActivityGroup.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivityGroup is already in the task, the
		// activities above it are closed instead of a new copy being stacked.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
		MyToast.show(getApplicationContext(), "当前账号已退出", 0x0001);
		try{
			finish();
			// After this screen finishes, the ActivityManage singleton is set to null; a failure
			// here is only logged and does not undo the logout.
			ActivityManage.getInstance();
			ActivityManage.setActivityManage(null);
		}catch(Exception e){
			LogUtils.e("注销用户","注销成功时清除缓存出现问题");
		}
	}
}

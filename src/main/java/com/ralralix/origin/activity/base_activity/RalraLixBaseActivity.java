/*
 * Base activity that keeps the application cast to DemoApplication and gives empty bodies for the
 * interface callbacks and navigate. It adds shared behaviour: the back key must be pressed twice
 * to close, finishing clears the web view cache and the window's views, and a loading dialog can
 * be shown and hidden. loading() and complete() share progressDialog, and complete() sets it back
 * to null so the next loading() builds a new dialog. sendBraodCast sends an integer key as a local
 * broadcast.
 */
package com.ralralix.origin.activity.base_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.activity.baseactivity.BaseActivity;
import com.ralralix.origin.http_utils.HttpGetAndHttpPost;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.view.LoadingDialog;
import com.ralralix.origin.view.MyToast;

public class RalraLixBaseActivity extends BaseActivity implements RalraLixBaseInterface {
	public DemoApplication application;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The cast throws ClassCastException if the application object is not a DemoApplication.
		application = (DemoApplication) getApplication();
	}

	@Override
	public void setPhoto() {

	}

	@Override
	public void setLoadOver(boolean isLoadOver) {

	}

	@Override
	public void finish() {
		// Any exception from clearing the cache or removing views is logged and swallowed, so
		// super.finish() still runs.
		try {
			// 清除缓存
			HttpGetAndHttpPost.clearWebViewCache(this);
			
			// 清除内存
	        ViewGroup view = (ViewGroup)getWindow().getDecorView();
	        view.removeAllViews();
		} catch (Exception e) {
			LogUtils.e("清除缓存时出现异常", "");
		}
		
		super.finish();
	}
	
	
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: exitTime starts at 0, so the first press is more than 2000 ms later, shows
			// the toast and stores the time; a second press within 2000 ms finishes, and a press
			// after that shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.show(getApplicationContext(), "再按一次返回键退出皮革购", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes every back key-down, so the default back handling never runs
			// for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDetachedFromWindow() {
		try {
			// Exceptions from the superclass are caught and logged so that detaching does not
			// crash the activity.
			super.onDetachedFromWindow();
		} catch (Exception e) {
			Log.e("William test", "IllegalArgumentException:Receiver not registered");
		}
	}
	
	public void navigate(int fragmentId){

	}

	/**
	 * loading方式
	 */
	public LoadingDialog progressDialog=null;

	public void loading(){
		// An existing dialog is reused.
		if(progressDialog==null){
			progressDialog=LoadingDialog.createDialog(this);
			progressDialog.setMessage("");
		}
		progressDialog.show();
	}

	public void complete(){
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendBraodCast(int key){
		// Only receivers registered with LocalBroadcastManager for this action, in the same
		// process, get the key.
		Intent intent = new Intent("com.ralralix.origin.activity.MainActivityGroup.StrartActivityBroastCastReceiver");
        intent.putExtra("key", key);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

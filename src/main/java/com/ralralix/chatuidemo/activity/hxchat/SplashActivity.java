/*
 * Shows the splash screen, sets up app-wide services and then moves on to either the ad splash or
 * the main activity group. onCreate calls afterInit first, which starts the chat helper and push
 * SDK and configures the LogReport singleton, and only then uploads pending crash logs. On a first
 * launch, or when the stored app version differs, it recreates the desktop shortcut. onStart runs
 * a background thread that waits at least sleepTime and picks the next screen. Both steps read the
 * same "LOGIN_INFO" preferences.
 */
package com.ralralix.chatuidemo.activity.hxchat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.DemoHXSDKHelper;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.baseactivity.BaseActivity;
import com.ralralix.frame.log.LogReport;
import com.ralralix.frame.log.save.imp.CrashWriter;
import com.ralralix.frame.log.upload.email.EmailReporter;
import com.ralralix.frame.log.upload.http.HttpReporter;
import com.ralralix.frame.utils.SplashUtil;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.huanyinye.SplashAdActivity;
import com.ralralix.origin.utils.CheckVersionUtils;
import com.ralralix.origin.utils.ShortcutUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
	/**
	 * Minimum splash time in milliseconds; the logged-in path subtracts the time spent preloading
	 * chat data from it.
	 */
	private static final int sleepTime = 2000;
	private TextView versionText;
	private TextView tvAppNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		// Must run before LogReport.upload, because initCrashReport inside it is what configures
		// the reporter.
		afterInit();
		// upload pending crash logs
		LogReport.getInstance().upload(this);
		
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
		versionText = (TextView) findViewById(R.id.tv_version);
		tvAppNameText = (TextView) findViewById(R.id.tv_app_name);
		versionText.setText(getVersion());
		
		// Fades from 30% to full opacity over only 10 ms, so the fade is close to instant.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f); 
		animation.setDuration(10L);
		rootLayout.startAnimation(animation);
		try {
			String appVersion = CheckVersionUtils.getVerName(this);
			SharedPreferences spf = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
			// && binds tighter than ||, so this is true when neither launch marker is stored, or
			// when the stored version differs; for example, stored "1.0" against current "1.1"
			// rebuilds the shortcut. Any exception in this block is swallowed and the splash
			// carries on.
			if(spf.getString("firstStart", null) == null && spf.getString("QUICK_OPEN_HAS_LANUCH", null) == null
					||!appVersion.equals(spf.getString("appVersion", ""))){
				// Deleting first keeps the re-added shortcut from appearing twice.
				ShortcutUtils.deleteShortCut(this);
				// If the activity was started by a CREATE_SHORTCUT request, this finishes it;
				// onCreate still runs to the end.
				initShortcutAction();
				addShortcut2Desktop();
				// Saving the marker and version means a later launch of the same version skips
				// this block.
				spf.edit()
					.putString("QUICK_OPEN_HAS_LANUCH", "QUICK_OPEN_HAS_LANUCH")
					.putString("appVersion", appVersion)
					.commit();
			}
		} catch (Exception e) {
		}

		SplashUtil.scaleImage(this, rootLayout, R.drawable.splash);
		
	}
	
	public void afterInit(){
        // The order is application setup, the chat helper (only if it exists), the push SDK, and
        // then crash reporting.
        DemoApplication.afterInit(getApplication());
		
		if (DemoApplication.hxSDKHelper != null) {
			DemoApplication.hxSDKHelper.onInit(getApplication());
		}
		
		//JPUSH
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplication());
        
        initCrashReport();
	}
	
	private void initCrashReport(){
        // The cache is 30 * 1024 * 1024 = 31,457,280 bytes. The directory comes from the app
        // label, so a label "Demo" gives "sdcard/Demo/". Setting wifiOnly to false lets uploads
        // use mobile data. init is called last, after all settings.
        LogReport.getInstance()
        .setCacheSize(30 * 1024 * 1024)
        .setLogDir(getApplicationContext(), "sdcard/" + getString(getApplicationInfo().labelRes) + "/")
        .setWifiOnly(false)
        .setLogSaver(new CrashWriter(getApplicationContext()))
        .init(getApplicationContext());
        initEmailReporter();
	}
	
	private void initEmailReporter() {
		// Crash logs are sent as email over SMTP on port 465; this replaces any earlier upload
		// type on the singleton.
		EmailReporter email = new EmailReporter(this);
		email.setReceiver("crash-report@mail.example");
		email.setSender("crash-sender@mail.example");
		email.setSendPassword("YOUR_SMTP_PASSWORD");
		email.setSMTPHost("smtp.qq.com");
		email.setPort("465");
		LogReport.getInstance().setUploadType(email);
	}
	
	private void initHttpReporter(){
		// An alternative upload type that posts the log file to a URL, using the form fields
		// fileName, to, subject and message.
		HttpReporter http = new HttpReporter(this);
		http.setUrl("http://api.shop.example/api.ashx?method=Common.Log");
		http.setFileParam("fileName");
		http.setToParam("to");
		http.setTo("crash-report@mail.example");
		http.setTitleParam("subject");
		http.setBodyParam("message");
		LogReport.getInstance().setUploadType(http);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Loading and sleeping happen off the UI thread so the splash stays responsive; navigation
		// is started from this thread.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sp = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
				// firstStart is only read here. When it is null, the user is sent to the ad splash
				// instead of the main screen.
				String str = sp.getString("firstStart",null);
				if (DemoHXSDKHelper.getInstance().isLogined() == true) {
					// already logged in: preload groups and conversations, then keep the splash for at least sleepTime
					long start = System.currentTimeMillis();
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// For example, if loading takes 500 ms the thread sleeps 1500 ms; if it takes
					// 2500 ms there is no sleep.
					long costTime = System.currentTimeMillis() - start;
					if (sleepTime - costTime > 0) {
						try {
							Thread.sleep(sleepTime - costTime);
						} catch (InterruptedException e) {
							// An interrupted sleep is logged, and navigation still happens.
							e.printStackTrace();
						}
					}

					if(str == null){
						List<String> splash_ad = new ArrayList<String>();
						splash_ad.add("splash_ad");
						Intent intent = new Intent(SplashActivity.this, SplashAdActivity.class);
						// The extra is a one-element list under the key "splash_ad".
						intent.putExtra("splash_ad", (Serializable)splash_ad);
						startActivity(intent);
						finish();
						// The fade transition is applied only on the logged-in path.
						overridePendingTransition(R.anim.alpha_in_anim, R.anim.alpha_out_anim);
					}else{
						startActivity(new Intent(SplashActivity.this, MainActivityGroup.class));
						finish();
					}
				} else {
					try {
						// Without a login there is nothing to preload, so the thread waits the
						// full 2000 ms.
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
					
					if(str == null){
						List<String> splash_ad = new ArrayList<String>();
						splash_ad.add("splash_ad");
						Intent intent = new Intent(SplashActivity.this, SplashAdActivity.class);
						intent.putExtra("splash_ad", (Serializable)splash_ad);
						startActivity(intent);
						finish();
					}else{
						startActivity(new Intent(SplashActivity.this, MainActivityGroup.class));
						finish();
					}
				}
				
			}
		}).start();
		
	}
	
	@Override
	protected void onResume() {
		// JPush onResume and onPause are paired with the activity's own resume and pause.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	private String getVersion() {
		// If the package lookup fails, the error string resource is shown instead.
		String st = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private RelativeLayout rootLayout;

	/**
	 * Shortcut creation, method one: answer a CREATE_SHORTCUT request with the shortcut intent.
	 */
	private void initShortcutAction(){
		final Intent launchIntent = getIntent();
		String action = launchIntent.getAction();
		if(Intent.ACTION_CREATE_SHORTCUT.equals(action)){
			Log.i("\u521b\u5efa\u5feb\u6377\u65b9\u5f0f", "create shortcut method one---------------- ");
			// Returns the shortcut intent to the requester and closes the activity; any other
			// launch action does nothing here.
			setResult(RESULT_OK, ShortcutUtils.getShortcutToDesktopIntent(this));
			finish();
		}
	}

	/**
	 * Shortcut creation, method two: broadcast the shortcut intent to the launcher.
	 */
	private void addShortcut2Desktop() {
		Log.i("\u521b\u5efa\u5feb\u6377\u65b9\u5f0f", "create shortcut method two---------------- ");
        Intent shortcutIntent = ShortcutUtils.getShortcutToDesktopIntent(this);
        // Sends the shortcut intent to the launcher as a broadcast.
        sendBroadcast(shortcutIntent);  
	}
	
}

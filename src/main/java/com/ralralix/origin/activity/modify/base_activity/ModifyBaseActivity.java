/*
 * An activity base that hosts a WebView, loads a page named by the launching intent, and exposes a
 * JavascriptInterfaceFunction to that page as "androidNative". It also reacts to EaseMob chat
 * events and runs a photo flow: setPhoto offers camera or gallery, onActivityResult routes the
 * result to doPhoto, and doPhoto decodes a downsampled bitmap and hands it to the JS bridge with a
 * progress dialog. init must run after a layout containing the WebView id is set. Teardown happens
 * in both finish and onDestroy, which release the WebView and interrupt the bridge's upload
 * thread.
 */
package com.ralralix.origin.activity.modify.base_activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.ralralix.applib.controller.HXSDKHelper;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.ChatAllHistoryFragment;
import com.ralralix.chatuidemo.activity.hxchat.ContactlistFragment;
import com.ralralix.origin.activity.base_activity.RalraLixBaseActivity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.http_utils.HttpGetAndHttpPost;
import com.ralralix.origin.http_utils.MyWebChromeClient;
import com.ralralix.origin.http_utils.MyWebViewClient;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.webkit.MyWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础类 webkit
 */
public class ModifyBaseActivity extends RalraLixBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EMEventListener {

	protected static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Request codes for startActivityForResult; onActivityResult sends only these two to doPhoto,
	 * which treats the pick code as gallery and anything else as camera.
	 */
	protected static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	protected static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	protected Intent lastIntent;

	/**
	 * Cleared in onDestroy at the same time as unReadThread is interrupted.
	 */
	protected boolean isRun;

	protected Thread unReadThread;

	// jsInterFace 回调接口类
	protected JavascriptInterfaceFunction js = null;

	// 判断服务器登录重复
	protected boolean isConflict = false;

	// 判断帐号是否被删除
	protected boolean isCurrentAccountRemoved = false;

	// 聊天记录
	protected ChatAllHistoryFragment chatHistoryFragment;
	// 通讯录
	protected ContactlistFragment contactListFragment;

	// 用户设置
	protected SharedPreferences userSettings = null;

	// 全局唯一变量
	protected DemoApplication application = null;

	// fragment tab Button
	protected ImageButton tabWoGuangBt = null;
	protected ImageButton tabInformationBt = null;
	protected ImageButton tabFoundingBt = null;
	protected ImageButton tabMineBt = null;

	/**
	 * refreshUI only refreshes the chat history when this is 0.
	 */
	protected int currentTabIndex;

	protected TextView unreadLabel;

	// 设置按钮
	protected Button settingBt;

	protected WebView webview;

	protected WebSettings mWebSettings = null;

	// 自动登录flag
	protected boolean autoLogin = false;

	// 标示初始化OnCreate初始化webView
	protected boolean isOncreateLoaded;

	/**
	 * Created in doPhoto just before an upload starts and passed to the JS bridge together with
	 * the bitmap.
	 */
	protected ProgressDialog uploadProgressDialog = null;

	protected Button btn_take_photo;
	// 相册选择按钮
	protected Button btn_pick_photo;
	// 取消按钮
	protected Button btn_cancel;

	protected boolean progressShow;

	// 相片存放路径
	protected String picPath;

	/**
	 * Replaced by the intent's "query" extra in init, before initViews passes it to
	 * MyWebChromeClient.
	 */
	protected String query = "''";

	protected String path = null;

	/**
	 * Starts true so the first onResume always runs the chat resume work; after that the work runs
	 * only under the login-page condition.
	 */
	protected boolean isLoad = true;
	
	protected ActivityManage activityManage = null;

	@TargetApi(16)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(16)
	protected void init(boolean isShowPathHeadUri) {
		
		activityManage = ActivityManage.getInstance();
		
		activityManage.addActivity(this);
		
		// 获取path页面跳转页面
		path = this.getIntent().getExtras().get("path").toString();
		// 页面获取到一个query值
		query = this.getIntent().getExtras().getString("query");
		if (isShowPathHeadUri) {
			path = "file:///android_asset/ralralix/" + path + "?" + query;
		}
		// initViews must come before the bridge is built because it assigns webview and
		// mWebSettings, which the JavascriptInterfaceFunction constructor receives.
		initViews();
		initEvents();
		application = (DemoApplication) this.getApplication();
		// 绑定js
		js = new JavascriptInterfaceFunction(getApplicationContext(), webview, this, mWebSettings);
		webview.addJavascriptInterface(js, "androidNative");

		DemoApplication.getInstance().setMineActivity(this);

		isOncreateLoaded = true;

		// Loading comes last so the androidNative interface is already attached when the page's
		// scripts run.
		webview.loadUrl(path);
	}

	/**
	 * @param view
	 * @return
	 */
	public boolean toGoBack(View view) {
		// Goes through the overridden finish, so the WebView and upload thread are released;
		// always reports the event as handled.
		this.finish();
		return true;
	}

	@TargetApi(16)
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first resume, or later when the app's MINE_URL contains the login page and
		// LOGIN_INFO holds an "o2OSetSession" value; in both cases isLoad is cleared.
		if (isLoad || (DemoApplication.MINE_URL.indexOf("file:///android_asset/ralralix/8_Login.html") != -1  && getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null) != null)) {
			isLoad = false;
			// 聊天
			if (!isConflict && !isCurrentAccountRemoved) {
				// Chat resume is skipped while the conflict or account-removed flag is set.
				EMChatManager.getInstance().activityResumed();
			}
			HXSDKHelper.getInstance().getNotifier().reset();
			MobclickAgent.onResume(this);
		}

	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		// Chat room messages are counted in the SDK total, so their sum is subtracted: a total of
		// 10 with rooms holding 3 and 2 unread returns 5.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the activity and never walks the WebView history; every other key
		// goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return true;

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * The tab buttons and settings button may be missing from a subclass layout and stay null;
	 * initEvents checks for that, but resetToGray does not.
	 */
	protected void initViews() {
		settingBt = (Button) this.findViewById(R.id.topbanner_setting);

		unreadLabel = (TextView) this.findViewById(R.id.unread_msg_number);

		// 获取tab ImageButton
		this.tabWoGuangBt = (ImageButton) this.findViewById(R.id.tab_woguangBt);
		this.tabInformationBt = (ImageButton) this.findViewById(R.id.tab_informationBt);
		this.tabMineBt = (ImageButton) this.findViewById(R.id.tab_mineBt);
		this.tabFoundingBt = (ImageButton) this.findViewById(R.id.tab_foundingBt);
		// 获取webivew
		this.webview = (MyWebView) this.findViewById(R.id.ralraLix_mine_webview);
		
		this.webview.getSettings().setJavaScriptEnabled(true);
		mWebSettings = this.webview.getSettings();
		// Zoom is turned off after the shared settings helper runs, so this value is the one that
		// takes effect.
		HttpGetAndHttpPost.webviewSetting(this, mWebSettings);
		mWebSettings.setBuiltInZoomControls(false);

		webview.setWebViewClient(new MyWebViewClient(this, webview));
		webview.setWebChromeClient(new MyWebChromeClient(webview, query));

		// 设置是否自动加载图片
		if (Build.VERSION.SDK_INT >= 19) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}

		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// Network images stay blocked on every API level after initViews.
		webview.getSettings().setBlockNetworkImage(true);

	}

	protected void initEvents() {

		if (tabWoGuangBt != null) {
			tabWoGuangBt.setOnClickListener(this);
		}

		if (tabInformationBt != null) {
			tabInformationBt.setOnClickListener(this);
		}

		if (tabMineBt != null) {
			tabMineBt.setOnClickListener(this);
		}

		if (tabFoundingBt != null) {
			tabFoundingBt.setOnClickListener(this);
		}

		if (settingBt != null) {
			settingBt.setOnClickListener(this);
		}

	}

	/**
	 * Every registered view, whether a tab or the settings button, closes the activity; any
	 * exception is ignored.
	 */
	public void onClick(View view) {
		try{
			finish();
		}catch(Exception e){
		}
	}

	/**
	 * Needs all four tab buttons to be non-null, or it throws.
	 */
	@TargetApi(16)
	public void resetToGray() {
		tabWoGuangBt.setBackgroundResource(R.drawable.nav12);
		tabInformationBt.setBackgroundResource(R.drawable.nav12);
		tabFoundingBt.setBackgroundResource(R.drawable.nav12);
		tabMineBt.setBackgroundResource(R.drawable.nav12);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// refreshUI posts its work to the UI thread, so this callback can run on any thread. A new
		// message goes to the notifier before refreshing; offline messages and conversation list
		// changes only refresh.
		EMMessage msg = null;
		if (event.getData() instanceof EMMessage && ((EMMessage) event.getData()).getBody() != null) {
			EMLog.i("ssss", "MainActivity--" + ((EMMessage) event.getData()).getBody().toString());
		}
		switch (event.getEvent()) {
		case EventNewMessage:
			// 获取到message
			msg = (EMMessage) event.getData();
			HXSDKHelper.getInstance().getNotifier().onNewMsg(msg);
			refreshUI();
			break;
		case EventOfflineMessage:
			refreshUI();
			break;
		case EventConversationListChanged:
			refreshUI();
			break;
		default:
			break;
		}
	}

	protected void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A refresh happens only on tab index 0 with a history fragment set.
				if (currentTabIndex == 0) {
					// 当前页面如果为聊天历史页面，刷新此页面
					if (chatHistoryFragment != null) {
						chatHistoryFragment.refresh();
					}
				}
			}

		});		
	}

	@Override
	protected void onDestroy() {
		// The whole teardown is wrapped in a try, so a failure here cannot stop super.onDestroy
		// from running.
		try {

			isRun = false;
			if (this.unReadThread != null) {
				this.unReadThread.interrupt();
			}
			if (js != null && js.uploadThread != null) {
				js.uploadThread.interrupt();
			}
			// 释放资源
			webview.removeAllViews();

			if (webview != null) {
				// The WebView is hidden right away, but destroy waits for the system zoom-controls
				// timeout. TimerTask runs off the UI thread, so destroy is posted back with
				// runOnUiThread.
				webview.setVisibility(View.GONE);

				long timeout = ViewConfiguration.getZoomControlsTimeout();
				System.out.println("time==" + timeout);
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// a WebView may only be destroyed on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webview.destroy();
							}
						});
					}
				};
				timer.schedule(task, timeout);
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * 启动拍照功能
	 */
	public void takePhoto() {
		// Only works when external storage is mounted. An empty MediaStore row is inserted, and
		// its URI is kept in photoUri as the camera's output target. doPhoto's camera branch later
		// reads the file path from photoUri and never from the result intent.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();

			// 使用新的URI的方式，添加图片到相册
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// 设置输出位置为(insert.uri)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			MyToast.show(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 选择图片
	 */
	public void pickPhoto() {

		// Uses the system content picker filtered to images; the chosen URI arrives in the result
		// intent's data.
		Intent intent = new Intent();

		// 设置文件类型为图片
		intent.setType("image/*");
		// 动作ACTION_GET_CONTENT
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// 扫一扫的结果交给js处理：扫描器返回RESULT_OK，扫出的文字在"result"中
		if (requestCode == JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE) {
			// A successful scan sends Message.what 1 with the scanned text as obj to the bridge's
			// handler. The early return keeps scan results out of the photo branch.
			if (resultCode == RESULT_OK && data != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data.getStringExtra("result");
				js.getHandler().sendMessage(msg);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Cancelled results are ignored, and request code 3 from startPhotoZoom never reaches
		// doPhoto.
		if (resultCode == RESULT_OK && (requestCode == SELECT_PIC_BY_TACK_PHOTO || requestCode == SELECT_PIC_BY_PICK_PHOTO)) {
			doPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both branches decode twice: first only the bounds, then the full decode with an inSampleSize
	 * that Utils computes for a 480 by 800 target, so the full-size image is never held in memory.
	 * The gallery branch turns the URI into a file path with Utils. The camera branch reads the
	 * MediaStore DATA column of photoUri and accepts only paths ending in ".png" or ".jpg" in any
	 * letter case.
	 */
	protected void doPhoto(final int requestCode, final Intent data) {
		try {

			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) { // 从相册取图片
				if (data == null) {
					MyToast.show(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT);
					return;
				} else {
					photoUri = data.getData();
					if (photoUri == null) {
						MyToast.show(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT);
						return;
					}
				}

				LogUtils.i("上传回调结果onActivityResult URI：", photoUri.toString());

				try {
					String photoAbsolutURI = Utils.getImageAbsolutePath(this, photoUri);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// 设为true，只解析图片尺寸
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoAbsolutURI, options);
					options.inSampleSize = Utils.calculateInSampleSize(options, 480, 800);
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(photoAbsolutURI, options);
					// The indeterminate dialog is shown before the upload call and handed to the
					// bridge together with the bitmap.
					uploadProgressDialog = ProgressDialog.show(this, "上传图片", "温馨提示，上传图片中...", true);
					js.uploadImageToJsCallback(bitmap, null, uploadProgressDialog);

				} catch (Exception e) {

					LogUtils.e("[Android]", e.getMessage());

					LogUtils.e("[Android]", "目录为：" + photoUri);
				}

			} else {
				// 判断照片文件是否有效
				String[] projection = { MediaStore.Images.Media.DATA };

				// The camera branch passes this cursor on to the bridge together with the bitmap.
				Cursor cursor = managedQuery(photoUri, projection, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(projection[0]);
					cursor.moveToFirst();

					// 最后根据索引值获取图片路径
					picPath = cursor.getString(column_index);
				}
				if ((picPath != null)
						&& (picPath.toLowerCase().endsWith(".png") || picPath.toLowerCase().endsWith(".png")
								|| picPath.toLowerCase().endsWith(".jpg") || picPath.toLowerCase().endsWith(".jpg"))) {
					// 对照片信息存储到bitmap进行处理
					try {

						String photoAbsolutURI = picPath;

						BitmapFactory.Options options = new BitmapFactory.Options();
						// 设为true，只解析图片尺寸
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photoAbsolutURI, options);
						options.inSampleSize = Utils.calculateInSampleSize(options, 480, 800);
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(photoAbsolutURI, options);
						uploadProgressDialog = ProgressDialog.show(this, "上传图片", "温馨提示，上传图片中...", true);
						js.uploadImageToJsCallback(bitmap, cursor, uploadProgressDialog);
					} catch (Exception e) {

						LogUtils.e("[Android]", e.getMessage());

						LogUtils.e("[Android]", "目录为：" + photoUri);
					}
				} else {
					MyToast.show(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT);
					return;

				}

			}

		} catch (Exception e) {

			// Any failure not caught by the inner handlers ends in a retry toast rather than a
			// crash.
			MyToast.show(getApplicationContext(), "温馨提示:拾取照片失败，请重新选择！", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 150 by 150 result returned inline in the
		// result extras. It uses request code 3, which onActivityResult only forwards to super.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public void setPhoto() {
		// Item 0 starts the camera; any other item opens the gallery picker.
		final String[] datas = { "拍照获取照片", "从相册中选择照片" };
		AlertDialog.Builder dataDialogBuidler = new AlertDialog.Builder(this).setTitle("选择图片").setItems(datas,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {
							takePhoto();
						} else {
							pickPhoto();
						}
						dialog.dismiss();

					}
				});
		dataDialogBuidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = dataDialogBuidler.create();
		dialog.setCancelable(true);
		dialog.show();
	}

	public void finish() {
		
		
		// Unregisters from ActivityManage, empties the decor view, and destroys the WebView before
		// the bridge's upload thread is interrupted. Exceptions, such as those from a null bridge,
		// are only logged, so super.finish always runs.
		try{
			activityManage.removeActivity(this);
			ViewGroup view = (ViewGroup) getWindow().getDecorView();
			view.removeAllViews();

			webview.setVisibility(View.GONE);
			webview.removeAllViews();
			webview.destroy();

			if (js.uploadThread != null) {
				js.uploadThread.interrupt();
			}
		}catch(Exception e){
			LogUtils.e("关闭" + this.getClass().getName(), "出现异常");
		}
		
		super.finish();
	}

	@Override
	public void onDetachedFromWindow() {
		// An IllegalArgumentException from the default detach is logged instead of crashing the
		// activity.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			Log.e("Morgan test", "IllegalArgumentException:Receiver not registered");
		}
	}
}

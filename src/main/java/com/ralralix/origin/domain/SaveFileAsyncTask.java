/*
 * Runs as an AsyncTask that either takes a ready file path (save mode) or downloads a URL into the
 * RalraLix folder on external storage, then posts a finished notification whose tap opens the file
 * as an image and shows a success or failure toast. onPreExecute must build mNotificationManager
 * and mBuilder before onPostExecute uses them, and doInBackground sets SAVE_FILE_PATH, which the
 * notification intent and the toast both read afterwards.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.origin.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//缓存异步方法
public class SaveFileAsyncTask extends AsyncTask<String, Void, Boolean> {
	
	/**
	 * 输出文件存放路径
	 */
	String SAVE_FILE_PATH = null;
	
	Activity activity = null;
	
	int notifyId = 102;
	public boolean isPause = false;
	public boolean isCustom = false;
	public Boolean indeterminate = false; // 模糊进度条开关
	
	/**
	 * When true, doInBackground does no network work: params[0] is taken as the saved file's path
	 * and the result is always true.
	 */
	private boolean isSave = false;
	
	Button btn_download_start,btn_download_pause,btn_download_cancel;
	
	
	// 创建一个NorificationCompat.Builder对象
	NotificationCompat.Builder mBuilder;
	public NotificationManager mNotificationManager;

	public SaveFileAsyncTask(Activity p_activity, boolean save){
		activity = p_activity;
		isSave = save;
	}
	
	/**
	 * Runs on the UI thread before doInBackground; an exception here is swallowed, leaving the
	 * notification fields null so showProgressNotify later fails inside its own catch and only
	 * logs.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			initService();
			initNotify();
		} catch (Exception e) {}
	}

	private void initService() {
		mNotificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示和更新通知栏
	 */
	public void showProgressNotify() {
		// Called after every run whatever the result; cancelAll first removes this app's earlier
		// notifications, then notifyId is posted with a full 100/100 bar. A null SAVE_FILE_PATH
		// makes new File throw, which the catch logs, so no notification appears.
		try {			
			// 通知管理者删除全部通知
			mNotificationManager.cancelAll();
			// 设置通知标题
			mBuilder.setContentTitle("下载完成,点击查看")
			// 设置通知内容
			.setContentText("进度: " + 100 + "%")
			// 点击后自动清除
			.setAutoCancel(true).setTicker("保存完成");
			mBuilder.setProgress(100, 100, false); // 已完成的进度
			
			Intent resultIntent = new Intent();
			resultIntent.setAction(android.content.Intent.ACTION_VIEW);
			resultIntent.setDataAndType((Uri.fromFile(new File(SAVE_FILE_PATH))), "image/*");
			resultIntent.setAction("android.intent.action.VIEW");
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 keeps this PendingIntent apart from the default one made with request
			// code 1 in getDefalutIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			// 通知管理者显示通知
			mNotificationManager.notify(notifyId,mBuilder.build());
			
		} catch (Exception e) {
			Log.e("下载出现错误",String.valueOf(e.getMessage()));
		}

	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		isCustom = false; // 自定义布局开关
		indeterminate = false; // 模糊进度条开关
		showProgressNotify();
		
		if(result){
			MyToast.show(DemoApplication.getInstance().getApplicationContext(), "文件成功存储在： "+SAVE_FILE_PATH,
					Toast.LENGTH_LONG);
		} else{
			MyToast.show(DemoApplication.getInstance().getApplicationContext(), "文件存储失败",
					Toast.LENGTH_LONG);
		}
	}
	

	/**
	 * Runs off the UI thread; in download mode any exception escaping downFile becomes false, so
	 * the returned Boolean is never null for the unboxing in onPostExecute.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		if (isSave) { // 保存
			SAVE_FILE_PATH = params[0];
			return isSave;
		} else {
			boolean isOk = false;
			
			try {
				isOk = downFile(params[0]);
			} catch (Exception e) {}
			
			return isOk;
		}
	}
	
	/**
	 * Starts true and is set false only by downFile's catch; it is never reset, and it is what
	 * downFile returns.
	 */
	boolean isOk = true;
	private Boolean downFile(String url){
		HttpClient client = new DefaultHttpClient();
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		HttpGet getTemp = new HttpGet(url);
		HTTPHeaderUtils.setRequestHeader(getTemp); // 设置请求头
		try {
			HttpResponse response2;
			response2 = client.execute(getTemp);
			HttpEntity hEntity2 = response2.getEntity();
			hEntity2.getContentLength();
			is = hEntity2.getContent();
			// If the entity has no content stream, fileOutputStream stays null and the flush below
			// throws, which the catch turns into false.
			if (is != null) {
				File file_dir = new File(Environment.getExternalStorageDirectory(),"RalraLix");
				// mkdir creates only this one level under the external storage root.
				if(!file_dir.exists() && !file_dir.isDirectory()){
					System.out.println("//不存在");
					file_dir.mkdir();
				} else {
					System.out.println("//目录存在");
				}
				
				// The extension is everything from the last '.' of the URL's last path segment, or
				// empty if it has none. Example: ".../b.jpg" at
				// 1700000000000 ms gives <external>/RalraLix/ralralix_file1700000000000.jpg.
				String name = Uri.parse(url).getLastPathSegment();
				String ext = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
				SAVE_FILE_PATH =new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/RalraLix/ralralix_file").append(System.currentTimeMillis()).append(ext).toString();
				File file = new File(SAVE_FILE_PATH);
				fileOutputStream = new FileOutputStream(file);
				// Copies the body in 1024-byte chunks until read returns -1 at end of stream,
				// writing only the ch bytes actually read each time.
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				while (true) {
					ch = is.read(buf);
					if (ch == -1) {
						break;
					}
					fileOutputStream.write(buf, 0, ch);
					count += ch;
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			isOk = false;
		} finally {
			// Runs on success and failure alike, closing both streams again even if already closed
			// and releasing the client's connections.
			FileUtil.closeQuietly(fileOutputStream);
			FileUtil.closeQuietly(is);
			client.getConnectionManager().shutdown();
		}
		
		return isOk;

	
	}
	
	/**
	 * 初始化通知栏
	 */
	private void initNotify() {
		// The default content intent from getDefalutIntent is replaced in showProgressNotify
		// before the notification is posted.
		mBuilder = new NotificationCompat.Builder(activity);
		mBuilder.setWhen(System.currentTimeMillis())
				// 通知产生的时间，会在通知信息里显示
				.setContentIntent(getDefalutIntent(0))
				.setPriority(Notification.PRIORITY_DEFAULT)
				// 设置该通知优先级
				.setOngoing(false)
				// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.logo_pgg)// 设置通知小ICON
		;
	}

	/**
	 * 获取默认的pendingIntent
	 */
	public PendingIntent getDefalutIntent(int flags) {
		return PendingIntent.getActivity(activity, 1, new Intent(), flags);
	}
	
	
}

/*
 * Checks the server for a newer app version, offers a download, and opens the installer only when
 * the package matches this app's name and signing certificates. checkVersion starts
 * checkAppAsyncTask, whose background step stores the latest version and download address in
 * fields. Its result decides whether the update dialog appears. Accepting downloads the package on
 * a plain thread into external storage, then posts back through m_mainHandler to verify and
 * install. Declining, or having no network, sends the user home and kills the process.
 */
package com.ralralix.origin.domain;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.utils.CheckVersionUtils;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 描述:版本更新检测帮助类
**/

public class CheckAppVersionHelper {
	
	/**
	 * Built in onPreExecute, so it exists before the update dialog can use it.
	 */
	private ProgressDialog m_progressDlg;
	/**
	 * Created on the thread that calls checkVersion; the download thread posts to it to get back
	 * to that thread.
	 */
	private Handler m_mainHandler;

	/**
	 * Filled by checkAppVersion from the reply's obj object; read later by the dialog and
	 * downFile.
	 */
	private String fdApveUrl = null;
	/**
	 * Total and downloaded size in megabytes, written by the download thread and shown as "%.2f
	 * M/%.2f M".
	 */
	float all = 0;
	float percent = 0;
	String currentVersion = null;
	String fdApveVersions = null;
	Context context;
	
	public CheckAppVersionHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * 从服务端获取最新版本信息,并于当前软件版本比对,
	 * 若有新版本则弹窗提示用户升级，否则不做提示
	 */
	public void checkVersion() {
		// The installed version name goes to the task, which compares it to the server's string.
		String appVersion = CheckVersionUtils.getVerName(context);
		new checkAppAsyncTask().execute(appVersion);
		m_mainHandler = new Handler();
	}
	
	/**
	 * 创建下载进度对话框
	 */
	private void showCheckVersionDialog() {
		m_progressDlg = new ProgressDialog(context);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
	}
	
	/**
	 * 检测最新App版本
	 */
	private Boolean checkAppVersion(String... version) {
		// The update is offered whenever the two strings differ, not only when the server's is
		// higher, so "2.0" against "2.1" returns true either way round. An empty address or
		// version, or any failure in the request or parsing, returns false.
		currentVersion = version[0];
		boolean isUpdate = false;
		try {
			 /*通过接口获取最新版本信息*/
				String url = "https://api.shop.example/api.ashx?method=Common.Version&Type=Andriod";
				String res = HttpManage.httpGet(context, url, null);
				JSONObject s = new JSONObject(res);
				fdApveUrl = s.getJSONObject("obj").getString("fdApveUrl");
				if (StringUtil.isEmpty(fdApveUrl)) {
					return isUpdate;
				}
				//获取最新版本号
				fdApveVersions = s.getJSONObject("obj").getString("fdApveVersions");
				if (StringUtil.isEmpty(fdApveVersions)) {
					return isUpdate;
				}
				// 比较当前版本与最新版本是否一致，不一致则弹出下载框提示用户
				if (!currentVersion.equals(fdApveVersions)) {
					isUpdate = true;
				}
		} catch (Exception e) {
			isUpdate = false;
			LogUtils.e("版本更新时出现问题", "");
		}
		return isUpdate;
	}
	
	/**
	 * 比较当前版本与最新版本是否一致，不一致则弹出下载框提示用户
	 */
	private void onCheckPostExecute(Boolean result) {
		// Only a true result builds the dialog. It is made non-cancelable, so the user must pick
		// download or cancel.
		if (result) {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("检测到新版本")
					.setMessage("将更新到 " + fdApveVersions + " , 是否下载")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The network is checked again at the click; without it the no-network
							// dialog ends the app.
							if (!DeviceUtil.isNetworkAvailable(context)) {
								noNetworkTip();
							} else {
								m_progressDlg.setTitle("正在下载");
								m_progressDlg.setMessage("请稍候...");
								m_progressDlg.setCanceledOnTouchOutside(false);
								m_progressDlg.setCancelable(false);
								downFile(fdApveUrl);
							}
						}
					}
					).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击“取消”按钮之后在那个退出于那个activity
							try {
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
								// 结束正在运行的activity
								((Activity) context).finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								// 结束正在运行的服务进程
								ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
								activityManager.killBackgroundProcesses("com.ralralix.chatuidemo");
							} catch(Exception e) {
								LogUtils.e("版本更新，下载取消异常", "");
							}
						}
					}).create();
			// The dialog is shown only while the activity is not finishing, because a window on a
			// finishing activity can fail to show.
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}	
	}
	
	/**
	 * @param url 下载地址
	 */
	private void downFile(final String url) {
		m_progressDlg.show();
		new Thread() {
			@Override
			@TargetApi(11)
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HTTPHeaderUtils.setRequestHeader(get);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;

				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// Content-Length sets the progress maximum. For a length of zero or less,
					// progress updates are skipped but the file still downloads. For example,
					// 5,242,880 bytes gives all = 5.00.
					long length = entity.getContentLength();
					
					all = length / 1024.0F / 1024.0F;
					m_progressDlg.setMax((int) length);
					is = entity.getContent();
					
					if (is != null) {
						// The package goes to a file named Properties.APP_NAME at the root of
						// external storage, replacing any earlier download; update reads the same
						// path.
						File file = new File(Environment.getExternalStorageDirectory(), Properties.APP_NAME);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// In the example above, after 1,572,864 bytes the text reads "1.50
								// M/5.00 M".
								percent = count / 1024.0F / 1024.0F;
								m_progressDlg.setProgressNumberFormat(String.format("%.2f M/%.2f M", percent, all));
								m_progressDlg.setProgress(count);
							}
						}
					}
					fileOutputStream.flush();
					
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					
					// down runs only after the copy is flushed and closed. Any exception just
					// cancels the progress dialog on the main thread, and nothing is installed.
					down();
				} catch (Exception e) {
					m_mainHandler.post(new Runnable() {
						@Override
						public void run() {
							m_progressDlg.cancel();
						}
					});
					
				} finally {
					FileUtil.closeQuietly(is);
					FileUtil.closeQuietly(fileOutputStream);
				}
			}
		}.start();
	}
		
	private void noNetworkTip() {
		Dialog networkdisableDialog = new AlertDialog.Builder(context)
			.setTitle("温馨提示")
			.setMessage("您当前网络不可用,请检查网络")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
					android.os.Process.killProcess(android.os.Process.myPid());
					// 结束正在运行的服务进程
					ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.killBackgroundProcesses("com.ralralix.chatuidemo");
				}
			}).create();
		if (!((Activity) context).isFinishing()) {
			networkdisableDialog.show();
		}
		networkdisableDialog.setCancelable(false);
		networkdisableDialog.setCanceledOnTouchOutside(false);
	}
  		
	private void down() {
		// Returns to m_mainHandler's thread, where the dialog is closed and the installer
		// launched.
		m_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}
	
	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), Properties.APP_NAME);
		// A package that fails the check is deleted and not installed, leaving only a log entry.
		if (!hasMatchingSignature(apkFile)) {
			LogUtils.e("版本更新，安装包签名校验失败", "");
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
		// Both keys are written as null; errors here are ignored, and the activity still finishes.
		try {
			// 取消快速登录
			SharedPreferences userSettings = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
			userSettings.edit().putString("firstStart", null).commit();
			// 取消确认进入该页面之后就不再提示添加快捷方式
			userSettings.edit().putString("QUICK_OPEN_HAS_LANUCH", null).commit();
		} catch (Exception e) {}
		((Activity) context).finish();
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean hasMatchingSignature(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects a package that cannot be read, has no signatures, or declares a different
			// package name from this app.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order and duplicates don't matter but every
			// certificate must appear on both sides. Any exception counts as a mismatch.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * 当前版本与最新版本比较任务
	 */
	class checkAppAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Builds the progress dialog on the calling thread before the background check starts.
	        showCheckVersionDialog();
	    }
		
		@Override
		protected Boolean doInBackground(String... version) {
			return checkAppVersion(version);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			onCheckPostExecute(result);
		}
	}
	
	
}

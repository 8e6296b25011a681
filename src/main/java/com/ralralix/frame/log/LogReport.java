package com.ralralix.frame.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ralralix.frame.log.save.ISave;
import com.ralralix.frame.log.upload.ILogUpload;
import com.ralralix.frame.utils.LogUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志收集与上传
 * 
 * Configured once with the chained setters, then init installs the crash handler: an uncaught
 * exception is saved through the ISave into the log folder and then handed to the handler that
 * was installed before. upload sends the saved files through the ILogUpload.
 */
public class LogReport {

	private static final String TAG = "LogReport";

	private static LogReport mLogReport;

	/**
	 * Size limit of the log folder in bytes.
	 */
	private long cacheSize;
	/**
	 * The log folder, ending in "/".
	 */
	private String ROOT;
	private boolean wifiOnly = true;
	private ISave mLogSaver;
	private ILogUpload mUpload;
	private CrashHandler mCrashHandler;

	private LogReport() {
	}

	public static synchronized LogReport getInstance() {
		if (mLogReport == null) {
			mLogReport = new LogReport();
		}
		return mLogReport;
	}

	public LogReport setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
		return this;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	/**
	 * A relative logDir is taken from the file-system root, the working directory of an app
	 * process; "sdcard/app/" is the folder app on the external storage (/sdcard on a device).
	 */
	public LogReport setLogDir(Context context, String logDir) {
		String path = logDir.startsWith("sdcard/")
				? new File(Environment.getExternalStorageDirectory(), logDir.substring("sdcard/".length())).getAbsolutePath()
				: new File("/", logDir).getAbsolutePath();
		this.ROOT = path.endsWith(File.separator) ? path : path + File.separator;
		return this;
	}

	public String getROOT() {
		return ROOT;
	}

	/**
	 * When true, upload sends nothing unless the device is on Wi-Fi.
	 */
	public LogReport setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
		return this;
	}

	public LogReport setLogSaver(ISave logSaver) {
		this.mLogSaver = logSaver;
		return this;
	}

	public LogReport setUploadType(ILogUpload upload) {
		this.mUpload = upload;
		return this;
	}

	/**
	 * Installs the crash handler as the default uncaught-exception handler. Calling it again keeps
	 * the one handler, so a crash is saved once.
	 */
	public void init(Context context) {
		if (mCrashHandler == null) {
			mCrashHandler = new CrashHandler();
		}
		if (Thread.getDefaultUncaughtExceptionHandler() != mCrashHandler) {
			mCrashHandler.previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
		}
	}

	/**
	 * Sends every file in the log folder, one by one, through the upload type on a background
	 * thread, and deletes each file once it has been sent. Files that fail stay for the next
	 * upload. In Wi-Fi-only mode nothing is sent off Wi-Fi.
	 */
	public void upload(Context context) {
		if (wifiOnly && !isWifi(context)) {
			return;
		}
		final ILogUpload upload = mUpload;
		final File dir = new File(ROOT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// one upload at a time, so a file is not sent twice
				synchronized (LogReport.class) {
					File[] files = dir.listFiles();
					if (files == null) {
						return;
					}
					for (final File file : files) {
						if (!file.isFile()) {
							continue;
						}
						upload.sendFile(file, "Log file " + file.getName() + ", see the attachment.",
								new ILogUpload.OnUploadFinishedListener() {
									@Override
									public void onSuceess() {
										file.delete();
									}

									@Override
									public void onError(String msg) {
										LogUtil.e(TAG, "upload of " + file.getName() + " failed: " + msg);
									}
								});
					}
				}
			}
		}).start();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Saves the crash, then lets the previous handler (on Android the one that ends the process)
	 * handle it.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		Thread.UncaughtExceptionHandler previous;

		@Override
		public void uncaughtException(Thread t, Throwable ex) {
			try {
				StackTraceElement[] trace = ex.getStackTrace();
				String className = trace.length > 0 ? trace[0].getClassName() : "";
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				mLogSaver.writeCrash(t, ex, className, sw.toString());
			} catch (Exception e) {
				LogUtil.e(TAG, "crash log not saved: " + e);
			}
			if (previous != null) {
				previous.uncaughtException(t, ex);
			}
		}
	}
}

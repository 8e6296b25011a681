/*
 * Implements ISave as the writer that LogReport's crash handler calls, and reads the folder path
 * and the size limit from the LogReport singleton on every write, so setLogDir and setCacheSize
 * must run before the first entry. Both writeLog and writeCrash build their text and pass it to
 * write, which does the size check, folder creation, optional encryption and the file output, and
 * logs failures instead of throwing them.
 */
package com.ralralix.frame.log.save.imp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ralralix.frame.log.LogReport;
import com.ralralix.frame.log.encryption.IEncryption;
import com.ralralix.frame.log.save.ISave;
import com.ralralix.frame.log.util.FileUtil;
import com.ralralix.frame.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志写入
 * 
 * Writes into LogReport's log folder: each crash to its own file crash_<time>.txt, headed by the
 * app version and device, and writeLog lines to log_<date>.txt. When the folder has reached
 * LogReport's cache size it is emptied before the next write. With an encryption set, each entry
 * is written encrypted.
 */
public class CrashWriter implements ISave {

	private static final String TAG = "CrashWriter";

	private final Context context;
	private IEncryption encryption;

	public CrashWriter(Context context) {
		// The application context is kept so that the writer holds no Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void writeLog(String className, String msg) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// The first 10 characters are the yyyy-MM-dd part of time, so every line from one day is
		// appended to the same file.
		String day = time.substring(0, 10);
		write("log_" + day + ".txt", time + " " + className + ": " + msg + "\n", true);
	}

	@Override
	public void writeCrash(Thread t, Throwable ex, String className, String logInfo) {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append("\n");
		sb.append("app: ").append(context.getPackageName()).append(" ").append(getVersion()).append("\n");
		sb.append("device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
				.append(", Android ").append(Build.VERSION.RELEASE).append("\n");
		sb.append("thread: ").append(t.getName()).append("\n");
		sb.append("class: ").append(className).append("\n\n");
		sb.append(logInfo);
		// Milliseconds in the name give two crashes within the same second separate files, and
		// append is false, so each crash file is new.
		String name = "crash_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(now) + ".txt";
		// Write failures are logged there, not thrown, because this runs inside the
		// uncaught-exception handler.
		write(name, sb.toString(), false);
	}

	@Override
	public void setEncodeType(IEncryption encryption) {
		this.encryption = encryption;
	}

	/**
	 * Builds "versionName (versionCode)", for example "1.2 (12)", and falls back to an empty
	 * string so the crash header is still written.
	 */
	private String getVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			return "";
		}
	}

	private void write(String fileName, String content, boolean append) {
		File dir = new File(LogReport.getInstance().getROOT());
		try {
			// The check runs before every write, so with the cache size left at 0 any folder size
			// reaches it and each write starts from an empty folder.
			if (com.ralralix.frame.utils.FileUtil.getDirSize(dir) >= LogReport.getInstance().getCacheSize()) {
				FileUtil.deleteDir(dir);
			}
			// Creates the folder again after deleteDir, or on the first write.
			dir.mkdirs();
			if (encryption != null) {
				// The newline keeps appended encrypted entries in the daily log one per line.
				content = encryption.encrypt(content) + "\n";
			}
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), append), "UTF-8");
			try {
				out.write(content);
			} finally {
				// Closing in finally releases the file even when write throws.
				out.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "log not written: " + e);
		}
	}
}

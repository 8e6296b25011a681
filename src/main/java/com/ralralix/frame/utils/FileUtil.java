/*
 * Builds the app's directory paths under external storage and creates the base directory and its
 * images, download and logs subdirectories. It measures total and free space of the system
 * partition and of the external card with StatFs. It also lists, deletes and sizes files and
 * directory trees. Every path getter builds on getAppFilePath, which yields null when DeviceUtil
 * reports no card, so the create methods check that base path before touching the disk.
 */
package com.ralralix.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtil {

	private static final String TAG = "FileUtil";

	public static void createIfNotExist(String path) {
		File file = new File(path);
		// mkdirs also creates missing parents; its result is ignored.
		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	public static String getAppFilePath(Context context) {
		if (!DeviceUtil.isSdcardEnable())
			return null;
		return Environment.getExternalStorageDirectory() + "/ralralix";
	}

	public static boolean createAppFile(Context context) {
		boolean result = false;
		String path = getAppFilePath(context);

		if (!StringUtil.isEmpty(path)) {
			File file = new File(path);
			if (!file.isDirectory()) {
				// mkdir creates only this one level, unlike the subdirectory methods. The result
				// stays false when the directory already exists, so false means either failure or
				// nothing to do.
				if (result = file.mkdir()) {
					LogUtil.i(TAG, "创建程序sdcard下目录成功！");
				} else {
					LogUtil.i(TAG, "创建程序sdcard下目录失败！");
				}
			}
		}
		return result;
	}

	public static String getAppImageFilePath(Context context) {
		return getAppFilePath(context) + "/images/";
	}

	public static boolean createAppImageFile(Context context) {
		boolean result = false;
		String path = getAppImageFilePath(context);
		// The base path is checked instead of the derived one, because appending "/images/" makes
		// the derived path non-empty even when the base is null.
		if (!StringUtil.isEmpty(getAppFilePath(context))) {
			File file = new File(path);
			if (!file.isDirectory()) {
				if (result = file.mkdirs()) {
					LogUtil.i(TAG, "创建程序目录下图片目录成功！");
				} else {
					LogUtil.i(TAG, "创建程序目录下图片目录失败！");
				}
			}
		}
		return result;
	}

	public static String getAppDownLoadFilePath(Context context) {
		return getAppFilePath(context) + "/download/";
	}

	public static boolean createAppDownLoadFile(Context context) {
		boolean result = false;
		String path = getAppDownLoadFilePath(context);
		if (!StringUtil.isEmpty(getAppFilePath(context))) {
			File file = new File(path);
			if (!file.isDirectory()) {
				if (result = file.mkdirs()) {
					LogUtil.i(TAG, "创建程序目录下下载目录成功！");
				} else {
					LogUtil.i(TAG, "创建程序目录下下载目录失败！");
				}
			}
		}
		return result;
	}

	public static String getLogsPath(Context context) {
		return getAppFilePath(context) + "/logs/";
	}

	public static boolean createAppLogFile(Context context) {
		boolean result = false;
		String path = getLogsPath(context);
		if (!StringUtil.isEmpty(getAppFilePath(context))) {
			File file = new File(path);
			if (!file.isDirectory()) {
				if (result = file.mkdirs()) {
					LogUtil.i(TAG, "创建程序目录下日志目录成功！");
				} else {
					LogUtil.i(TAG, "创建程序目录下日志目录失败！");
				}
			}
		}
		return result;
	}

	public static long getSystemTotal() {
		File root = Environment.getRootDirectory();
		StatFs stat = new StatFs(root.getPath());
		long totalBlocks = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		// The block count is widened to long before multiplying, so 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000 without int overflow.
		return totalBlocks * blockSize;
	}

	public static long getSystemFree() {
		File root = Environment.getRootDirectory();
		StatFs stat = new StatFs(root.getPath());
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		return availableBlocks * blockSize;
	}

	public static long getSDCardTotal() {
		if (DeviceUtil.isSdcardEnable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			// Without a card the capacity is reported as zero instead of failing.
			return 0;
		}

	}

	public static long getSDCardFree() {
		if (DeviceUtil.isSdcardEnable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// BitmapUtil compares its sizes against this value, so zero here blocks any write that
			// needs a new directory.
			return 0;
		}
	}

	public static File[] getDirChildFile(File dirFile) {

		if (dirFile.exists() && dirFile.isDirectory()) {
			return dirFile.listFiles();
		}

		// Null covers both a missing path and a plain file.
		return null;
	}

	public static boolean delFileFormSDCard(File file) {
		boolean result = false;

		if (file.exists()) {
			result = file.delete();
		}
		return result;
	}

	/**
	 * Empties the tree below root but keeps root itself. It returns true in every case, including
	 * when a delete fails.
	 */
	public static boolean delAllFile(File root) {
		File[] files = getDirChildFile(root);
		if (files == null) {
			return true;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file);
				try {
					file.delete();
				} catch (Exception e) {
				}
			} else {
				if (file.exists()) {
					// For a plain file this recursive call finds no children and returns at once.
					delAllFile(file);

					try {
						file.delete();
					} catch (Exception e) {
					}
				}
			}
		}
		return true;
	}

	public static float getDirSize(File file) {
		float size = 0;

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				float childrenSize = 0;
				// A null from listFiles is treated as an empty directory.
				for (File childFile : children == null ? new File[0] : children) {
					childrenSize += getDirSize(childFile);
				}
				size = childrenSize;
			} else {
				// Sizes are summed as float, so very large totals lose precision in the low bytes.
				float fileSize = file.length();
				size = fileSize;
			}
			return size;
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
			// A missing path prints a message to standard output and counts as zero size.
			return 0;
		}
	}

	/** Closes a stream if there is one; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

package com.ralralix.origin.activity.correcting3.upload_img.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ralralix.origin.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saved copies of the images picked for upload. UpLoadActivity empties SDPATH when it finishes,
 * so nothing else may be kept there.
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/RalraLix/upload_img/";

	/**
	 * Writes the bitmap as JPEG to SDPATH/fileName.jpg and returns that path, or null when the
	 * file cannot be written.
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		File dir = new File(SDPATH);
		dir.mkdirs();
		File file = new File(dir, fileName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.e("FileUtils", e.getMessage());
			return null;
		}
		return file.getAbsolutePath();
	}
}

/*
 * Saves bitmaps and raw image bytes to external storage, deletes files or whole directory trees
 * there, masks a bitmap to rounded corners and reports a bitmap's memory size. Both save methods
 * check free space through FileUtil.getSDCardFree before writing. They log I/O failures through
 * LogUtil instead of throwing. The bitmap helpers do not depend on each other and hold no state
 * beyond the log tag.
 */
package com.ralralix.frame.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

	private static String TAG = "BitmapUtil";

	/**
	 * Returns null for every input; the context and name are not read.
	 */
	public static Bitmap getBitmap(Context context, String imgName) {
		Bitmap bitmap = null;
		return bitmap;
	}

	public static void saveBitmapToSDCard(Bitmap bitmap, String fileDirs,
			String fileName) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream fileOutputStream = null;
		// The PNG bytes serve only as a size for the free-space check below, while the file itself
		// is written as JPEG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		File dir = new File(fileDirs);
		// Writing goes ahead when the directory already exists or when free space covers the
		// measured size. Since getSDCardFree returns 0 without a card, a missing directory then
		// means no write.
		if (dir.exists()
				|| FileUtil.getSDCardFree() >= baos.toByteArray().length) {
			try {
				// mkdirs creates any missing parent directories and just returns false when they
				// already exist.
				dir.mkdirs();
				File file = new File(fileDirs + "/" + fileName);
				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
				fileOutputStream.flush();
			} catch (IOException ex) {
				LogUtil.w(TAG, ex.getMessage());
			} finally {
				try {
					if (baos != null)
						baos.close();
					if (fileOutputStream != null)
						fileOutputStream.close();
				} catch (IOException ex) {
					LogUtil.e(TAG, ex.getMessage());
				}
			}
		} else {
			// Nothing is written on this path; only the measuring buffer is released.
			try {
				baos.close();
			} catch (IOException ex) {
				LogUtil.w(TAG, ex.getMessage());
			}
		}

	}

	public static void saveBitmapByteToSDCard(byte[] bitmap, String fileDirs,
			String fileName) {

		OutputStream fileOutputStream = null;
		File dir = new File(fileDirs);
		// Same gate as the bitmap version, with the size taken from the byte array's length.
		if (dir.exists() || FileUtil.getSDCardFree() >= bitmap.length) {
			try {
				dir.mkdirs();
				File file = new File(fileDirs + "/" + fileName);
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(bitmap);
				fileOutputStream.flush();
			} catch (IOException ex) {
				LogUtil.w(TAG, ex.getMessage());
			} finally {
				try {
					if (fileOutputStream != null)
						fileOutputStream.close();
				} catch (IOException ex) {
					LogUtil.e(TAG, ex.getMessage());
				}
			}
		}
	}

	public static void deleteFileFromSDCard(String fileDirs, String filename) {
		File file = new File(fileDirs, filename);
		deleteFile(file);
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory.
	 */
	private static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles returns null on an I/O error; the directory is still tried for
				// deletion in that case.
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (File f : files) {
					deleteFile(f);
				}
				file.delete();
			}
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = (float) pixels;
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so the corners stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the image
		// replaces the black mask and the corners stay transparent; with pixels = 10 each corner
		// has a 10px radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static long getBitmapsize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		}

		// Row bytes times height: a 100x100 ARGB_8888 bitmap has 400 row bytes and gives 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}

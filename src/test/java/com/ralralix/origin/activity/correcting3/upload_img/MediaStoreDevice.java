package com.ralralix.origin.activity.correcting3.upload_img;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's side of the upload screens: a mounted card, the media store's pictures by folder,
 * and a camera whose shot lands in the row the app inserts before starting it.
 */
public class MediaStoreDevice extends ContentProvider {
	private final List<String[]> rows = new ArrayList<String[]>();

	public static MediaStoreDevice install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(MediaStoreDevice.class, MediaStore.AUTHORITY);
	}

	/** A JPEG in folder bucket; its row id is returned. */
	public long addPicture(String bucket) {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/IMG_" + rows.size() + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		rows.add(new String[] { file.getAbsolutePath(), bucket });
		return rows.size() - 1;
	}

	/** The camera app the screen started: it has shot (see insert) and hands back RESULT_OK. */
	public static void shoot(Activity screen) {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
			throw new AssertionError("the camera was not started");
		}
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The camera's shot: a new picture in the row the app inserted. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, addPicture("Camera"));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < rows.size(); i++) {
			if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(i))) {
				Object[] values = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					values[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? rows.get(i)[0] : rows.get(i)[1];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

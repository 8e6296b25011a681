/*
 * Lists the device's pictures from MediaStore grouped by folder, lets the user mark some and hands
 * the marked ones to the shared Bimp selection. initAlbum loads the folders first, fills the
 * spinner with their names and counts, then binds the grid to folder 0; picking another folder
 * swaps the grid's data. Taps go through choose, which keeps the pending list within the limit,
 * counted together with Bimp.tempSelectBitmap. albumOk decodes each pending picture and appends it
 * to Bimp, while albumCancel just closes, so the pending marks are lost.
 */
package com.ralralix.origin.activity.correcting3.upload_img.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.correcting3.upload_img.util.ImageBucket;
import com.ralralix.origin.activity.correcting3.upload_img.util.ImageItem;
import com.ralralix.origin.activity.correcting3.upload_img.util.PublicWay;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 相册: the device's pictures (MediaStore), by folder. Tapped pictures are marked; 完成 adds them to
 * Bimp.tempSelectBitmap, which never holds more than PublicWay.num, and closes: the upload screen
 * rebuilds its slots in onRestart.
 */
@EActivity(R.layout.correcting3_upload_img_album)
public class AlbumActivity extends Activity {

	@ViewById
	Spinner albumBuckets;
	@ViewById
	GridView albumGrid;
	@ViewById
	TextView albumOk;

	/** Folder 0 holds every picture. */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Pictures tapped during this visit and not yet added to Bimp. They are compared by object
	 * identity, which works because each picture has one ImageItem shared by its folder and folder
	 * 0.
	 */
	private List<ImageItem> chosen = new ArrayList<ImageItem>();
	/** The pictures of the folder chosen in the spinner. */
	private CommonAdapter<ImageItem> adapter;

	@AfterViews
	void initAlbum() {
		// Must run before the spinner and grid are built, since both read buckets. The grid starts
		// from buckets.get(0), which loadBuckets adds even when the query returns no cursor.
		loadBuckets();
		String[] names = new String[buckets.size()];
		for (int i = 0; i < names.length; i++) {
			// Each spinner entry reads name(count), for example 全部图片(12) for twelve pictures in
			// all.
			names[i] = buckets.get(i).bucketName + "(" + buckets.get(i).count + ")";
		}
		albumBuckets.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		albumBuckets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				adapter.reflashData(buckets.get(position).imageList);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		adapter = new CommonAdapter<ImageItem>(this, buckets.get(0).imageList, R.layout.correcting3_upload_img_album_item, 0) {
			@Override
			public void convert(int position, ViewHolder helper, ImageItem item) {
				((ImageView) helper.getView(R.id.albumImage)).setImageBitmap(decode(item.getImagePath(), 120, 120));
				// A picture is checked when it was tapped here or is already on the upload screen,
				// so the marks still show after switching folders.
				boolean marked = chosen.contains(item) || isOnUploadScreen(item);
				((ImageView) helper.getView(R.id.albumCheck)).setImageResource(marked ? R.drawable.icon_select : R.drawable.icon_unselect);
			}
		};
		albumGrid.setAdapter(adapter);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(adapter.getItem(position));
			}
		});
		showCount();
	}

	private void loadBuckets() {
		ImageBucket all = new ImageBucket();
		all.bucketName = "全部图片";
		all.imageList = new ArrayList<ImageItem>();
		buckets.add(all);
		// Keyed by folder display name and kept in insertion order, so with the newest-first sort
		// the spinner lists each folder where its newest picture first appears.
		Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(0));
			ImageBucket bucket = byName.get(cursor.getString(1));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cursor.getString(1);
				bucket.imageList = new ArrayList<ImageItem>();
				byName.put(bucket.bucketName, bucket);
				buckets.add(bucket);
			}
			// The same item object goes into its folder and into folder 0, so a mark made in one
			// view shows in the other.
			bucket.imageList.add(item);
			bucket.count++;
			all.imageList.add(item);
			all.count++;
		}
		cursor.close();
	}

	/** A picture already on the upload screen stays marked and can't be chosen twice. */
	private boolean isOnUploadScreen(ImageItem item) {
		for (ImageItem selected : Bimp.tempSelectBitmap) {
			if (selected.getImagePath().equals(item.getImagePath())) {
				return true;
			}
		}
		return false;
	}

	private void choose(ImageItem item) {
		// A tap on a marked picture unmarks it, and one already on the upload screen is ignored.
		// Otherwise it is added only while the total stays under the limit: with PublicWay.num 9,
		// 6 in Bimp and 2 chosen, 8 < 9 lets a third in, and the next tap shows the toast.
		if (!chosen.remove(item) && !isOnUploadScreen(item)) {
			if (Bimp.tempSelectBitmap.size() + chosen.size() < PublicWay.num) {
				chosen.add(item);
			} else {
				MyToast.show(this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT);
			}
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// Shows uploaded plus pending pictures against the limit, for example 完成(8/9).
		albumOk.setText("完成(" + (Bimp.tempSelectBitmap.size() + chosen.size()) + "/" + PublicWay.num + ")");
	}

	/** Decodes the file scaled down to about width x height; null if it is no picture. */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, from which Utils.calculateInSampleSize picks
		// the down-sampling factor; the second pass decodes the pixels with that factor.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Utils.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** A picture that can't be decoded would never finish uploading, so it is left out. */
	@Click
	void albumOk() {
		for (ImageItem item : chosen) {
			Bitmap bitmap = decode(item.getImagePath(), 480, 800);
			if (bitmap != null) {
				item.setBitmap(bitmap);
				Bimp.tempSelectBitmap.add(item);
				// Bimp.max rises with each picture added, and the gallery's delete lowers it
				// again.
				Bimp.max += 1;
			}
		}
		finish();
	}

	@Click
	void albumCancel() {
		finish();
	}
}

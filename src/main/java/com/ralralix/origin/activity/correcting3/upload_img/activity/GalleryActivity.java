/*
 * Pages through Bimp.tempSelectBitmap with one PhotoView per picture, reading the list live so the
 * adapter's count and pages follow every delete. current mirrors the shown page: it starts at the
 * "ID" extra, follows swipes and drives the n/total title. Deleting removes the shown picture from
 * the shared list and lowers Bimp.max. It then either closes on an empty list or rebuilds the
 * pages around a position still in range.
 */
package com.ralralix.origin.activity.correcting3.upload_img.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.widget.photoview.PhotoView;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.slide_imgs.goods.HackyViewPager;

/**
 * Full-screen, zoomable preview of the pictures chosen for upload (Bimp.tempSelectBitmap), opened
 * by the upload screen ("position" "1") at the tapped one ("ID"). 删除 drops the shown picture from
 * the selection; the upload screen rebuilds its slots when this closes.
 */
public class GalleryActivity extends Activity {

	private HackyViewPager galleryPager;
	private TextView galleryTitle;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting3_upload_img_gallery);
		galleryPager = (HackyViewPager) findViewById(R.id.galleryPager);
		galleryTitle = (TextView) findViewById(R.id.galleryTitle);
		findViewById(R.id.galleryBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.galleryDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del();
			}
		});
		galleryPager.setAdapter(new GalleryAdapter());
		galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				showTitle();
			}
		});
		// With no "ID" extra, the first picture is shown.
		current = getIntent().getIntExtra("ID", 0);
		galleryPager.setCurrentItem(current);
		showTitle();
	}

	private void showTitle() {
		galleryTitle.setText((current + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	private void del() {
		// Removes by index, so current must match the page on screen; the page listener keeps it
		// so.
		Bimp.tempSelectBitmap.remove(current);
		Bimp.max -= 1;
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		// Deleting the last picture moves back one. For example, with 3 pictures, deleting index 2
		// leaves 2, current becomes min(2, 1) = 1, and the title reads 2/2. Deleting an earlier
		// picture keeps the index, which now shows the next picture.
		current = Math.min(current, Bimp.tempSelectBitmap.size() - 1);
		galleryPager.getAdapter().notifyDataSetChanged();
		galleryPager.setCurrentItem(current);
		showTitle();
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Every page is built again after a delete. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Shows the bitmap already stored on the item; nothing is decoded here.
			photoView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

/*
 * Shows a set of images full-screen in a ViewPager that seems to loop without end, opening at the
 * image the caller picked and keeping a "current/total" indicator in step. onCreate copies the
 * intent extras into static fields, and the static SamplePagerAdapter reads them from there. The
 * adapter reports Integer.MAX_VALUE pages and maps each page to an image by taking it modulo the
 * array length, as the page listener and saveFile also do. The pager's lock state is saved in
 * onSaveInstanceState and restored in onCreate.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.widget.photoview.PhotoView;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.slide_imgs.goods.HackyViewPager;

public class C_SpaceImageDetailActivity extends C_BaseActivity {
	private int fromPosition;

	private static final String ISLOCKED_ARG = "isLocked";

	/**
	 * Shared with the static adapter and replaced on every onCreate, so all pages read the array
	 * from the most recent launch.
	 */
	private static String[] showingImagesURI;

	private ViewPager mViewPager;

	/**
	 * Application context, kept static so the static adapter can pass it to BitmapManage.
	 */
	private static Context context;
	private TextView indicator;

	private RelativeLayout topbanner;
	private TextView topbanner_showtext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();
		// Read before super.onCreate. The intent must carry extras, and the URI array must be
		// non-empty, or the modulo below divides by zero.
		this.fromPosition = getIntent().getExtras().getInt("position");
		showingImagesURI = getIntent().getExtras().getStringArray("showingImagesURI");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_goods_detail_view_pager);
		
		//头部
		topbanner_showtext = (TextView) findViewById(R.id.topbanner_showtext);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("title")) {
				String mTitle = getIntent().getExtras().getString("title");
				if (!StringUtil.isEmpty(mTitle)) {
					topbanner_showtext.setText(mTitle);
				}
			}
		}

		topbanner_showtext.setVisibility(View.VISIBLE);
		this.mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

		indicator = (TextView) findViewById(R.id.indicator);

		topbanner = (RelativeLayout) findViewById(R.id.topbanner);

		this.mViewPager.setAdapter(new SamplePagerAdapter());
		this.mViewPager.setPageMargin(50);

		// Restores the lock that onSaveInstanceState stored; a fresh start keeps the pager's
		// default.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) this.mViewPager).setLocked(isLocked);
		}

		// Starts near the middle of the huge page range, at a multiple of the array length, so the
		// user can swipe both ways and page % length equals fromPosition. With 4 images,
		// 1073741823 % 4 = 3, which gives a base of 1073741820; fromPosition 2 then gives page
		// 1073741822, which maps to index 2.
		this.mViewPager.setCurrentItem((1073741823 - 1073741823 % showingImagesURI.length) + fromPosition);
		indicator.setText((fromPosition + 1) + "/" + showingImagesURI.length);

		this.mViewPager.setOnPageChangeListener(new MypageChangeListener());

	}

	/**
	 * Passes the URI of the image now shown to js.o2osavefile, and does nothing when js is null or
	 * that URI is empty.
	 */
	public void saveFile(View v) {

		if(js != null){
			if (StringUtil.isEmpty(C_SpaceImageDetailActivity.showingImagesURI[mViewPager.getCurrentItem() % showingImagesURI.length])) {
				return;
			}
			js.o2osavefile(C_SpaceImageDetailActivity.showingImagesURI[mViewPager.getCurrentItem() % showingImagesURI.length]);
		}
	}

	private MenuItem menuLockItem;


	private void toggleViewPagerScrolling() {
		if (isViewPagerActive()) {
			((HackyViewPager) mViewPager).toggleLock();
		}
	}

	/**
	 * The title names the opposite action: "Unlock" while locked, "Lock" otherwise.
	 */
	private void toggleLockBtnTitle() {
		boolean isLocked = false;
		if (isViewPagerActive()) {
			isLocked = ((HackyViewPager) mViewPager).isLocked();
		}
		String title = (isLocked) ? "Unlock" : "Lock";
		if (menuLockItem != null) {
			menuLockItem.setTitle(title);
		}
	}

	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	static class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The huge count lets the pager wrap around; the real image count only enters through
			// the modulo in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Wraps the page number into the array. The check below moves a negative remainder
			// back into range, so -1 % 4 = -1 becomes 3.
			int index = position % showingImagesURI.length;
			if (index < 0) {
				index = index + showingImagesURI.length;
			}
			PhotoView photoView = new PhotoView(container.getContext());
			BitmapManage.getInstance(context).get(showingImagesURI[index], photoView);
			ViewParent viewParent = photoView.getParent();

			if (viewParent != null) {
				ViewGroup vgp = (ViewGroup) viewParent;
				vgp.removeView(photoView);
			}

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView);

			// The view itself is the page key, so isViewFromObject compares by identity and
			// destroyItem can cast it back to View.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);

		}
	}

	private class MypageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Uses the same modulo as the adapter, shown one-based: page 1073741823 with 4 images
			// gives 3 + 1, shown as "4/4".
			indicator.setText((position % showingImagesURI.length + 1) + "/" + showingImagesURI.length);
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean toGoBack(View view) {

		super.toGoBack(view);
		onBackPressed();

		return false;
	}

}

/*
 * Makes itself the ViewPager's page listener: setViewPager registers it, builds one ImageView per
 * adapter page and marks the current one. Each page change repaints every dot and then passes the
 * event on to the listener given through setOnPageChangeListener, because the pager's own listener
 * slot is now taken by this view.
 */
package com.ralralix.origin.activity.huanyinye;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralralix.chatuidemo.R;

/**
 * One dot per page of a ViewPager, the current page's dot focused.
 */
public class CirclePageIndicator extends LinearLayout implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setViewPager(ViewPager viewpager) {
		// setViewPager must come before setCurrentItem or notifyDataSetChanged, which both read
		// viewPager.
		viewPager = viewpager;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager viewpager, int i) {
		setViewPager(viewpager);
		setCurrentItem(i);
	}

	@Override
	public void setCurrentItem(int i) {
		viewPager.setCurrentItem(i);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onpagechangelistener) {
		listener = onpagechangelistener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Dots are rebuilt from scratch, so call this again whenever the page count changes. For
		// example, 3 pages with page 1 current give normal, focused, normal.
		removeAllViews();
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			addView(new ImageView(getContext()));
		}
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}

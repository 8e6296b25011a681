/*
 * Wires a row of TextViews to a ViewPager. The constructor installs a FragmentPagerAdapter over
 * the given array, registers itself as the pager's page listener and makes each tab clickable. Tab
 * i belongs to page i, so tabs and pages must be passed in the same order and count.
 */
package com.ralralix.origin.activity.sliding_tab.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

/**
 * 标签页：一排标签在上，下面的ViewPager逐页放一个Fragment。点标签翻到它的页，正在显示的页的标签用主题色。
 */
public class FragmentTabs extends ViewPager.SimpleOnPageChangeListener implements View.OnClickListener {
	private final ViewPager pager;
	private final TextView[] tabs;

	public FragmentTabs(FragmentActivity activity, ViewPager pager, final Fragment[] pages, TextView... tabs) {
		this.pager = pager;
		this.tabs = tabs;
		pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(this);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Setting the listener fires no event for the starting page, so page 0's tab is colored
		// here.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// A view that is none of the tabs changes nothing.
			if (tabs[i] == v) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(tabs[i].getResources().getColor(
					i == position ? R.color.common_style_color : R.color.title_text_desc_color));
		}
	}
}

package com.ralralix.origin.activity.correcting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting.FragmentGoods;
import com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting.FragmentShops;

/**
 * 我的收藏：商品（FragmentGoods）与店铺（FragmentShops）两个标签页。Opened from the mine page as
 * 4_my_cgd_wdsc_doods.html or 4_my_cgd_wdsc_shops.html; the "path" extra picks the tab shown
 * first. The fragments reach the shared js (re-login) through this C_BaseActivity.
 */
public class C_My1Collecting extends C_BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager collectingPager;
	private TextView tabGoods, tabShops;

	private final Fragment[] pages = { new FragmentGoods(), new FragmentShops() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_collecting);
		tabGoods = (TextView) findViewById(R.id.tab_goods);
		tabShops = (TextView) findViewById(R.id.tab_shops);
		tabGoods.setOnClickListener(this);
		tabShops.setOnClickListener(this);

		collectingPager = (ViewPager) findViewById(R.id.collectingPager);
		collectingPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		collectingPager.setOnPageChangeListener(this);

		String path = getIntent().getStringExtra("path");
		currentTabIndex = path != null && path.indexOf("shops") != -1 ? 1 : 0;
		collectingPager.setCurrentItem(currentTabIndex);
		showTab(currentTabIndex);
	}

	@Override
	public void onClick(View v) {
		if (v == tabGoods) {
			collectingPager.setCurrentItem(0);
		} else if (v == tabShops) {
			collectingPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentTabIndex = position;
		showTab(position);
	}

	// 选中的标签用主题色
	private void showTab(int index) {
		int on = getResources().getColor(R.color.common_style_color);
		int off = getResources().getColor(R.color.title_text_color);
		tabGoods.setTextColor(index == 0 ? on : off);
		tabShops.setTextColor(index == 1 ? on : off);
	}
}

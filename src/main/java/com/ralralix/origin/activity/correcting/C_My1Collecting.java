package com.ralralix.origin.activity.correcting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting.FragmentGoods;
import com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting.FragmentShops;
import com.ralralix.origin.activity.sliding_tab.ui.FragmentTabs;

/**
 * 我的收藏：商品（FragmentGoods）与店铺（FragmentShops）两个标签页。Opened from the mine page as
 * 4_my_cgd_wdsc_doods.html or 4_my_cgd_wdsc_shops.html; the "path" extra picks the tab shown
 * first. The fragments reach the shared js (re-login) through this C_BaseActivity.
 */
public class C_My1Collecting extends C_BaseActivity {

	private final Fragment[] pages = { new FragmentGoods(), new FragmentShops() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_collecting);
		ViewPager collectingPager = (ViewPager) findViewById(R.id.collectingPager);
		new FragmentTabs(this, collectingPager, pages, (TextView) findViewById(R.id.tab_goods),
				(TextView) findViewById(R.id.tab_shops));
		String path = getIntent().getStringExtra("path");
		collectingPager.setCurrentItem(path != null && path.indexOf("shops") != -1 ? 1 : 0);
	}
}

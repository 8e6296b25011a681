package com.ralralix.origin.activity.correcting3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.AseccoriesFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.LeatherFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.MetalFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 调货 (push link "transfer"): the transfer lists all / leather / metal / accessories in a pager.
 * Hosted here the founding fragments ask Transfer.List, show the shops, publish and open details
 * in transfer mode, and reach the inherited js.
 */
@EActivity(R.layout.correcting3_mime_shop_item_supply_host)
public class C3_MimeShopItemSupplyActivity extends C_BaseActivity implements ViewPager.OnPageChangeListener {

	@ViewById
	ViewPagerCompat itemSupplyPager;
	@ViewById
	TextView tabAll, tabLeather, tabMetal, tabAccessories;

	private final Fragment[] pages = { new PurchaseAllFragment(), new LeatherFragment(), new MetalFragment(),
			new AseccoriesFragment() };

	@AfterViews
	void initPager() {
		itemSupplyPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		itemSupplyPager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	@Click({ R.id.tabAll, R.id.tabLeather, R.id.tabMetal, R.id.tabAccessories })
	void tab(View tab) {
		TextView[] tabs = { tabAll, tabLeather, tabMetal, tabAccessories };
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == tab) {
				itemSupplyPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		TextView[] tabs = { tabAll, tabLeather, tabMetal, tabAccessories };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.common_style_color : R.color.title_text_desc_color));
		}
	}
}

/*
 * Connects the five tab buttons of the bottom bar to the CommonBottomNav methods, and each one
 * asks the hosting activity to broadcast its tab index, from 0 to 4.
 */
package com.ralralix.origin.activity;

import android.view.View;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.base_activity.RalraLixBaseActivity;

/**
 * 底部tab栏（layout tab_bottom_bar）：五个按钮依次切换到首页、分类、采购、消息和我的，由MainActivityGroup的广播完成切换。
 */
public class BottomNavBar implements CommonBottomNav, View.OnClickListener {
	/**
	 * The order here matches the broadcast indexes 0 to 4.
	 */
	private static final int[] BUTTONS = { R.id.tabFirst1Bt, R.id.tabCate2Bt, R.id.tabPurch3Bt, R.id.tabInfo4Bt,
			R.id.tabMine5Bt };

	private final RalraLixBaseActivity tab;

	public BottomNavBar(RalraLixBaseActivity tab) {
		this.tab = tab;
		for (int id : BUTTONS) {
			// The activity's layout must already be set, because findViewById would otherwise
			// return null here.
			tab.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Views that are not among the five ids do nothing.
		switch (v.getId()) {
		case R.id.tabFirst1Bt:
			tabFirst1Bt();
			break;
		case R.id.tabCate2Bt:
			tabCate2Bt();
			break;
		case R.id.tabPurch3Bt:
			tabPurch3Bt();
			break;
		case R.id.tabInfo4Bt:
			tabInfo4Bt();
			break;
		case R.id.tabMine5Bt:
			tabMine5Bt();
			break;
		}
	}

	@Override
	public void tabFirst1Bt() {
		tab.sendBraodCast(0);
	}

	@Override
	public void tabCate2Bt() {
		tab.sendBraodCast(1);
	}

	@Override
	public void tabPurch3Bt() {
		tab.sendBraodCast(2);
	}

	@Override
	public void tabInfo4Bt() {
		tab.sendBraodCast(3);
	}

	@Override
	public void tabMine5Bt() {
		tab.sendBraodCast(4);
	}
}

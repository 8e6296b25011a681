package com.ralralix.origin.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.AseccoriesFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.LeatherFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.MetalFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;
import com.ralralix.origin.activity.sliding_tab.ui.FragmentTabs;
import com.ralralix.origin.activity.sliding_tab.ui.ViewPagerCompat;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.Properties;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 采购 tab, the trade hall (index 2 of MainActivityGroup): the page 3_found_xp.html on top, whose
 * links pick the sub-tab, and the demand lists all / leather / metal / accessories in a pager.
 */
@EActivity(R.layout.ralralix_purch)
public class RalraLixPurchActivity extends ModifyBaseActivity {

	@ViewById
	ViewPagerCompat purchPager;

	private PurchaseAllFragment all = new PurchaseAllFragment();
	private LeatherFragment leather = new LeatherFragment();
	private MetalFragment metal = new MetalFragment();
	private AseccoriesFragment aseccories = new AseccoriesFragment();
	private final Fragment[] pages = { all, leather, metal, aseccories };

	/**
	 * 2: the tab is chosen again; 1102: a demand was published or taken, the lists load again.
	 */
	private Handler handlerPurch = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				shown();
			} else if (msg.what == 1102) {
				if (all.getView() != null) all.reLogin();
				if (leather.getView() != null) leather.reLogin();
				if (metal.getView() != null) metal.reLogin();
				if (aseccories.getView() != null) aseccories.reLogin();
			}
			return true;
		}
	});

	/**
	 * 1101: obj ("0", "1" or "2") is the sub-tab to show (JavascriptInterfaceFunction.foundDrumpTo).
	 * The group's own codes go on to the group's handler.
	 */
	private Handler forceToLightInfo = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Handler current = DemoApplication.getInstance().getHandlerForceToLightInfo();
			if (msg.what != 1101) {
				DemoApplication.getInstance().getHandlerSecond().dispatchMessage(msg);
			} else if (current != forceToLightInfo) {
				// sent before the tab was built again: the new one shows it
				current.sendMessage(Message.obtain(msg));
			} else {
				purchPager.setCurrentItem(Integer.parseInt(msg.obj.toString()));
			}
			return true;
		}
	});

	@AfterViews
	void load() {
		new BottomNavBar(this);
		// MainActivityGroup starts the tab without a page; ModifyBaseActivity.init reads it from the intent
		getIntent().putExtra("path", Properties.WEB_FOUNDING_URL);
		init(false);
		// the group, not ActivityManage, keeps the tabs
		ActivityManage.getInstance().removeActivity(this);
		new FragmentTabs(this, purchPager, pages);
		DemoApplication.getInstance().setHandlerPurch(handlerPurch);
		DemoApplication.getInstance().setHandlerForceToLightInfo(forceToLightInfo);
		shown();
	}

	private void shown() {
		DemoApplication.getInstance().setMenuIndex(new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 3 });
	}

	/**
	 * Back walks the web history below the trade hall's page; other keys, and Back there, are left
	 * to the group (Back twice exits) instead of finishing the tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && DemoApplication.getInstance().isInFoundingPage() && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}
}

package com.ralralix.origin.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.Properties;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 我的 tab (index 4 of MainActivityGroup): the login page when logged out, else the buyer's or
 * the supplier's own page, with the JS bridge.
 */
@EActivity(R.layout.ralralix_mine)
public class RalraLixMineActivity extends ModifyBaseActivity {

	/**
	 * 4: the tab is chosen again; 852: the avatar changed. Both load the page for the current login.
	 */
	private Handler handlerMine = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4) {
				shown();
			}
			if (msg.what == 4 || msg.what == 852) {
				webview.loadUrl(minePage());
			}
			return true;
		}
	});

	@AfterViews
	void load() {
		new BottomNavBar(this);
		// MainActivityGroup starts the tab without a page; ModifyBaseActivity.init reads it from the intent
		getIntent().putExtra("path", minePage());
		init(false);
		// the group, not ActivityManage, keeps the tabs
		ActivityManage.getInstance().removeActivity(this);
		DemoApplication.getInstance().setHandlerMine(handlerMine);
		shown();
	}

	/**
	 * Back from a login screen opened on the login page: the group was paused then and missed the tab
	 * broadcast, so the page for the new login is loaded here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (DemoApplication.MINE_URL.indexOf(Properties.WEB_MIME_URL) != -1 && Properties.getSession() != null) {
			webview.loadUrl(minePage());
		}
	}

	private void shown() {
		DemoApplication.getInstance().setMenuIndex(new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 5 });
	}

	private String minePage() {
		if (Properties.getSession() == null) {
			return Properties.WEB_MIME_URL;
		}
		return "Supplier".equals(Properties.getUserType()) ? Properties.WEB_MIME_SJ_URL : Properties.WEB_MIME_MJ_URL;
	}

	/**
	 * Back walks the web history below the tab's own page; other keys, and Back there, are left to
	 * the group (Back twice exits) instead of finishing the tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && DemoApplication.getInstance().isInMinePage() && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}
}

package com.ralralix.chatuidemo.activity.hxchat;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralralix.applib.controller.HXSDKHelper;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.BottomNavBar;
import com.ralralix.origin.activity.modify.base_activity.ModifyBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 消息 tab (index 3 of MainActivityGroup): the chat history (tab 0) or the contacts (tab 1), and the
 * unread count. New chat events refresh the history while the screen is in front.
 */
@EActivity(R.layout.hxchat_main)
public class MainActivity extends ModifyBaseActivity {

	@AfterViews
	void load() {
		// Without a chat sign-in there is nothing to show: the group catches this and opens the
		// mine tab to log in again.
		if (!HXSDKHelper.getInstance().isLogined()) {
			throw new IllegalStateException("not signed in to the chat service");
		}
		new BottomNavBar(this);
		DemoApplication.getInstance().setMenuIndex(new Integer[] { DemoApplication.getInstance().getMenuIndex()[1], 4 });
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		chatHistoryFragment = new ChatAllHistoryFragment();
		contactListFragment = new ContactlistFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.chat_fragment_container, chatHistoryFragment)
				.add(R.id.chat_fragment_container, contactListFragment)
				.hide(contactListFragment).commit();
		currentTabIndex = 0;
	}

	@Click(R.id.chat_tab_history)
	void showHistory() {
		getSupportFragmentManager().beginTransaction().hide(contactListFragment).show(chatHistoryFragment).commit();
		currentTabIndex = 0;
		chatHistoryFragment.refresh();
	}

	@Click(R.id.chat_tab_contacts)
	void showContacts() {
		getSupportFragmentManager().beginTransaction().hide(chatHistoryFragment).show(contactListFragment).commit();
		currentTabIndex = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		updateUnreadLabel();
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUnreadLabel();
			}
		});
	}

	/**
	 * 未读消息数，没有时隐藏
	 */
	private void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Back is the group's (press twice to exit).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}

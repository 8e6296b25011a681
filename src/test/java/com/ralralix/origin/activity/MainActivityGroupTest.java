/*
 * Exercises the tab group activity and the update check. Tabs.open starts the group, with or
 * without an intent, and Tabs.tap presses a bottom button. Tabs.shown returns the tab activity on
 * screen. The tests cover each tab's page, reuse and rebuilding of tab screens and the offline
 * warning. They also cover push extras that pick a tab or open a demand chat, and the two-press
 * Back exit. The update test offers a newer version and downloads it. Tests needing an account
 * call TestLogin.as first, and the update test restores the app version in finally.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.chatuidemo.activity.hxchat.ChatActivity;
import com.ralralix.chatuidemo.activity.hxchat.MainActivity;
import com.ralralix.chatuidemo.standin.StandIn;
import com.ralralix.origin.utils.Properties;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab group, its bottom bar (offline too), push links and the double-Back exit; the update check. */
public class MainActivityGroupTest extends AppTest {

	@Test
	public void startsOnHomeAndTheBottomBarSwitchesTabs() {
		TestLogin.as(TestLogin.BUYER);
		MainActivityGroup group = Tabs.open(null);
		Object home = Tabs.shown(group);
		assertTrue(home instanceof RalraLixHomeActivity);
		// Tabs.page reads the address the tab's page loaded; each web tab is checked against its
		// URL in Properties.
		assertEquals(Properties.WEB_HOME_URL, Tabs.page((RalraLixHomeActivity) home));

		Tabs.tap(group, R.id.tabCate2Bt);
		assertTrue(Tabs.shown(group) instanceof RalraLixCateActivity);
		Tabs.tap(group, R.id.tabPurch3Bt);
		RalraLixPurchActivity purch = (RalraLixPurchActivity) Tabs.shown(group);
		assertEquals(Properties.WEB_FOUNDING_URL, Tabs.page(purch));
		Tabs.tap(group, R.id.tabInfo4Bt);
		assertTrue(Tabs.shown(group) instanceof MainActivity);
		Tabs.tap(group, R.id.tabMine5Bt);
		RalraLixMineActivity mine = (RalraLixMineActivity) Tabs.shown(group);
		assertEquals(Properties.WEB_MIME_MJ_URL, Tabs.page(mine));

		// a tab shown before comes back as it was; choosing the tab on show builds it anew
		Tabs.tap(group, R.id.tabFirst1Bt);
		// Going back to a tab shown before returns the same instance, but tapping the tab already
		// on show replaces it with a new one.
		assertSame(home, Tabs.shown(group));
		Tabs.tap(group, R.id.tabPurch3Bt);
		assertSame(purch, Tabs.shown(group));
		Tabs.tap(group, R.id.tabPurch3Bt);
		assertTrue(Tabs.shown(group) instanceof RalraLixPurchActivity);
		assertFalse(purch == Tabs.shown(group));
		// the child it replaces is destroyed; the tabs stay open while the group switches (ActivityManage finishes
		// only screens opened in a tab)
		assertTrue(purch.isDestroyed());
		assertFalse(mine.isFinishing() || Tabs.shown(group).isFinishing());

		// offline the switch still happens, with a warning
		shadowOf((ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Tabs.tap(group, R.id.tabFirst1Bt);
		assertEquals("温馨提示，当前网络不可用!", ShadowToast.getTextOfLatestToast());
		assertSame(home, Tabs.shown(group));
	}

	@Test
	public void aPushLinkOpensItsTab() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("from", "purchase");
		MainActivityGroup group = Tabs.open(push);
		// Idling 100 ms of virtual time lets the group's delayed handling of the push extra run
		// before the shown tab is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Tabs.shown(group) instanceof RalraLixPurchActivity);
	}

	@Test
	public void theMyPurchasePushLinkOpensTheDemandChat() {
		TestLogin.as(TestLogin.BUYER);
		// without demandInfo nothing opens
		Tabs.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("from", "mypurchase"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String[] demand = { TestLogin.SUPPLIER, "1", "要头层牛皮", "1.jpg", "求购牛皮" };
		Tabs.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("from", "mypurchase")
				.putExtra("demandInfo", demand));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent chat = Screens.waitForStart(ChatActivity.class);
		// The chat's user id is the supplier's account behind a fixed prefix, and the demand array
		// must arrive unchanged.
		assertEquals("pgg" + TestLogin.SUPPLIER, chat.getStringExtra("userId"));
		assertArrayEquals(demand, chat.getStringArrayExtra("demandInfo"));
	}

	@Test
	public void backTwiceExits() {
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabMine5Bt);
		// the key goes to the view with focus, here in the tab's screen (as after a touch)
		View focused = Tabs.shown(group).findViewById(R.id.tabMine5Bt);
		// The key event goes to the focused view; making the button focusable in touch mode lets
		// requestFocus succeed outside touch.
		focused.setFocusableInTouchMode(true);
		focused.requestFocus();
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出皮革购", ShadowToast.getTextOfLatestToast());
		// The first press only shows the exit prompt; the second press finishes the group.
		assertFalse(group.isFinishing());
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(group.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// Setting the version to 9.9 makes the startup check find a newer one; the finally block
		// puts back 1.0 so later tests see no offer.
		StandIn.setAppVersion("9.9");
		try {
			MainActivityGroup group = Tabs.open(null);
			waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("将更新到 9.9 , 是否下载", shadowOf(offer).getMessage());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs the work the positive button posted, which starts the download and shows
			// the progress dialog read next.
			shadowOf(Looper.getMainLooper()).idle();
			// the bar counts the bytes written to the SD card (the failed signature check then deletes the file)
			ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitUntil("the download", () -> !download.isShowing());
			// The expected size is the package file's length, so when the dialog closes both max
			// and progress must equal that byte count.
			long size = new File(group.getPackageCodePath()).length();
			assertEquals(size, download.getMax());
			assertEquals(size, download.getProgress());
		} finally {
			StandIn.setAppVersion("1.0");
		}
	}
}

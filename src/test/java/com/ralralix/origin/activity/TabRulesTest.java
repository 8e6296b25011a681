package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.Properties;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the tabs rest on: their page roots, the page names of native screens, the trade hall's sub-tab. */
public class TabRulesTest extends AppTest {

	@Test
	public void eachTabKnowsItsOwnPageFromAPageBelowIt() {
		DemoApplication app = DemoApplication.getInstance();
		MainActivityGroup group = Tabs.open(null);
		Activity home = Tabs.shown(group);
		loaded(home, null);
		assertEquals(Properties.WEB_HOME_URL, DemoApplication.WoGuang_URL);
		assertFalse(app.isInWoGuangPage());
		loaded(home, Properties.LOAD_HEAD_URI + "1_home_search_goods.html");
		assertTrue(app.isInWoGuangPage());
		// below the home page Back goes back a page (the history holds the home page) instead of asking to exit
		shadowOf(web(home)).setCanGoBack(true);
		View focused = home.findViewById(R.id.tabFirst1Bt);
		focused.setFocusableInTouchMode(true);
		focused.requestFocus();
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web(home)).getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());

		Tabs.tap(group, R.id.tabPurch3Bt);
		Activity purch = Tabs.shown(group);
		loaded(purch, Properties.LOAD_HEAD_URI + "3_found_stock.html");
		assertTrue(app.isInFoundingPage());
		loaded(purch, Properties.WEB_FOUNDING_URL);
		assertFalse(app.isInFoundingPage());

		Tabs.tap(group, R.id.tabMine5Bt);
		loaded(Tabs.shown(group), null);
		assertEquals(Properties.WEB_MIME_URL, DemoApplication.MINE_URL);
		assertFalse(app.isInMinePage());
	}

	@Test
	public void theTradeHallPageChoosesTheSubTab() {
		MainActivityGroup group = Tabs.open(null);
		Activity home = Tabs.shown(group);
		Tabs.tap(group, R.id.tabPurch3Bt);
		RalraLixPurchActivity purch = (RalraLixPurchActivity) Tabs.shown(group);
		Tabs.tap(group, R.id.tabFirst1Bt);

		// from the home page: the trade hall comes back on the sub-tab the link names
		bridge(home).o2oopen("3_found_xp.html", "index=2");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(purch, Tabs.shown(group));
		assertEquals(2, ((ViewPager) purch.findViewById(R.id.purchPager)).getCurrentItem());

		// from the trade hall's own page the tab is built anew, and the new one shows the sub-tab
		bridge(purch).o2oopen("3_found_xp.html", null);
		shadowOf(Looper.getMainLooper()).idle();
		Activity rebuilt = Tabs.shown(group);
		assertFalse(rebuilt == purch);
		assertEquals(1, ((ViewPager) rebuilt.findViewById(R.id.purchPager)).getCurrentItem());
	}

	private static WebView web(Activity tab) {
		return (WebView) tab.findViewById(R.id.ralraLix_mine_webview);
	}

	/** The tab's WebView loads url (null: the page it was given) and reports it finished, as a device's would. */
	private static void loaded(Activity tab, String url) {
		if (url != null) {
			web(tab).loadUrl(url);
		}
		shadowOf(web(tab)).getWebViewClient().onPageFinished(web(tab), shadowOf(web(tab)).getLastLoadedUrl());
	}

	private static JavascriptInterfaceFunction bridge(Activity tab) {
		return (JavascriptInterfaceFunction) shadowOf(web(tab)).getJavascriptInterface("androidNative");
	}
}

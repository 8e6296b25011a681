/*
 * Starts the main tab group and follows two entries into other screens: the home tab's top-left
 * menu to special offers and then on to a goods detail, and a cate tab ad to the login screen. It
 * then calls AdvertiseClickHelper directly with the link strings an ad can carry. The checks are
 * that a shop link, a goods link and an activity page link each start the right screen with the
 * right extras. Screens.started reads back the intent that was launched.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.MineTools.later;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.Tabs;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_SpecialZoonActivity_;
import com.ralralix.origin.activity.modify.A_9_other_activityActivity;
import com.ralralix.origin.domain.AdvertiseClickHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Special offers from the home tab's menu, an ad of the cate tab. */
public class HomeAndCateEntriesTest extends AppTest {

	@Test
	public void theHomeMenuOpensSpecialOffers() throws Exception {
		// Tabs.open(null) builds the tab group, and shown returns the activity of the tab on
		// screen.
		Activity home = Tabs.shown(Tabs.open(null));
		home.findViewById(R.id.top_left).performClick();
		// The menu is the application's latest popup window, and its content view is the adapter
		// view of entries.
		AdapterView<?> menu = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Entry 0 of the menu is special offers.
		menu.performItemClick(null, 0, 0);
		Intent offers = Screens.started(null);
		assertEquals(C3_SpecialZoonActivity_.class.getName(), offers.getComponent().getClassName());

		C3_SpecialZoonActivity_ zone = open(C3_SpecialZoonActivity_.class, offers);
		later();
		ListView list = (ListView) zone.findViewById(R.id.listview);
		waitUntil("the offers", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The row's "second" view is the one that opens the goods.
		rows.getView(0, null, list).findViewById(R.id.second).performClick();
		Intent goods = shadowOf(zone).getNextStartedActivity();
		assertEquals(C_GoodsDetailActivity_.class.getName(), goods.getComponent().getClassName());
		// per_data is parsed as JSON so that only the fdProdId field is compared.
		assertEquals("1001", new org.json.JSONObject(goods.getStringExtra("per_data")).getString("fdProdId"));
	}

	@Test
	public void cateAdsOpenTheirLinks() {
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabCate2Bt);
		Activity cate = Tabs.shown(group);
		// The gallery view and its adapter may both be missing at first, so both are checked.
		waitUntil("the cate ads", () -> cate.findViewById(R.id.image_wall_gallery) != null
				&& ((AdapterView<?>) cate.findViewById(R.id.image_wall_gallery)).getAdapter() != null);
		AdapterView<?> gallery = (AdapterView<?>) cate.findViewById(R.id.image_wall_gallery);
		gallery.performItemClick(null, 0, 0);
		Intent login = Screens.started(null);
		assertEquals(C_Login.class.getName(), login.getComponent().getClassName());
		// The first cate ad starts the login screen with this phone number in PHONE_NUM.
		assertEquals("13000000000", login.getStringExtra("PHONE_NUM"));

		// the other links an ad can carry (the home banners' ads): a shop, a goods
		AdvertiseClickHelper ads = new AdvertiseClickHelper(cate, C_BaseActivity.js);
		// The id in the query becomes the shop screen's SHOP_ID.
		ads.onAdClickEvent("7_shopsgoods_spzl.html?id=1", "1");
		Intent shop = Screens.started(null);
		assertEquals(C_E_Shop_moreActivity_.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("SHOP_ID"));
		// The id in the goods link becomes fdProdId in the per_data JSON.
		ads.onAdClickEvent("7_shopsgoods_spxq.html?id=2001", "2");
		assertEquals("{\"fdProdId\":\"2001\"}", Screens.started(null).getStringExtra("per_data"));

		// an activity page gets the user and the device it asks for
		TestLogin.as(TestLogin.BUYER);
		// The device id is set on the shadowed TelephonyManager and later replaces {IMEI} in the
		// link.
		shadowOf(cate.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// {currentUser} is replaced by the buyer's login and {IMEI} by the device id, and the
		// result goes to the activity page in its "path" extra.
		ads.onAdClickEvent("http://m.demandshop.example/o2oactivity/lottery.html?user={currentUser}&device={IMEI}", "1");
		assertEquals("http://m.demandshop.example/o2oactivity/lottery.html?user=13800000001&device=860000000000001",
				Screens.started(A_9_other_activityActivity.class).getStringExtra("path"));
	}
}

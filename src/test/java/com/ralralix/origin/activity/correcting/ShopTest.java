/*
 * Tests the shop page and a shop's hot-goods list by starting each one directly with SHOP_ID and
 * the related extras, then waiting for the background loads to fill the views. Each tap is checked
 * through the intent it records: a call, the photo viewer with its position and image array, a
 * goods detail whose per_data holds fdProdId, the login screen, or the share popup. shop() waits
 * for the loaded shop name so that later reads do not run ahead of the load. tapItem gives
 * performItemClick a row view built by the adapter and the adapter's item id, as a user's tap
 * would.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.MineTools.later;
import static com.ralralix.origin.activity.correcting.MineTools.next;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static com.ralralix.origin.activity.correcting.MineTools.text;
import static com.ralralix.origin.activity.correcting.MineTools.waitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;

import org.json.JSONObject;
import org.junit.Test;

/** Shop page, a shop's hot goods. */
public class ShopTest extends AppTest {

	/** The shop page as an ad, a QR code or the goods page opens it. */
	static C_E_Shop_moreActivity_ shop(String id) {
		// SHOP_NAME is empty, so the shown name can only come from the load. Each caller passes
		// shop 1, whose loaded name is "示例皮革行".
		C_E_Shop_moreActivity_ shop = open(C_E_Shop_moreActivity_.class, new Intent().putExtra("SHOP_ID", id).putExtra("SHOP_NAME", ""));
		waitText(shop, R.id.tv_shop_name, "示例皮革行");
		return shop;
	}

	private static void tapItem(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Builds the view at that position from the adapter and passes the adapter's own item id,
		// so the click listener gets the same arguments as from a real tap.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	@Test
	public void showsTheShopItsPhotosAndGoods() throws Exception {
		C_E_Shop_moreActivity_ shop = shop("1");
		assertEquals("头层牛皮、小羊皮、超纤革", text(shop, R.id.tv_main_desc));
		assertEquals("一楼A101", text(shop, R.id.tv_business_number));
		assertEquals("店主：陈老板", text(shop, R.id.tv_owner));
		assertEquals("手机：13900000001", text(shop, R.id.tv_mobile_phone));
		assertEquals("电话：020-10000001", text(shop, R.id.tv_phone));
		// Each of these views is the only child of its parent, so its label prefix ("店主：" and so
		// on) must be part of its own text.
		for (int id : new int[] { R.id.tv_owner, R.id.tv_mobile_phone, R.id.tv_phone }) // no second label beside them
			assertEquals(1, ((ViewGroup) shop.findViewById(id).getParent()).getChildCount());

		shop.findViewById(R.id.callPhonePr).performClick();
		Intent call = next(shop);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the shop's mobile number, not its fixed line.
		assertEquals("tel:13900000001", call.getDataString());

		tapItem((AdapterView<?>) shop.findViewById(R.id.gridview), 1);
		Intent photos = next(shop);
		assertEquals(C_SpaceImageDetailActivity.class.getName(), photos.getComponent().getClassName());
		// Tapping photo 1 passes index 1 together with both photo addresses, so the viewer can
		// open on the second one.
		assertEquals(1, photos.getIntExtra("position", -1));
		assertArrayEquals(new String[] { "https://api.shop.example/seed/shop1-photo1.png", "https://api.shop.example/seed/shop1-photo2.png" },
				photos.getStringArrayExtra("showingImagesURI"));
		// Starts the viewer with exactly that intent and checks its banner title.
		assertEquals("店铺照片详情", text(open(C_SpaceImageDetailActivity.class, photos), R.id.topbanner_showtext));

		// The shop's goods grid fills by a separate load after the name has shown, so it needs its
		// own wait.
		waitUntil("the shop's goods", () -> shop.goodGridView.getAdapter() != null && shop.goodGridView.getAdapter().getCount() > 0);
		tapItem(shop.goodGridView, 0);
		Intent goods = next(shop);
		assertEquals(C_GoodsDetailActivity_.class.getName(), goods.getComponent().getClassName());
		// Shop 1's goods have ids starting with 100; the search tests open 1001 and 1002 from
		// them.
		assertTrue(new JSONObject(goods.getStringExtra("per_data")).getString("fdProdId").startsWith("100"));
	}

	@Test
	public void loggedOutTheShopsInquiryAsksForLoginAndShareIsOffered() {
		C_E_Shop_moreActivity_ shop = shop("1");
		// No TestLogin.as runs in this test, and the inquiry button opens the login screen with
		// the shop's mobile number in PHONE_NUM.
		shop.findViewById(R.id.inquiryPricePr).performClick();
		Intent login = next(shop);
		assertEquals(C_Login.class.getName(), login.getComponent().getClassName());
		assertEquals("13900000001", login.getStringExtra("PHONE_NUM"));

		shop.findViewById(R.id.rl_share).performClick();
		Intent share = next(shop);
		assertEquals(C_SelectSharePopupWindow.class.getName(), share.getComponent().getClassName());
		// The share popup gets the shop's name and a page address built from the shop id.
		assertEquals("示例皮革行", share.getStringExtra("share_content"));
		assertEquals("http://m.demandshop.example/dianpu.html?id=1", share.getStringExtra("share_url"));
	}

	@Test
	public void hotGoodsOfAShopOpenTheGoods() throws Exception {
		C_HotSellingGoodsActivity hot = open(C_HotSellingGoodsActivity.class,
				new Intent().putExtra("SHOP_ID", "2").putExtra("PHONE_NUM", "13900000002"));
		later();
		AdapterView<?> list = (AdapterView<?>) hot.findViewById(R.id.listview);
		// At least two rows are needed, because the tap below uses position 1.
		waitUntil("the hot goods", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		tapItem(list, 1);
		Intent goods = next(hot);
		assertEquals(C_GoodsDetailActivity_.class.getName(), goods.getComponent().getClassName());
		// Shop 2's goods have ids starting with 200.
		assertTrue(new JSONObject(goods.getStringExtra("per_data")).getString("fdProdId").startsWith("200"));

		// callPhone is called with a null view; it takes the number from the PHONE_NUM extra.
		hot.callPhone(null);
		assertEquals("tel:13900000002", next(hot).getDataString());
	}

	@Test
	public void aShopWithoutHotGoodsIsPulledToRefresh() {
		C_HotSellingGoodsActivity hot = open(C_HotSellingGoodsActivity.class,
				new Intent().putExtra("SHOP_ID", "99").putExtra("PHONE_NUM", "13900000002"));
		later();
		// Shop 99 has no hot goods, so the empty tip shows.
		waitUntil("the empty tip", () -> hot.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);
		hot.onReflash();
		later();
		// measure stands in for the next layout pass after the refresh; the screen must still be
		// open after both.
		hot.findViewById(R.id.listview).measure(0, 0); // the next layout pass
		assertTrue(!hot.isFinishing());
	}
}

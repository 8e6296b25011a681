/*
 * Opens goods detail screens from the goods intent and checks what they show and what they launch:
 * the shop entrance, the logged-out favourite and sample buttons, the banner's image viewer and
 * the share chooser. detail is reused by the other test classes, and it waits for the shop name
 * because that block comes with a later answer. Each launch is read back with next as the intent
 * the screen started, and only the image viewer is then opened.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.MineTools.goods;
import static com.ralralix.origin.activity.correcting.MineTools.next;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static com.ralralix.origin.activity.correcting.MineTools.text;
import static com.ralralix.origin.activity.correcting.MineTools.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Goods detail, its inquiry's login gate, the image viewer, share. */
public class GoodsDetailTest extends AppTest {

	/**
	 * Package-private and static so that FavouritesTest and FreeSampleTest can open a detail the
	 * same way.
	 */
	static C_GoodsDetailActivity_ detail(String fdProdId) {
		C_GoodsDetailActivity_ detail = open(C_GoodsDetailActivity_.class, goods(fdProdId));
		// the shop block comes with the second answer (Store.Detail)
		waitText(detail, R.id.shop_name, "示例皮革行");
		return detail;
	}

	@Test
	public void showsTheGoodsAndItsShop() {
		C_GoodsDetailActivity_ detail = detail("1001");
		assertEquals("头层黄牛皮 1.2mm", text(detail, R.id.product_title));
		assertEquals("¥38.00/平方英尺", text(detail, R.id.goods_price));
		// More than seven views in skuContainer show that the goods' attributes were laid out.
		assertTrue(detail.skuContainer.getChildCount() > 7);

		detail.findViewById(R.id.entrance_shop).performClick();
		Intent shop = next(detail);
		assertEquals(C_E_Shop_moreActivity_.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("SHOP_ID"));
		assertEquals("示例皮革行", shop.getStringExtra("SHOP_NAME"));
	}

	@Test
	public void loggedOutTheFavouriteAndSampleAskForLogin() {
		C_GoodsDetailActivity_ detail = detail("1001");
		detail.findViewById(R.id.rl_collecting).performClick();
		assertEquals("请登录后再收藏！", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.freeTakeSample).performClick();
		Intent login = next(detail);
		assertEquals(C_Login.class.getName(), login.getComponent().getClassName());
		// Logged out, the sample button starts the login screen with "finish" in its PHONE_NUM
		// extra.
		assertEquals("finish", login.getStringExtra("PHONE_NUM"));
	}

	@Test
	public void bannerOpensTheImageViewer() {
		C_GoodsDetailActivity_ detail = detail("1001");
		ViewPager banner = (ViewPager) detail.findViewById(R.id.myPager);
		banner.getChildAt(0).performClick();
		Intent viewer = next(detail);
		assertEquals(C_SpaceImageDetailActivity.class.getName(), viewer.getComponent().getClassName());

		C_SpaceImageDetailActivity images = open(C_SpaceImageDetailActivity.class, viewer);
		// The indicator is position + 1 over two images; with first = 0 it reads "1/2", and after
		// moving one page it reads "2/2", since 2 - 0 = 2.
		int first = viewer.getIntExtra("position", -1);
		assertEquals((first + 1) + "/2", text(images, R.id.indicator));
		ViewPager pager = (ViewPager) images.findViewById(R.id.view_pager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals((2 - first) + "/2", text(images, R.id.indicator));
	}

	@Test
	public void shareOpensTheChooserWithTheGoods() {
		C_GoodsDetailActivity_ detail = detail("1001");
		detail.findViewById(R.id.rl_share).performClick();
		Intent share = next(detail);
		assertEquals(C_SelectSharePopupWindow.class.getName(), share.getComponent().getClassName());
		assertEquals("头层黄牛皮 1.2mm", share.getStringExtra("share_content"));
		// The share link is built from the goods id 1001.
		assertEquals("http://m.demandshop.example/shangpin.html?id=1001", share.getStringExtra("share_url"));
		assertEquals("https://api.shop.example/seed/p1001-1.png", share.getStringExtra("share_icon"));
	}
}

/*
 * Saves a goods and a shop as a buyer through the favourite toggle on their detail screens, then
 * checks that the favourites screen lists each one and opens it, and finally toggles both off
 * again. list scans the pager's pages for the ListView whose wrapped adapter has a given class.
 * rows waits until that adapter holds an exact count, and toggle taps the favourite button, then
 * waits for its label and checks the toast. The second test reloads the shops page for a login and
 * scrolls the list before the next frame.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.GoodsDetailTest.detail;
import static com.ralralix.origin.activity.correcting.MineTools.later;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static com.ralralix.origin.activity.correcting.MineTools.waitText;
import static com.ralralix.origin.activity.correcting.ShopTest.shop;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting.FragmentShops;
import com.ralralix.origin.adapter.MyCollectingShopsAdapter;
import com.ralralix.origin.adapter.SearchResultAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My favourites, reached from the mine page, and the favourite toggles of goods and shops. */
public class FavouritesTest extends AppTest {

	/** The list of the pager's page that shows this kind of row. */
	private static ListView list(ViewGroup pager, Class<?> adapter) {
		// A one-element array lets the lambda record the list it found, since a lambda cannot
		// assign a local variable.
		ListView[] found = new ListView[1];
		waitUntil(adapter.getSimpleName(), () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
				// The lists wrap their adapters in a HeaderViewListAdapter, so pages are told
				// apart by the wrapped adapter's class; the loop goes on past a match, so the last
				// matching page wins.
				if (l.getAdapter() != null && adapter.isInstance(((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter())) {
					found[0] = l;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static ListAdapter rows(ListView list, int count) {
		// The count must be equal, not just reached, so a list with extra rows keeps the wait
		// going.
		waitUntil(count + " favourites", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void toggle(Activity screen, String state, String toast) {
		screen.findViewById(R.id.rl_collecting).performClick();
		// The label changes asynchronously, so it is waited for before the toast is checked.
		waitText(screen, R.id.tv_collecting, state);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedGoodsAndShopsAreListedAndOpen() {
		TestLogin.as(TestLogin.BUYER);
		C_GoodsDetailActivity_ goods = detail("1001");
		toggle(goods, "已收藏", "收藏成功！");
		C_E_Shop_moreActivity_ shop = shop("1");
		toggle(shop, "已收藏", "收藏成功！");

		Intent mine = MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_wdsc_doods.html");
		// The buyer's favourites link on the mine page leads to C_My1Collecting.
		assertEquals(C_My1Collecting.class.getName(), mine.getComponent().getClassName());
		C_My1Collecting favourites = open(C_My1Collecting.class, mine);
		later();
		ViewGroup pager = (ViewGroup) favourites.findViewById(R.id.collectingPager);
		ListView goodsList = list(pager, SearchResultAdapter.class);
		ListView shopsList = list(pager, MyCollectingShopsAdapter.class);

		// List position 1 is row 0 of the wrapped adapter, because one header comes before it.
		View row = rows(goodsList, 1).getView(0, null, goodsList);
		assertEquals("头层黄牛皮 1.2mm", ((TextView) row.findViewById(R.id.goods_desc)).getText().toString());
		goodsList.performItemClick(row, 1, 0);
		Intent opened = shadowOf(favourites).getNextStartedActivity();
		assertEquals(C_GoodsDetailActivity_.class.getName(), opened.getComponent().getClassName());
		// The goods detail gets its product id as JSON in the per_data extra.
		assertEquals("{\"fdProdId\":\"1001\"}", opened.getStringExtra("per_data"));

		// The shops tab is opened before its list's rows are used.
		favourites.findViewById(R.id.tab_shops).performClick();
		// A shop row opens through its "one" view rather than through an item click on the list.
		rows(shopsList, 1).getView(0, null, shopsList).findViewById(R.id.one).performClick();
		opened = shadowOf(favourites).getNextStartedActivity();
		assertEquals(C_E_Shop_moreActivity_.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("SHOP_ID"));

		// tapped again, both are taken off the favourites
		goods = detail("1001");
		// The detail reloads the saved state, and it is waited for before toggling, so the tap
		// removes the favourite.
		waitText(goods, R.id.tv_collecting, "已收藏");
		toggle(goods, "收藏", "您取消了收藏！");
		shop = shop("1");
		waitText(shop, R.id.tv_collecting, "已收藏");
		toggle(shop, "收藏", "您取消了收藏！");
	}

	@Test
	public void theSavedShopsReloadedForALoginCanBeScrolledAtOnce() {
		TestLogin.as(TestLogin.BUYER);
		toggle(shop("1"), "已收藏", "收藏成功！");
		// The path extra is the shops page's link, passed straight in rather than followed from
		// the mine page.
		C_My1Collecting favourites = open(C_My1Collecting.class, new Intent().putExtra("path", "4_my_cgd_wdsc_shops.html"));
		later();
		ListView shopsList = list((ViewGroup) favourites.findViewById(R.id.collectingPager), MyCollectingShopsAdapter.class);
		rows(shopsList, 1);

		// reLogin makes the shops page load its data again.
		Screens.page(favourites, FragmentShops.class).reLogin();
		// scrolled before the next frame: the list syncs with its adapter as it scrolls
		Screens.drag(shopsList);
		later();
		// Still one row after the reload and the scroll.
		rows(shopsList, 1);

		C_E_Shop_moreActivity_ shop = shop("1");
		waitText(shop, R.id.tv_collecting, "已收藏");
		toggle(shop, "收藏", "您取消了收藏！");
	}
}

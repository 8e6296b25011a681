/*
 * Tests the goods and shops search screen, opened with the extras its callers put in the intent
 * (fromWhich, category, searchValue) or, in the last test, from the home tab's header. Keyword
 * chips and results arrive from background requests, so the helpers wait on the chip count and on
 * the wrapped adapter's row count after later() has let the delayed work run. Each result row
 * holds two items; tapping the first item's R.id.one records an intent, which is checked by its
 * component class and extras. Search history is kept under HISTROY_WORDS in shared preferences,
 * with the word and the search type joined by a comma, and it shows while the field is empty.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.MineTools.later;
import static com.ralralix.origin.activity.correcting.MineTools.next;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static com.ralralix.origin.activity.correcting.MineTools.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Search of goods and shops: keywords, results, history. */
public class SearchTest extends AppTest {

	/** The search screen as the home page's search bar opens it. */
	private static C_Searching_GoodsActivity fromHomeBar() {
		// Only fromWhich is set, so the screen starts on goods with an empty field and loads its
		// keyword chips.
		return open(C_Searching_GoodsActivity.class, new Intent().putExtra("fromWhich", "商品SearchBar"));
	}

	/**
	 * Waits for an exact chip count: 3 for the goods search and 2 after switching to shops, in
	 * these tests.
	 */
	private static ViewGroup keywords(C_Searching_GoodsActivity search, int count) {
		ViewGroup chips = (ViewGroup) search.findViewById(R.id.horizantalFallLayout);
		waitUntil("the keywords", () -> chips.getChildCount() == count);
		return chips;
	}

	/** Types a word into the search field and taps the search button. */
	private static void searchFor(C_Searching_GoodsActivity search, String word) {
		((EditText) search.findViewById(R.id.search_key)).setText(word);
		search.findViewById(R.id.search_bt).performClick();
	}

	/**
	 * Sends a down and then an up event through dispatchTouchEvent, so the view's touch handling
	 * runs as it would for a finger, not only its click listener.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The result rows once the search's answer is in (two results to a row). */
	private static ListAdapter results(C_Searching_GoodsActivity search, int rows) {
		// later() lets the 500 ms delayed work run first. The list has a header and footer, so its
		// adapter is a HeaderViewListAdapter, and it stays null until results arrive.
		later();
		ListView list = (ListView) search.findViewById(R.id.listview);
		// The count is of rows, not goods: one row holds one or two results.
		waitUntil(rows + " result rows", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String goodsOf(Intent detail) throws Exception {
		// Fails first if the tap opened some other screen, then reads fdProdId from the per_data
		// JSON.
		assertEquals(C_GoodsDetailActivity_.class.getName(), detail.getComponent().getClassName());
		return new JSONObject(detail.getStringExtra("per_data")).getString("fdProdId");
	}

	@Test
	public void aKeywordFindsGoodsAndIsKeptInTheHistory() throws Exception {
		C_Searching_GoodsActivity search = fromHomeBar();
		// The goods search shows three keyword chips, and the first one is "牛皮".
		ViewGroup chips = keywords(search, 3);
		assertEquals("牛皮", ((TextView) chips.getChildAt(0)).getText().toString());

		// Tapping a chip writes its word into the field and searches at once, with no tap on the
		// search button.
		touch(chips.getChildAt(0));
		assertEquals("牛皮", text(search, R.id.search_key));
		ListAdapter rows = results(search, 1);
		rows.getView(0, null, null).findViewById(R.id.one).performClick();
		assertEquals("1001", goodsOf(next(search)));
		Context app = RuntimeEnvironment.getApplication();
		// The search is stored as a one-entry JSON array holding the word and the type "商品" joined
		// by a comma.
		assertEquals("[\"牛皮,商品\"]", app.getSharedPreferences("HISTROY_WORDS", 0).getString("HISTROY_WORDS", null));

		// an emptied field shows the history; its last row clears it
		((EditText) search.findViewById(R.id.search_key)).setText("");
		ListView history = (ListView) search.findViewById(R.id.historyList);
		// One history entry plus the clear row, which sits at position 1.
		assertEquals(2, history.getAdapter().getCount());
		history.performItemClick(null, 1, 1);
		// Clearing removes the key, so getString falls back to its null default.
		assertNull(app.getSharedPreferences("HISTROY_WORDS", 0).getString("HISTROY_WORDS", null));
	}

	@Test
	public void aCategoryTileSearchesAtOnceAndNothingFoundSaysSo() throws Exception {
		// as the cate tab's third-level tile opens it
		C_Searching_GoodsActivity search = open(C_Searching_GoodsActivity.class, new Intent()
				.putExtra("fromWhich", "商品SearchBar").putExtra("category", "1012").putExtra("searchValue", ""));
		// A category extra starts a search at once, even with an empty searchValue, and finds one
		// row.
		ListAdapter rows = results(search, 1);
		rows.getView(0, null, null).findViewById(R.id.one).performClick();
		assertEquals("1002", goodsOf(next(search)));
		// The empty tip stays hidden while there are results.
		assertEquals(View.GONE, search.findViewById(R.id.no_data_tip).getVisibility());

		searchFor(search, "没有这种货");
		later();
		waitUntil("the empty tip", () -> search.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);
	}

	@Test
	public void nothingFoundOnAFreshScreenThenAWordShowsItsGoods() {
		C_Searching_GoodsActivity search = fromHomeBar();
		keywords(search, 3);
		// Searching for an unknown word on a new screen shows the empty tip. The later search for
		// "牛皮" then makes the list visible again.
		searchFor(search, "没有这种货");
		later();
		waitUntil("the empty tip", () -> search.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);

		searchFor(search, "牛皮");
		results(search, 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aHistoryRowWithACommaSearchesItsWholeWord() {
		C_Searching_GoodsActivity search = fromHomeBar();
		keywords(search, 3);
		EditText field = (EditText) search.findViewById(R.id.search_key);
		// The word itself contains a comma, the same character that joins the word and the type in
		// the stored entry.
		searchFor(search, "牛皮,头层");
		later();
		field.setText("");
		ListView history = (ListView) search.findViewById(R.id.historyList);
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("牛皮,头层", ((TextView) row.findViewById(R.id.text)).getText().toString());
		history.performItemClick(row, 0, 0);
		// The whole "牛皮,头层" comes back, and the type stays "商品"; the comma in the word does not
		// cut it short.
		assertEquals("牛皮,头层", text(search, R.id.search_key));
		assertEquals("商品", text(search, R.id.search_choice_text));
	}

	@Test
	public void theShopsSearchOpensAShop() {
		C_Searching_GoodsActivity search = fromHomeBar();
		keywords(search, 3);
		// Opens the type popup. Item 1 of its menu switches to shops, and the chips reload to two.
		search.findViewById(R.id.search_choice).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menulist);
		menu.performItemClick(null, 1, 1);
		assertEquals("商铺", text(search, R.id.search_choice_text));
		keywords(search, 2);

		searchFor(search, "五金");
		ListAdapter rows = results(search, 1);
		rows.getView(0, null, null).findViewById(R.id.one).performClick();
		Intent shop = next(search);
		assertEquals(C_E_Shop_moreActivity_.class.getName(), shop.getComponent().getClassName());
		// A shop result carries its id as the SHOP_ID string extra and not as per_data.
		assertEquals("2", shop.getStringExtra("SHOP_ID"));
	}

	@Test
	public void aHistoryRowSearchesItsWordAgain() {
		C_Searching_GoodsActivity search = open(C_Searching_GoodsActivity.class, new Intent().putExtra("fromWhich", "商品SearchBar"));
		waitUntil("the keywords", () -> ((ViewGroup) search.findViewById(R.id.horizantalFallLayout)).getChildCount() > 0);
		EditText field = (EditText) search.findViewById(R.id.search_key);
		searchFor(search, "羊皮");
		// No later() runs before the field is emptied, and the history's first row is still the
		// word just searched.
		field.setText("");
		ListView history = (ListView) search.findViewById(R.id.historyList);
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("羊皮", text(search, R.id.search_key));
		later();
		ListView list = (ListView) search.findViewById(R.id.listview);
		// The history row searches again; one result row for "羊皮".
		waitUntil("the result", () -> list.getAdapter() != null && MineTools.rows(list).getCount() == 1);
	}

	@Test
	public void theHomeHeaderSearchesTheTypedWord() {
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class).setup();
		// The home page is the first child of content_layout in the tab group.
		View home = ((ViewGroup) group.get().findViewById(R.id.content_layout)).getChildAt(0);
		((EditText) home.findViewById(R.id.edit_note)).setText("鸡眼");
		home.findViewById(R.id.right_button).performClick();
		group.pause().stop().destroy();
		// The header button starts the search screen from the tab group, and Screens.started takes
		// that intent; the group is destroyed before the search screen starts.
		C_Searching_GoodsActivity search = MineTools.<C_Searching_GoodsActivity>start(Screens.started(C_Searching_GoodsActivity.class)).get();
		assertEquals("鸡眼", text(search, R.id.search_key));
		ListView list = (ListView) search.findViewById(R.id.listview);
		// one row (铜质鸡眼扣), where an empty key finds all five goods
		waitUntil("the result", () -> list.getAdapter() != null && MineTools.rows(list).getCount() == 1);
	}
}

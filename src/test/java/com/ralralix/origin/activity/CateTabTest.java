/*
 * Drives the category tab inside the tab group and checks what it shows from the server's
 * categories. The cateTab helper opens the group, taps the category button and waits for a loaded
 * screen. From there the tests click second-level entries to filter the grid, click a tile to
 * start the goods search, and rebind a recycled row. Other tests let the reply arrive after the
 * screen stops or is destroyed, and recreate the screen.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.C_Searching_GoodsActivity;
import com.ralralix.origin.activity.correcting3.cate.fragment.FragmentCateItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cate tab shows the server's categories; a tile searches its category. */
public class CateTabTest extends AppTest {

	/** The cate tab once the server's categories are shown. */
	private static RalraLixCateActivity cateTab() {
		// Tabs.open with null starts the group with no extra intent; tapping the category button
		// then makes its screen the one shown.
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabCate2Bt);
		RalraLixCateActivity cate = (RalraLixCateActivity) Tabs.shown(group);
		ListView menu = cate.findViewById(R.id.cateMenu);
		// Both conditions matter: the grid exists once a category fragment is shown, and three
		// menu rows mean every category is bound, so later getChildAt calls find real views.
		waitUntil("the categories", () -> cate.findViewById(R.id.gridView) != null && menu.getChildCount() == 3);
		return cate;
	}

	@Test
	public void showsTheServersCategoriesAndATileSearchesItsCategory() {
		RalraLixCateActivity cate = cateTab();
		ListView menu = cate.findViewById(R.id.cateMenu);
		assertEquals("皮料", text(menu.getChildAt(0), R.id.text));
		GridView tiles = cate.findViewById(R.id.gridView);
		assertEquals("牛皮", text(tiles.getChildAt(0), R.id.cateTitle));

		// the second second level of 皮料, then its only tile
		ViewGroup seconds = menu.getChildAt(0).findViewById(R.id.timeline_item_bottom);
		// Clicking the first category's second second-level entry replaces the grid's data; the
		// looper is idled so that posted work runs before the count is read.
		seconds.getChildAt(1).findViewById(R.id.textSecond).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tiles.getAdapter().getCount());
		tiles.getAdapter().getView(0, null, tiles).performClick();
		// The application's shadow records activities started from any context, so the search
		// intent is read there rather than from the activity.
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(C_Searching_GoodsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("1021", search.getStringExtra("category"));
		assertEquals("超纤革", search.getStringExtra("searchValue"));
	}

	@Test
	public void aRowViewBoundAgainToAnotherCategoryShowsAndOpensItsSecondLevels() {
		RalraLixCateActivity cate = cateTab();
		ListView menu = cate.findViewById(R.id.cateMenu);

		// the row view of 皮料, as the list hands it back for 五金 when scrolling
		ListAdapter rows = menu.getAdapter();
		// Passing position 0's view as convertView for position 1 reproduces list recycling; the
		// checks prove the second-level group is rebuilt for the second category, one entry
		// instead of the first's.
		View row = rows.getView(1, rows.getView(0, null, menu), menu);
		ViewGroup seconds = row.findViewById(R.id.timeline_item_bottom);
		assertEquals(1, seconds.getChildCount());
		assertEquals("鞋扣", text(seconds.getChildAt(0), R.id.textSecond));
		seconds.getChildAt(0).findViewById(R.id.textSecond).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView tiles = cate.findViewById(R.id.gridView);
		assertEquals(2, tiles.getAdapter().getCount());
		assertEquals("鸡眼", text(tiles.getAdapter().getView(1, null, tiles), R.id.cateTitle));
	}

	@Test
	public void categoriesArrivingLateAreKeptWhileTheScreenLives() {
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class).setup();
		Tabs.tap(group.get(), R.id.tabCate2Bt);
		RalraLixCateActivity cate = (RalraLixCateActivity) Tabs.shown(group.get());
		// the user leaves the app before the categories arrive
		group.pause().saveInstanceState(new Bundle()).stop();
		ListView menu = cate.findViewById(R.id.cateMenu);
		waitUntil("the categories", () -> menu.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.page(cate, FragmentCateItem.class);

		// or closes it: the reply finds the screen gone
		ActivityController<MainActivityGroup> closed = Robolectric.buildActivity(MainActivityGroup.class).setup();
		Tabs.tap(closed.get(), R.id.tabCate2Bt);
		ListView gone = Tabs.shown(closed.get()).findViewById(R.id.cateMenu);
		// This group is destroyed before its reply lands, so the wait passes only if the reply
		// still sets the menu's adapter on the gone screen.
		closed.pause().stop().destroy();
		waitUntil("the categories", () -> gone.getAdapter() != null);
	}

	@Test
	public void aCateScreenTheSystemRecreatesShowsTheCategoriesAgain() {
		ActivityController<RalraLixCateActivity_> screen = Robolectric.buildActivity(RalraLixCateActivity_.class).setup();
		waitUntil("the categories", () -> screen.get().findViewById(R.id.gridView) != null);

		// as after a rotation: the system brings the shown category fragment back through its empty constructor
		screen.recreate();
		RalraLixCateActivity cate = screen.get();
		waitUntil("the categories again", () -> cate.findViewById(R.id.gridView) != null);
		GridView tiles = cate.findViewById(R.id.gridView);
		assertEquals("牛皮", text(tiles.getAdapter().getView(0, null, tiles), R.id.cateTitle));
		screen.pause().stop().destroy();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

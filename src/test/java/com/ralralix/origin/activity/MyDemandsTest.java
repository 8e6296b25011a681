/*
 * Opens the my-demands list from the mine page as a buyer or a supplier and checks its rows, the
 * detail intent, the reply screen and an empty list's refresh. openFromMinePage logs in and picks
 * the mine page for that role. It follows the page's list link to the screen, whose heading then
 * names the buyer's demands or the supplier's taken orders. The reply screen is built from a row's
 * per_data, and a fresh buyer with no demands gets the empty tip before refreshing.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.correcting.C_Demand_ReplyActivity;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_My1Demand;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My demands (buyer) / my taken orders (supplier) from the mine page; the reply screen. */
public class MyDemandsTest extends AppTest {

	/** The mine page's 我的需求 / 我的接单 button (androidNative.o2oopen('4_my_cgd_wdxq.html')), then the list. */
	static C_My1Demand openFromMinePage(String mobile) {
		TestLogin.as(mobile);
		// Only the buyer account gets the buyer page; any other mobile gets the supplier page, and
		// both are searched for the same list link.
		String minePage = mobile.equals(TestLogin.BUYER) ? "4_my_cgd.html" : "5_my_sfd.html";
		return MineTools.open(C_My1Demand.class, MineTools.followMineLink(minePage, "4_my_cgd_wdxq.html"));
	}

	@Test
	public void aBuyerSeesTheDemandsTheyPublished() throws Exception {
		C_My1Demand demands = openFromMinePage(TestLogin.BUYER);
		View screen = demands.getWindow().getDecorView();
		ListView list = Screens.waitForRow(screen, TradeHallTest.LEATHER);
		assertEquals("我的需求", ((TextView) demands.findViewById(R.id.topbanner_showtext)).getText().toString());
		assertTrue(Screens.titles(list).contains(TradeHallTest.METAL));
		// The buyer's list holds the leather and metal demands but not the transfer one.
		assertFalse(Screens.titles(list).contains(TradeHallTest.TRANSFER));
		String replies = ((TextView) Screens.row(list, TradeHallTest.LEATHER).findViewById(R.id.reply)).getText().toString();
		// The pattern accepts any reply count, since other tests may have added replies to this
		// demand.
		assertTrue(replies, replies.matches("回复 （\\d+）"));

		Intent detail = Screens.tap(list, TradeHallTest.LEATHER);
		assertEquals(C3_DemandDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// per_data is a JSON string; its fdDemaId identifies the tapped demand.
		assertEquals("101", new JSONObject(detail.getStringExtra("per_data")).getString("fdDemaId"));
	}

	@Test
	public void aSupplierRepliesToATakenOrder() {
		C_My1Demand taken = openFromMinePage(TestLogin.SUPPLIER);
		assertEquals("我的接单", ((TextView) taken.findViewById(R.id.topbanner_showtext)).getText().toString());
		ListView list = Screens.waitForRow(taken.getWindow().getDecorView(), TradeHallTest.LEATHER);
		// The tap's intent is used only for its per_data extra; no detail activity is built from
		// it.
		String perData = Screens.tap(list, TradeHallTest.LEATHER).getStringExtra("per_data");

		// the reply screen has no caller in the app: it is opened as its caller would, with the row's per_data
		Intent open = new Intent(taken, C_Demand_ReplyActivity.class).putExtra("per_data", perData);
		C_Demand_ReplyActivity reply = Robolectric.buildActivity(C_Demand_ReplyActivity.class, open).setup().get();
		ViewGroup replies = (ViewGroup) reply.findViewById(R.id.view_group);
		assertEquals("示例皮革行", ((TextView) replies.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
		replies.getChildAt(0).performClick();
		assertEquals("1", Screens.started(C_E_Shop_moreActivity_.class).getStringExtra("SHOP_ID"));

		// An empty submit only shows a prompt; after text is entered the submit posts and the
		// screen finishes with a success toast.
		reply.findViewById(R.id.sumbit_reply).performClick();
		assertEquals("输入回复内容!", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_desc)).setText("可以再补两百尺");
		reply.findViewById(R.id.sumbit_reply).performClick();
		waitUntil("the reply posted", reply::isFinishing);
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBuyerWithoutDemandsPullsTheEmptyListToRefresh() {
		TestLogin.as(AccountTest.newBuyer());
		C_My1Demand demands = MineTools.open(C_My1Demand.class, MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_wdxq.html"));
		MineTools.later();
		waitUntil("the empty tip", () -> demands.findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);
		// onReflash is called directly, as the pull gesture would; afterwards the list must get an
		// adapter even with no demands, and the screen must stay open.
		demands.onReflash();
		MineTools.later();
		waitUntil("the list", () -> ((ListView) demands.findViewById(R.id.listview)).getAdapter() != null);
		assertFalse(demands.isFinishing());
	}
}

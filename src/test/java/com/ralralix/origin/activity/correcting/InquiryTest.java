/*
 * Drives the buyer's and the supplier's price-inquiry screens under Robolectric. Each test logs in
 * with TestLogin, opens a list by following a link on the mine page, and then starts each further
 * screen from the intent the previous one recorded. Rows are found by the inquiry id inside each
 * row's per_data text, so the tests do not depend on row order. The supplier tests read the
 * answered and waiting tabs from the fragments the inbox holds. The reply test takes one detail
 * screen through pause, stop, restart and resume so that it loads again after the reply screen
 * finishes.
 */
package com.ralralix.origin.activity.correcting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.chatuidemo.ViewTree;
import com.ralralix.origin.activity.AccountTest;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentAnswer;
import com.ralralix.origin.activity.sliding_tab.fragment.answerOrNot_myinquiryprice.FragmentNoAnswer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A buyer's price inquiries, a supplier's inquiry inbox, replying to an inquiry. */
public class InquiryTest extends AppTest {

	/**
	 * Reads the shown text of the view with this id; a missing id gives a NullPointerException and
	 * a view that is not a TextView gives a ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows and gives the row of the seed's inquiry with this id. */
	@SuppressWarnings("unchecked")
	private static int rowOf(ListView list, String fdInquId) {
		// The rows come from a background load, and rows() is null until the list has an adapter,
		// so the loop below must not start before the wait.
		waitUntil(fdInquId, () -> MineTools.rows(list) != null && MineTools.rows(list).getCount() > 0);
		for (int i = 0; i < MineTools.rows(list).getCount(); i++) {
			// The match includes the closing quote, so looking for "202" does not find a row whose
			// per_data holds "fdInquId":"2021". It also relies on per_data having no space after
			// the colon.
			if (((Map<String, Object>) MineTools.rows(list).getItem(i)).get("per_data").toString().contains("\"fdInquId\":\"" + fdInquId + "\"")) {
				return i;
			}
		}
		throw new AssertionError("no inquiry " + fdInquId);
	}

	/**
	 * Picks the first fragment of the given class among those the inbox's support fragment manager
	 * holds. Its view exists because start() has already run the inbox to the resumed state.
	 */
	private static ListView listOf(C_My1PriceSheet_Supplier inbox, Class<? extends Fragment> tab) {
		for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/**
	 * Logs in first because the mine page depends on the user; followMineLink asserts that the
	 * supplier's page 5_my_sfd.html is the one loaded.
	 */
	private static C_My1PriceSheet_Supplier inbox(String supplier) {
		TestLogin.as(supplier);
		return MineTools.<C_My1PriceSheet_Supplier>start(MineTools.followMineLink("5_my_sfd.html", "5_my_sfd_wdsc.html")).get();
	}

	@Test
	public void aBuyerReadsHisInquiriesAndAReply() {
		TestLogin.as(TestLogin.BUYER);
		C_My1PriceSheet_Buyer sheets = MineTools.<C_My1PriceSheet_Buyer>start(MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_wdxjd.html")).get();
		ListView list = (ListView) sheets.findViewById(R.id.listview);
		// The index counts rows of the wrapped adapter; tapRow adds the pull-to-refresh header
		// count itself.
		int row = rowOf(list, "202");
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) MineTools.rows(list).getItem(row);
		assertEquals("商家已回复", item.get("reply"));
		assertEquals("20000个", item.get("squareInch"));
		MineTools.tapRow(list, row);
		// next() takes the intent that the row tap recorded on the sheets screen, and start() lets
		// the detail's delayed first load run.
		C_My1PriceSheet_Detail detail = MineTools.<C_My1PriceSheet_Detail>start(MineTools.next(sheets)).get();
		assertEquals("两万个0.7元一个", text(detail, R.id.reply_word));
		assertEquals("示例五金店", text(detail, R.id.shop_name));
		// the SKU row 金色:20000 and the line under it
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.view_group)).getChildCount());
	}

	@Test
	public void aBuyerWithoutInquiriesPullsAndScrollsTheEmptyList() {
		// A new account has no inquiries, so the list stays empty.
		TestLogin.as(AccountTest.newBuyer());
		C_My1PriceSheet_Buyer sheets = MineTools.<C_My1PriceSheet_Buyer>start(MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_wdxjd.html")).get();
		// Lets the 500 ms first load fire before waiting for the "暂无数据" tip.
		MineTools.later();
		waitUntil("the empty tip", () -> ViewTree.dump(sheets.getWindow().getDecorView()).contains("暂无数据"));
		// Pull-to-refresh and then load-more on the empty list, each followed by later() so its
		// delayed work runs; the screen must still be open afterwards.
		sheets.onReflash();
		MineTools.later();
		sheets.onLoad();
		MineTools.later();
		assertFalse(sheets.isFinishing());
	}

	@Test
	public void aSupplierSeesWaitingAndAnsweredInquiries() {
		C_My1PriceSheet_Supplier inbox = inbox("13900000002");
		ListView answered = listOf(inbox, FragmentAnswer.class);
		MineTools.tapRow(answered, rowOf(answered, "202"));
		C_My1PriceSheet_Detail detail = MineTools.<C_My1PriceSheet_Detail>start(MineTools.next(inbox)).get();
		assertEquals("修改回复", text(detail, R.id.submit_bt));
		assertEquals("两万个0.7元一个", text(detail, R.id.reply_content_sup));
		// nothing waits for this shop's answer
		View waiting = (View) listOf(inbox, FragmentNoAnswer.class).getParent();
		// The empty tip is a sibling of the list, so it is looked up from the list's parent and
		// not from the list.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.no_data_tip).getVisibility());
	}

	@Test
	public void aSupplierRepliesToAnInquiry() {
		C_My1PriceSheet_Supplier inbox = inbox(TestLogin.SUPPLIER);
		ListView waiting = listOf(inbox, FragmentNoAnswer.class);
		MineTools.tapRow(waiting, rowOf(waiting, "201"));
		ActivityController<C_My1PriceSheet_Detail> detail = MineTools.start(MineTools.next(inbox));
		// "回复报价" marks an inquiry that is not yet answered; after the reply the same button reads
		// "修改回复".
		assertEquals("回复报价", text(detail.get(), R.id.submit_bt));
		detail.get().findViewById(R.id.submit_price).performClick();
		C_My1ReplyPriceSheetActivity reply = MineTools.<C_My1ReplyPriceSheetActivity>start(MineTools.next(detail.get())).get();
		// Pauses and stops the detail, as Android does when the reply screen covers it, so that
		// restart and resume later make it load again.
		detail.pause().stop();
		// Submitting with an empty reply only shows a toast and leaves the screen open.
		reply.findViewById(R.id.submit).performClick();
		assertEquals("请输入回复内容!", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.my_word)).setText("黑色现货，38元一平方英尺");
		reply.findViewById(R.id.submit).performClick();
		// The reply screen finishes itself once its request succeeds, and that happens off the
		// main thread.
		waitUntil("the reply", reply::isFinishing);
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());

		// back on the inquiry: it loads again with the reply
		detail.restart().resume();
		waitUntil("the reply shown", () -> "修改回复".equals(text(detail.get(), R.id.submit_bt)));
		assertEquals("黑色现货，38元一平方英尺", text(detail.get(), R.id.reply_content_sup));
	}
}

/*
 * Drives the supplier's item-supply host as the "transfer" push link opens it. openFromPush sends
 * the push intent through Tabs.open, idles the main looper so MainActivityGroup can start its next
 * screen, and builds the host from the intent it started. publishForm taps 发布调货 on the host's
 * first page and builds the form from the intent that tap starts, checking it is in transfer mode.
 * The tests check which rows each list shows, that a new accessory transfer appears on the
 * accessory pages only, that a form left with Back comes back filled in, and that an empty metals
 * list closes its loading box. Titles are unique per run wherever a new row has to be found.
 */
package com.ralralix.origin.activity.correcting3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.Tabs;
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.AseccoriesFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;
import com.ralralix.origin.activity.sliding_tab.fragment.item_supplymanage.FragmentItemSup3Metals;
import com.ralralix.origin.activity.sliding_tab.fragment.item_supplymanage.FragmentItemSup4Accessories;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The purch lists in the supplier's transfer host (push link "transfer"), the demand form in transfer mode,
 * the item-supply lists, and the mended slips: transfer drafts come back, the accessories list asks type 3.
 */
public class TransferListsTest extends AppTest {
	/**
	 * Row titles on the server: TRANSFER must be listed in transfer mode, and DEMAND must not be.
	 */
	static final String TRANSFER = "急调小羊皮0.8mm，米色";
	static final String DEMAND = "求购头层黄牛皮，黑色，1.2mm";

	/** The screen the push link "transfer" opens. */
	static C3_MimeShopItemSupplyActivity openFromPush() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("from", "transfer");
		Tabs.open(push);
		// 100 ms of idle time lets work posted by MainActivityGroup run, so the host's start
		// intent can be picked up next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent open = Screens.started(C3_MimeShopItemSupplyActivity_.class);
		// setup() runs create, start and resume, so the host's pages exist when the method
		// returns.
		return Robolectric.buildActivity(C3_MimeShopItemSupplyActivity_.class, open).setup().get();
	}

	/** Taps 发布调货 on the host's first page and opens the form it starts. */
	static C_PublishPurchaseInquiryActivity_ publishForm(C3_MimeShopItemSupplyActivity host) {
		// The button sits in the PurchaseAllFragment page's view, not in the host's layout.
		Screens.page(host, PurchaseAllFragment.class).getView().findViewById(R.id.want_submit).performClick();
		Intent form = Screens.started(C_PublishPurchaseInquiryActivity_.class);
		assertEquals("Transfer", form.getStringExtra("fromWhere"));
		return Robolectric.buildActivity(C_PublishPurchaseInquiryActivity_.class, form).setup().get();
	}

	@Test
	public void pushLinkOpensTheTransferListsInTransferMode() {
		C3_MimeShopItemSupplyActivity host = openFromPush();
		ListView all = Screens.waitForRow(Screens.page(host, PurchaseAllFragment.class), TRANSFER);
		assertFalse(Screens.titles(all).contains(DEMAND));
		assertEquals("示例皮革行", ((TextView) Screens.row(all, TRANSFER).findViewById(R.id.demandBuyer)).getText().toString());
		// Tapping the row opens a detail screen that is also in transfer mode.
		assertEquals("Transfer", Screens.tap(all, TRANSFER).getStringExtra("fromWhere"));
	}

	@Test
	public void anAccessoryTransferIsListedUnderAccessoriesOnly() {
		// Signs in as the supplier because this test publishes a transfer.
		TestLogin.as(TestLogin.SUPPLIER);
		C3_MimeShopItemSupplyActivity host = openFromPush();
		Screens.waitForRow(Screens.page(host, PurchaseAllFragment.class), TRANSFER);
		C_PublishPurchaseInquiryActivity_ form = publishForm(host);
		// The nanoTime suffix makes each run's remark unique, so waitForRow finds this run's
		// transfer and not one left over from an earlier run.
		String remark = "调辅料织带" + System.nanoTime();
		form.findViewById(R.id.aserccoriPr).performClick();
		final TextView unit = (TextView) form.findViewById(R.id.unitName);
		// Picking the accessories category loads its units; "米" shows once they have arrived, and
		// the test waits for it before filling in the quantity.
		waitUntil("the accessories' first unit", () -> unit.getText().toString().equals("米"));
		((EditText) form.findViewById(R.id.purchNum)).setText("30");
		((EditText) form.findViewById(R.id.purchaseDesc)).setText(remark);
		form.findViewById(R.id.submit).performClick();
		waitUntil("the transfer saved", form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// back on the host, the pages it showed load again
		shadowOf(host).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
		Screens.waitForRow(Screens.page(host, PurchaseAllFragment.class), remark);

		host.findViewById(R.id.tabAccessories).performClick();
		ListView accessories = Screens.waitForRow(Screens.page(host, AseccoriesFragment.class), remark);
		// The accessories page shows the new accessory transfer but not TRANSFER.
		assertFalse(Screens.titles(accessories).contains(TRANSFER));

		// the item-supply accessories list in the same host
		Fragment supply = new FragmentItemSup4Accessories();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, supply).commit();
		// Runs the add right away, so the fragment's view exists when waitForRow looks at it.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView supplyList = Screens.waitForRow(supply, remark);
		assertFalse(Screens.titles(supplyList).contains(TRANSFER));
		// Tapping the row starts a screen whose per_data extra carries the tapped row, remark
		// included.
		assertTrue(Screens.tap(supplyList, remark).getStringExtra("per_data").contains(remark));
	}

	@Test
	public void anUnsentTransferComesBackAsADraft() {
		TestLogin.as(TestLogin.SUPPLIER);
		C3_MimeShopItemSupplyActivity host = openFromPush();
		C_PublishPurchaseInquiryActivity_ form = publishForm(host);
		form.findViewById(R.id.metalPr).performClick();
		final TextView unit = (TextView) form.findViewById(R.id.unitName);
		waitUntil("the metal's first unit", () -> unit.getText().toString().equals("个"));
		((EditText) form.findViewById(R.id.purchNum)).setText("12");
		((EditText) form.findViewById(R.id.purchaseDesc)).setText("调五金扣");
		// A Back key-down on a form that has been filled in finishes it, and the entries stay
		// behind as a draft.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());

		// A second form opened the same way is filled from that draft: flag, quantity, remark and
		// unit as entered before.
		C_PublishPurchaseInquiryActivity_ again = publishForm(host);
		assertEquals(2, again.DEMAND_FLAG);
		assertEquals("12", ((EditText) again.findViewById(R.id.purchNum)).getText().toString());
		assertEquals("调五金扣", ((EditText) again.findViewById(R.id.purchaseDesc)).getText().toString());
		assertEquals("个", ((TextView) again.findViewById(R.id.unitName)).getText().toString());
		// a purchase form keeps its own draft
		assertTrue(host.getSharedPreferences("UPLOAD_DEMAND", 0).getAll().isEmpty());
	}

	@Test
	public void anEmptyItemSupplyListClosesItsLoadingBox() {
		TestLogin.as(TestLogin.SUPPLIER);
		C3_MimeShopItemSupplyActivity host = openFromPush();
		// the item-supply metals list with no metal transfers
		FragmentItemSup3Metals metals = new FragmentItemSup3Metals();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, metals).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The loading box shows as soon as the fragment is attached, before its list has loaded.
		assertTrue(metals.progressDialog.isShowing());
		// 600 ms of idle time lets the fragment's posted loading work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil("the empty tip", () -> metals.getView().findViewById(R.id.no_data_tip).getVisibility() == View.VISIBLE);
		// After the empty answer the box is dismissed and its field set to null.
		assertEquals(null, metals.progressDialog);
	}
}

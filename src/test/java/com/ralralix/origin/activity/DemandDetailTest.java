/*
 * Checks the demand detail screen reached from the purch tab's list: its fields, its replies,
 * taking an order and the publisher's contact card. openDetail waits for the titled row on the
 * all-demands page and builds the detail from the intent its tap produced. It then waits for the
 * replies list to get an adapter. A guest sees the demand but is refused the card. A logged-in
 * supplier takes an order through a form whose result is fed back to the detail. The buyer who
 * published the demand opens the card.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_FoundingUserInfoActivity;
import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity_;
import com.ralralix.origin.activity.correcting3.C3_WantPickUpListActivity_;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A demand's detail, taking an order on it, its publisher's contact card. */
public class DemandDetailTest extends AppTest {

	/** The detail of a demand tapped in the purch tab's list, once loaded. */
	static C3_DemandDetailActivity_ openDetail(String title) {
		ListView all = Screens.waitForRow(Screens.page(TradeHallTest.purchTab(), PurchaseAllFragment.class), title);
		// Screens.tap gives back the intent the row click started; building the activity from it
		// reproduces the real launch with the row's extras.
		C3_DemandDetailActivity_ detail = Robolectric.buildActivity(C3_DemandDetailActivity_.class, Screens.tap(all, title)).setup().get();
		final ListView replies = (ListView) detail.findViewById(R.id.listView);
		// The wait ends once the replies list has an adapter, taken here as the sign that the
		// detail finished loading.
		waitUntil("the detail loaded", () -> replies.getAdapter() != null);
		return detail;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheDemandAndItsReplies() {
		C3_DemandDetailActivity_ detail = openDetail(TradeHallTest.LEATHER);
		View screen = detail.getWindow().getDecorView();
		assertEquals("皮料", text(screen, R.id.typeValue));
		assertEquals("500平方英尺", text(screen, R.id.numValue));
		assertEquals("王采购", text(screen, R.id.demandBuyer));
		assertEquals("已接单 (", text(screen, R.id.titleHadOrder));
		// No login happens in this test, so the take-order button is expected hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.wantSubmit).getVisibility()); // guests take no orders
		assertEquals(View.GONE, detail.findViewById(R.id.time_itemsupp_pr).getVisibility()); // a transfer's row

		ListView replies = (ListView) detail.findViewById(R.id.listView);
		View reply = replies.getAdapter().getView(0, null, replies);
		assertEquals("现货充足，可随时拿样", text(reply, R.id.desc));
		reply.findViewById(R.id.entrance_shop).performClick();
		assertEquals("1", Screens.started(C_E_Shop_moreActivity_.class).getStringExtra("SHOP_ID"));

		detail.findViewById(R.id.goIntoMyInfo).performClick();
		assertEquals("接单后才能查看!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSupplierTakesAnOrder() {
		TestLogin.as("13900000002");
		C3_DemandDetailActivity_ detail = openDetail(TradeHallTest.METAL);
		detail.findViewById(R.id.wantSubmit).performClick();
		// The form is started for a result, so it is taken from the for-result queue; its intent
		// is needed again when the result is handed back.
		ShadowActivity.IntentForResult take = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(C3_WantPickUpListActivity_.class.getName(), take.intent.getComponent().getClassName());
		C3_WantPickUpListActivity_ form = Robolectric.buildActivity(C3_WantPickUpListActivity_.class, take.intent).setup().get();
		View screen = form.getWindow().getDecorView();
		assertEquals("示例五金店", text(screen, R.id.coName));
		assertEquals("13900000002", text(screen, R.id.phoneNum));

		// Two submits with fields missing show the checking order: the description is checked
		// before the stock/order type, which clicking leatherPr then chooses.
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入采购需求描述！", ShadowToast.getTextOfLatestToast());
		// Appending nanoTime makes the offer unique per run, so the search of the reply list
		// cannot match a reply left by an earlier run.
		String offer = "锌合金扣现货两万个" + System.nanoTime();
		((EditText) form.findViewById(R.id.purchaseDesc)).setText(offer);
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入选择现货/订货类型！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.leatherPr).performClick();
		form.findViewById(R.id.submit).performClick();
		waitUntil("the order taken", form::isFinishing);
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());

		// Robolectric does not deliver results between activities by itself; receiveResult passes
		// the form's result code and intent to the detail, which must then show the new reply.
		shadowOf(detail).receiveResult(take.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		final ListView replies = (ListView) detail.findViewById(R.id.listView);
		// Each reply row is built from the adapter and compared with the unique offer text until
		// one matches.
		waitUntil("the detail shows the reply", () -> {
			for (int i = 0; i < replies.getAdapter().getCount(); i++) {
				if (text(replies.getAdapter().getView(i, null, replies), R.id.desc).equals(offer)) return true;
			}
			return false;
		});
		assertEquals("已接单 (", text(detail.getWindow().getDecorView(), R.id.titleHadOrder));
	}

	@Test
	public void thePublisherOpensTheContactCard() {
		TestLogin.as(TestLogin.BUYER);
		C3_DemandDetailActivity_ detail = openDetail(TradeHallTest.LEATHER);
		detail.findViewById(R.id.goIntoMyInfo).performClick();
		Intent card = Screens.started(C_FoundingUserInfoActivity.class);
		assertEquals("13800000001", card.getStringExtra("phone_num"));
		C_FoundingUserInfoActivity info = Robolectric.buildActivity(C_FoundingUserInfoActivity.class, card).setup().get();
		final View screen = info.getWindow().getDecorView();
		waitUntil("the card filled", () -> text(screen, R.id.user_name).equals("王采购"));
		assertEquals("示例鞋业有限公司", text(screen, R.id.user_unit));
		assertEquals("13800000001", text(screen, R.id.phone_num));
	}
}

/*
 * Follows the seed's sample order 501 through its flow with two logins. samples() logs in, opens
 * the tab group with from=takesample as the push link does, gives the main looper 100 ms so the
 * group starts the sample screen, and then starts that screen from the recorded intent. tab()
 * finds a tab's fragment and waits for its rows, and order501() picks the row by sample id. The
 * buyer reminds the supplier from the unsent tab; the supplier fills the delivery popup, whose two
 * fields are checked in order; then the buyer opens the order from the sent tab.
 */
package com.ralralix.origin.activity.correcting3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.Tabs;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentSentSample;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.FragmentUnSendSample;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.model.SampleModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sample orders and a sample order's detail, from the push link "takesample". The seed's order 501 (小羊皮,
 * buyer 13800000001, the supplier's shop) goes through its flow: reminded, sent, read.
 */
public class SampleOrderTest extends AppTest {

	/** Logs in and follows the push link, as the notification opens the app. */
	private static C3_MyTakeSample samples(String user) {
		TestLogin.as(user);
		Tabs.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("from", "takesample"));
		// 100 ms lets the tab group act on the from extra and start the sample screen before
		// Screens.started is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The recorded intent names the generated class C3_MyTakeSample_, which start() loads by
		// name.
		return MineTools.<C3_MyTakeSample>start(Screens.started(C3_MyTakeSample_.class)).get();
	}

	/** The list of a tab, once it shows rows. */
	private static ListView tab(C3_MyTakeSample samples, Class<? extends Fragment> tab) {
		for (Fragment f : samples.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				ListView list = (ListView) f.getView().findViewById(R.id.listview);
				// The tab's list fills from a background load, so the lookup waits for at least
				// one row before returning it.
				waitUntil(tab.getSimpleName(), () -> MineTools.rows(list) != null && MineTools.rows(list).getCount() > 0);
				return list;
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/** The row of order 501 (other tests add orders of their own). */
	private static int order501(ListView list) {
		ListAdapter rows = MineTools.rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			// The match is by sample id and not by position, because other tests add orders of
			// their own to the same lists.
			if ("501".equals(((SampleModel) rows.getItem(i)).getSamId())) {
				return i;
			}
		}
		throw new AssertionError("no order 501");
	}

	private static View row501(ListView list) {
		// Builds the row's view from the adapter, with the list as parent, so its buttons can be
		// clicked.
		return MineTools.rows(list).getView(order501(list), null, list);
	}

	@Test
	public void theBuyerRemindsTheSupplierSendsAndTheBuyerReadsTheDelivery() {
		ListView unsent = tab(samples(TestLogin.BUYER), FragmentUnSendSample.class);
		View row = row501(unsent);
		assertEquals("小羊皮 0.8mm", ((TextView) row.findViewById(R.id.tv_goods_title)).getText().toString());
		row.findViewById(R.id.tv_remind).performClick();
		// The buyer's reminder asks for confirmation first, through a dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil("the reminder", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));

		C3_MyTakeSample samples = samples(TestLogin.SUPPLIER);
		// For the supplier the same tv_remind button opens the delivery popup rather than a
		// reminder.
		row501(tab(samples, FragmentUnSendSample.class)).findViewById(R.id.tv_remind).performClick();
		PopupWindow write = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View submit = write.getContentView().findViewById(R.id.submit);
		// Submitting checks the company first and then the number, and each empty field only shows
		// its own toast.
		submit.performClick();
		assertEquals("请输入物流公司！", ShadowToast.getTextOfLatestToast());
		((EditText) write.getContentView().findViewById(R.id.inputCmpny)).setText("示例快递");
		submit.performClick();
		assertEquals("请输入物流单号！", ShadowToast.getTextOfLatestToast());
		((EditText) write.getContentView().findViewById(R.id.inputExprNum)).setText("SF1234567890");
		submit.performClick();
		waitUntil("the delivery", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
		// both lists load again: the sample is among the sent ones
		MineTools.later();
		ListView sent = tab(samples, FragmentSentSample.class);
		// The express number typed into the popup is now on order 501 in the sent tab.
		assertEquals("SF1234567890", ((SampleModel) MineTools.rows(sent).getItem(order501(sent))).getExpressNumber());

		// Logs in as the buyer again and opens a new sample screen, which reads the sent list as
		// the buyer sees it.
		samples = samples(TestLogin.BUYER);
		sent = tab(samples, FragmentSentSample.class);
		MineTools.tapRow(sent, order501(sent));
		C3_TakeSampleDetail detail = MineTools.<C3_TakeSampleDetail>start(MineTools.next(samples)).get();
		waitUntil("the order", () -> "示例快递".equals(((TextView) detail.findViewById(R.id.tv_express_delivery)).getText().toString()));
		assertEquals("单号：SF1234567890", ((TextView) detail.findViewById(R.id.tv_order_number)).getText().toString());
		// The detail shows the delivery to the buyer, and its write-delivery button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_write_delivery).getVisibility());
	}
}

/*
 * Exercises the free-sample popup of the goods detail and the address screens behind it, as a
 * buyer, as a supplier and logged out. sampleForm opens the popup and waits for the seeded default
 * address, rows waits for an address list of an exact size, and row draws a row through the
 * adapter so that its buttons' listeners can be clicked. The longest test goes from the detail to
 * the picker (request 110), on to the manage screen, and then to create and edit (request 120).
 * Each result is fed back by hand with receiveResult, because every screen is built from the
 * intent the previous one fired.
 */
package com.ralralix.origin.activity.correcting;

import static com.ralralix.origin.activity.correcting.GoodsDetailTest.detail;
import static com.ralralix.origin.activity.correcting.MineTools.next;
import static com.ralralix.origin.activity.correcting.MineTools.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.correcting3.C3_AddressEditOrCreateActivity_;
import com.ralralix.origin.activity.correcting3.C3_AddressManageActivity_;
import com.ralralix.origin.activity.correcting3.C3_AddressSelectActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Free sample and the addresses reached from its form. */
public class FreeSampleTest extends AppTest {

	/** The free-sample popup of a goods detail, once the default address is in. */
	private static View sampleForm(C_GoodsDetailActivity_ detail) {
		detail.findViewById(R.id.freeTakeSample).performClick();
		// pop is the detail's popup window, and its content view is the sample form.
		View form = detail.pop.getContentView();
		// The default address fills in after the popup opens, so the test waits for its contact
		// name.
		waitUntil("the default address", () -> "王采购".equals(field(form, R.id.tv_contacts)));
		return form;
	}

	private static String field(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// The toast only shows once the answer has come back, so the latest toast's text is
		// polled.
		waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView rows(Activity a, int count) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Waits for an exact count, so a list still holding its old rows does not pass.
		waitUntil(count + " addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** A row as the list draws it (its buttons carry the row's listeners). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter draw a fresh row with its own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void buyerAsksForASampleSentToTheDefaultAddress() {
		TestLogin.as(TestLogin.BUYER);
		C_GoodsDetailActivity_ detail = detail("1002");
		View form = sampleForm(detail);
		assertEquals("示例省示例市示例区示例路8号", field(form, R.id.tv_address_detail));

		form.findViewById(R.id.sumbit_publish).performClick();
		// Name and address are filled in, so the only thing missing is the remark.
		assertEquals("请填写拿样备注！", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.purchase_desc)).setText("请寄黑色一块");
		form.findViewById(R.id.sumbit_publish).performClick();
		toast("提交成功，尽快给您邮寄样品");
		// A successful submission closes the popup.
		assertFalse(detail.pop.isShowing());
	}

	@Test
	public void samplesAndAddressesNeedABuyer() {
		// No login has happened yet in this test, so both address screens refuse to open.
		open(C3_AddressSelectActivity_.class, new Intent());
		assertEquals("请登录后再操作！", ShadowToast.getTextOfLatestToast());
		open(C3_AddressManageActivity_.class, new Intent());
		assertEquals("请登录后再操作！", ShadowToast.getTextOfLatestToast());

		TestLogin.as(TestLogin.SUPPLIER);
		detail("1001").findViewById(R.id.freeTakeSample).performClick();
		// A supplier gets this toast, while a logged-out user is sent to the login screen instead
		// (see GoodsDetailTest).
		assertEquals("请登录采购商账号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDefaultAddressOpensForEditingWithItsDefaultBoxTicked() {
		TestLogin.as(TestLogin.BUYER);
		C3_AddressManageActivity_ manage = open(C3_AddressManageActivity_.class, new Intent());
		// Row 0 is the seeded default address.
		row(rows(manage, 1), 0).findViewById(R.id.editBt).performClick();
		C3_AddressEditOrCreateActivity_ edit = open(C3_AddressEditOrCreateActivity_.class,
				shadowOf(manage).getNextStartedActivityForResult().intent);
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_default)).isChecked());
	}

	@Test
	public void theChosenAddressComesBackToTheSampleForm() {
		TestLogin.as(TestLogin.BUYER);
		C_GoodsDetailActivity_ detail = detail("1001");
		View form = sampleForm(detail);

		// the address row opens the picker for request 110
		form.findViewById(R.id.addressManage).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// The form's request code for the picker is 110, and the result later goes back under the
		// same intent.
		assertEquals(110, pick.requestCode);
		ActivityController<C3_AddressSelectActivity_> selectScreen = Robolectric.buildActivity(C3_AddressSelectActivity_.class,
				pick.intent).setup();
		C3_AddressSelectActivity_ select = selectScreen.get();
		rows(select, 1);

		// picker -> manage -> new address
		select.findViewById(R.id.btn_manage_address).performClick();
		C3_AddressManageActivity_ manage = open(C3_AddressManageActivity_.class, next(select));
		// The picker is paused and stopped while the manage screen covers it; its restart further
		// down reloads it.
		selectScreen.pause().stop();
		rows(manage, 1);
		manage.findViewById(R.id.btn_new_address).performClick();
		ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
		C3_AddressEditOrCreateActivity_ edit = open(C3_AddressEditOrCreateActivity_.class, add.intent);
		((EditText) edit.findViewById(R.id.et_contacts)).setText("李收货");
		((EditText) edit.findViewById(R.id.et_contact_number)).setText("13800000009");
		((EditText) edit.findViewById(R.id.et_area)).setText("示例省示例市");
		((EditText) edit.findViewById(R.id.et_detail)).setText("仓库路1号");
		edit.findViewById(R.id.btn_save_address).performClick();
		waitUntil("saved", edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The manage screen gets back RESULT_CANCELED with no data, yet its list then shows two
		// rows, the seed and the new one.
		shadowOf(manage).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		ListView managed = rows(manage, 2);

		// edit it: the screen opens filled in
		row(managed, 1).findViewById(R.id.editBt).performClick();
		ShadowActivity.IntentForResult change = shadowOf(manage).getNextStartedActivityForResult();
		// Editing uses request 120, unlike the 110 of the picker.
		assertEquals(120, change.requestCode);
		edit = open(C3_AddressEditOrCreateActivity_.class, change.intent);
		// The edit screen opens filled in with the new address's contact.
		assertEquals("李收货", ((TextView) edit.findViewById(R.id.et_contacts)).getText().toString());
		((EditText) edit.findViewById(R.id.et_detail)).setText("仓库路2号");
		edit.findViewById(R.id.btn_save_address).performClick();
		waitUntil("saved", edit::isFinishing);
		// The manage screen is finished by hand, which uncovers the stopped picker.
		manage.finish();

		// back in the picker (reloaded on restart), the new address is chosen and handed back
		selectScreen.restart().resume();
		ListView choices = rows(select, 2);
		// Position 1 is the new address; this list has no header, so the position is the adapter
		// row.
		choices.performItemClick(row(choices, 1), 1, 1);
		waitUntil("the default set", select::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The picker hands its result intent back to the detail under the picker's request, and
		// the form shows the new address.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("李收货", field(form, R.id.tv_contacts));
		assertEquals("13800000009", field(form, R.id.tv_contact_number));
		// The area and the detail are joined: "示例省示例市" plus "仓库路2号".
		assertEquals("示例省示例市仓库路2号", field(form, R.id.tv_address_detail));

		// manage again: the seed address back as default, the new one deleted
		manage = open(C3_AddressManageActivity_.class, new Intent());
		managed = rows(manage, 2);
		// The reset stops the earlier "设置成功" toast from satisfying the wait that follows.
		ShadowToast.reset();
		row(managed, 0).findViewById(R.id.setDefault).performClick();
		toast("设置成功");
		// The list is waited for again after the default changes, before row 1, the new address,
		// is deleted.
		managed = rows(manage, 2);
		row(managed, 1).findViewById(R.id.delBt).performClick();
		toast("删除成功");
		rows(manage, 1);
	}
}

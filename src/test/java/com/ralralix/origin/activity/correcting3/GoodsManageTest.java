/*
 * Drives the supplier's goods management. goods() logs in as the supplier and starts the list from
 * the mine page link; row() waits until a row with the given fdProdName is in the adapter and
 * builds that row's view. The sale test taps one row's button twice and reads the status and label
 * from that same view after each toast. The new-goods test fills the editor, adds one photo
 * through the picture screen with the fake camera from MediaStoreDevice, saves, then brings the
 * list back to find the goods and edit its price. The list is paused and stopped while an editor
 * covers it, and restart and resume make it load again.
 */
package com.ralralix.origin.activity.correcting3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.correcting3.upload_img.MediaStoreDevice;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A supplier's goods: on and off sale, new goods, edited goods. */
public class GoodsManageTest extends AppTest {

	private static ActivityController<C3_MimeGoodsManageActivity_> goods() {
		TestLogin.as(TestLogin.SUPPLIER);
		// the supplier's mine page links to the goods
		ActivityController<C3_MimeGoodsManageActivity_> goods = MineTools.start(MineTools.followMineLink("5_my_sfd.html", "5_my_sfd_spgl.html"));
		return goods;
	}

	/** The row of the goods with this name as the list shows it, once there. */
	@SuppressWarnings("unchecked")
	private static View row(Activity goods, String name) {
		ListView list = (ListView) goods.findViewById(R.id.listview);
		// A one-element array, because the lambda can only write into an effectively final
		// variable; it carries the matching index out of the wait.
		int[] at = { -1 };
		waitUntil(name, () -> {
			for (int i = 0; MineTools.rows(list) != null && i < MineTools.rows(list).getCount(); i++) {
				Object item = MineTools.rows(list).getItem(i);
				// The name must match exactly, and null items are skipped.
				if (item != null && name.equals(((Map<String, Object>) item).get("fdProdName"))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// getView builds a view for that row outside the list. Clicks on it run the adapter's
		// listeners, and its text changes are read from this same view.
		return MineTools.rows(list).getView(at[0], null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The edit box of a field row of the goods editor. */
	private static EditText field(Activity editor, int row) {
		// Every field row reuses one layout with an etGoodscontent box, so the box is looked up
		// inside the given row.
		return (EditText) editor.findViewById(row).findViewById(R.id.etGoodscontent);
	}

	@Test
	public void goodsGoOnAndOffSale() {
		Activity goods = goods().get();
		View row = row(goods, "超纤革 1.0mm");
		assertEquals("暂未上架", text(row, R.id.status));
		TextView button = (TextView) row.findViewById(R.id.addBt);
		button.performClick();
		// The sale request finishes off the main thread, so the toast is the signal; the status
		// and button label are read from the same row view after it.
		waitUntil("on sale", () -> "上架成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已上架", text(row, R.id.status));
		assertEquals("下架", button.getText().toString());
		// and off sale again, as the seed has it
		button.performClick();
		waitUntil("off sale", () -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂未上架", text(row, R.id.status));
	}

	@Test
	public void newGoodsAndAnEdit() {
		ActivityController<C3_MimeGoodsManageActivity_> goods = goods();
		goods.get().findViewById(R.id.addGoods).performClick();
		C3_MimeShopFileManageAddGoodsActivity add = MineTools.<C3_MimeShopFileManageAddGoodsActivity>start(MineTools.next(goods.get())).get();
		// Pauses and stops the list, as the editor covers it.
		goods.pause().stop();
		// the class: 皮料 / 真皮 / 牛皮, whose unit comes with it
		waitUntil("the classes", () -> {
			// Tapping again on each pass until a dialog appears, because the class tree comes from
			// a request and the first taps can come before it.
			add.findViewById(R.id.classifyPush).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		// Takes the first entry at each of three levels. Each pick opens the next level's dialog,
		// so the latest dialog changes on every pass.
		for (int level = 0; level < 3; level++) {
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		}
		// Picking the class fills the unit field with that class's unit.
		assertEquals("平方英尺", field(add, R.id.goodsUnit).getText().toString());
		field(add, R.id.goodsName).setText("示例新牛皮 1.4mm");
		field(add, R.id.goodsPrice).setText("42.00");
		field(add, R.id.goodsSku).setText("黑色,酒红");

		// a picture, taken in the picture screen
		Bimp.tempSelectBitmap.clear(); // as after a fresh start: no photos picked yet
		add.findViewById(R.id.goodsImages).performClick();
		// The request intent is kept so that the result can be sent back to the editor below.
		IntentForResult open = shadowOf(add).getNextStartedActivityForResult();
		C3_MimeShopFileMngUpImgsActivity photos = MineTools.<C3_MimeShopFileMngUpImgsActivity>start(open.intent).get();
		// Installed before the tap, so the camera path has the fake device to use.
		MediaStoreDevice.install();
		// Item 6 opens the popup that holds the camera entry.
		photos.imgItems.get(6).performClick();
		photos.pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		MediaStoreDevice.shoot(photos);
		// Waits until the first slot's upload reaches 100 per cent, so that submitting does not
		// run ahead of the upload.
		waitUntil("the picture's upload", () -> photos.imgItems.get(0).getProgress() == 100);
		photos.findViewById(R.id.want_submit).performClick();
		// Each screen was started on its own, so the picture screen's result code and intent are
		// handed to the editor by hand, matched by the request intent.
		shadowOf(add).receiveResult(open.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertEquals("商品图片（1张）", ((TextView) add.findViewById(R.id.goodsImages)).getText().toString());

		add.findViewById(R.id.want_submit).performClick();
		waitUntil("the new goods", add::isFinishing);
		// Saving finishes the editor after its request succeeds.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// back on the list: the new goods, not on sale yet; then an edit of its price
		goods.restart().resume();
		View row = row(goods.get(), "示例新牛皮 1.4mm");
		assertEquals("暂未上架", text(row, R.id.status));
		// The colour line shows the SKU text as typed.
		assertEquals("黑色,酒红", text(row, R.id.goodsColor));
		row.findViewById(R.id.editBt).performClick();
		C3_MimeShopFileManageAddGoodsActivity edit = MineTools.<C3_MimeShopFileManageAddGoodsActivity>start(MineTools.next(goods.get())).get();
		goods.pause().stop();
		// The editor for an existing goods loads its fields, so the wait is on the name.
		waitUntil("the goods", () -> "示例新牛皮 1.4mm".equals(field(edit, R.id.goodsName).getText().toString()));
		assertEquals("牛皮", ((TextView) edit.findViewById(R.id.goodsClassifyContent)).getText().toString());
		// The class and the one-picture count come back from what was saved.
		assertEquals("商品图片（1张）", ((TextView) edit.findViewById(R.id.goodsImages)).getText().toString());
		field(edit, R.id.goodsPrice).setText("39.50");
		edit.findViewById(R.id.want_submit).performClick();
		waitUntil("the edit", edit::isFinishing);
		goods.restart().resume();
		// The row is looked up again after the reload; its price shows two decimals with the unit.
		waitUntil("the new price", () -> "¥39.50/平方英尺".equals(text(row(goods.get(), "示例新牛皮 1.4mm"), R.id.goodsPrice)));
	}
}

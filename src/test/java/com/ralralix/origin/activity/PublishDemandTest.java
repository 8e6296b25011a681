/*
 * Drives the purchase-demand form the way a logged-in buyer reaches it from the purch tab.
 * openForm logs in, opens the tab group, taps the publish button and builds the form from the
 * intent that click started. It also keeps the group and the media-store device in fields for
 * later steps. Each test then fills the form's views and checks the toast every submit leaves, or
 * walks a picture path: a camera shot whose upload is held back, or album picks followed by a
 * gallery preview. Bimp.tempSelectBitmap is static, so clearSelection empties it after every test.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.activity.correcting.C_PublishPurchaseInquiryActivity_;
import com.ralralix.origin.activity.correcting3.upload_img.MediaStoreDevice;
import com.ralralix.origin.activity.correcting3.upload_img.activity.AlbumActivity_;
import com.ralralix.origin.activity.correcting3.upload_img.activity.GalleryActivity;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.sliding_tab.fragment.founding.PurchaseAllFragment;
import com.ralralix.origin.utils.ActivityManage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A buyer publishes a purchase demand from the purch tab; the form's checks; its pictures. */
public class PublishDemandTest extends AppTest {
	/**
	 * Kept so the album test can read the purch tab again after the form has finished and the tab
	 * was built anew.
	 */
	private MainActivityGroup group;
	/**
	 * Set by openForm; the album test adds its pictures to this device before opening the album.
	 */
	private MediaStoreDevice device;

	/** The form a logged-in buyer opens with the purch tab's publish button. */
	private ActivityController<C_PublishPurchaseInquiryActivity_> openForm() {
		device = MediaStoreDevice.install();
		TestLogin.as(TestLogin.BUYER);
		group = Tabs.open(null);
		Tabs.tap(group, R.id.tabPurch3Bt);
		RalraLixPurchActivity purch = (RalraLixPurchActivity) Tabs.shown(group);
		// The publish button sits in the all-demands page's view. Clicking it only records a
		// started intent; the next two lines take that intent and build it into a created, started
		// and resumed activity.
		Screens.page(purch, PurchaseAllFragment.class).getView().findViewById(R.id.want_submit).performClick();
		Intent form = Screens.started(C_PublishPurchaseInquiryActivity_.class);
		return Robolectric.buildActivity(C_PublishPurchaseInquiryActivity_.class, form).setup();
	}

	/**
	 * ShadowToast keeps the latest toast, so if a submit showed none, the assert would compare the
	 * previous toast instead.
	 */
	private static void submitSays(C_PublishPurchaseInquiryActivity_ form, String toast) {
		form.findViewById(R.id.submit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the add-picture slot and a button of the popup it shows. */
	private static void addPicture(C_PublishPurchaseInquiryActivity_ form, int button) {
		// Index 6 is the add slot that follows the picture slots; the album test shows that with
		// six pictures this slot has no parent.
		form.imgItems.get(6).performClick();
		// The popup is read straight from the form's pop field; button is the camera or the album
		// entry.
		form.pop.getContentView().findViewById(button).performClick();
	}

	@Test
	public void formChecksTypeQuantityUnitDescriptionThenUploads() {
		C_PublishPurchaseInquiryActivity_ form = openForm().get();
		// With nothing filled, the purchase type is the first field the submit checks.
		submitSays(form, "请输入选择采购类型！");
		final TextView unit = (TextView) form.findViewById(R.id.unitName);
		unit.performClick();
		// Tapping the unit field before any type is picked only gives a toast.
		assertEquals("请输入选择一个采购类型！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.leatherPr).performClick(); // its units are still on the way
		// Leather's units are still loading, so the unit stays empty for this submit and the next;
		// the quantity check comes first.
		submitSays(form, "请输入采购数量！");
		((EditText) form.findViewById(R.id.purchNum)).setText("500");
		submitSays(form, "请输入选择单位！");
		// Once the units arrive, the first one fills the unit field, so the next submit moves on
		// to the description check.
		waitUntil("the leather's first unit", () -> unit.getText().toString().equals("平方英尺"));
		submitSays(form, "请输入采购需求描述！");
		((EditText) form.findViewById(R.id.purchaseDesc)).setText("求购头层牛皮");

		// a camera photo on a slow network
		final List<Runnable> held = new ArrayList<Runnable>();
		// From here on, every AsyncTask is stored in held instead of run, so the photo's upload
		// stays pending.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		addPicture(form, R.id.item_popupwindows_camera);
		MediaStoreDevice.shoot(form);
		assertEquals(1, Bimp.tempSelectBitmap.size());
		// With the upload still held, the submit is refused with the uploading prompt, even though
		// every field is filled.
		submitSays(form, "图片上传中，请稍候！");
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Each held task runs on its own thread. The test then polls until the first picture slot
		// reports 100 percent.
		for (Runnable task : held) {
			new Thread(task).start();
		}
		waitUntil("the photo uploaded", () -> form.imgItems.get(0).getProgress() == 100);
	}

	@Test
	public void aPickedUnitStaysWhenTheUnitsAreShownAgain() {
		C_PublishPurchaseInquiryActivity_ form = openForm().get();
		final TextView unit = (TextView) form.findViewById(R.id.unitName);
		form.findViewById(R.id.leatherPr).performClick();
		waitUntil("the leather's first unit", () -> unit.getText().toString().equals("平方英尺"));
		// The latest popup is the unit list shown when leather's units arrived. Position 1 is its
		// second entry.
		final PopupWindow units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) units.getContentView().findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		assertEquals("张", unit.getText().toString());

		unit.performClick();
		// Tapping the unit field loads the list again; a popup other than the first one shows the
		// reload happened.
		waitUntil("the units shown again", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != units);
		assertEquals("张", unit.getText().toString());
		// left open, a later login would close it and so leave its draft to the next form
		ActivityManage.getInstance().removeActivity(form);
	}

	/** The selection is static: a form left open would hand it to the next test. */
	@After
	public void clearSelection() {
		// Runs after each test, whether or not it passed.
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void publishesADemandWithPicturesFromTheAlbum() {
		ActivityController<C_PublishPurchaseInquiryActivity_> controller = openForm();
		C_PublishPurchaseInquiryActivity_ form = controller.get();
		// Seven pictures in two folders: four in the first and three in the second. The grid count
		// of 7 shows the album lists both folders.
		for (int i = 0; i < 7; i++) {
			device.addPicture(i < 4 ? "Camera" : "WeiXin");
		}
		// nanoTime keeps the description unique, so the row found at the end belongs to this run.
		String remark = "求购羊皮" + System.nanoTime();
		form.findViewById(R.id.aserccoriPr).performClick();
		((EditText) form.findViewById(R.id.purchNum)).setText("80");
		((EditText) form.findViewById(R.id.purchaseDesc)).setText(remark);

		// the album: six of seven pictures at most
		addPicture(form, R.id.item_popupwindows_Photo);
		// The form is paused and stopped as it would be when the album covers it. It is restarted
		// once the album closes.
		controller.pause().stop();
		AlbumActivity_ album = Robolectric.buildActivity(AlbumActivity_.class, Screens.started(AlbumActivity_.class)).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.albumGrid);
		assertEquals(7, grid.getAdapter().getCount());
		// The seventh click is refused: it gives the limit toast and leaves the counter at 6/6.
		for (int i = 0; i < 7; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择6张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(6/6)", ((TextView) album.findViewById(R.id.albumOk)).getText().toString());
		album.findViewById(R.id.albumOk).performClick();
		controller.restart().start().resume();
		assertEquals(6, Bimp.tempSelectBitmap.size());
		assertEquals(null, form.imgItemsViewGroups.get(6).getParent()); // six pictures leave no add slot

		// the preview drops the first one
		form.imgItems.get(0).performClick();
		controller.pause().stop();
		Intent preview = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(0, preview.getIntExtra("ID", -1));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
		// The title reads position over total: 1/6, then 1/5 after the delete.
		assertEquals("1/6", ((TextView) gallery.findViewById(R.id.galleryTitle)).getText().toString());
		gallery.findViewById(R.id.galleryDel).performClick();
		assertEquals("1/5", ((TextView) gallery.findViewById(R.id.galleryTitle)).getText().toString());
		gallery.findViewById(R.id.galleryBack).performClick();
		// The result is delivered after restart and before resume, the order Android uses. It
		// carries RESULT_CANCELED and no data, yet the selection is five, because the gallery
		// changed the shared static list itself.
		controller.restart().start();
		shadowOf(form).receiveResult(preview, android.app.Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals(5, Bimp.tempSelectBitmap.size());
		assertTrue(form.imgItemsViewGroups.get(6).getParent() != null);

		// The form is polled until every picture has uploaded; only then is it submitted, and
		// saving finishes the form.
		waitUntil("the pictures uploaded", form::isAllSuccess);
		form.findViewById(R.id.submit).performClick();
		waitUntil("the demand saved", form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// the purch tab is built again and its lists show it with its pictures
		RalraLixPurchActivity shown = (RalraLixPurchActivity) Tabs.shown(group);
		ListView all = Screens.waitForRow(Screens.page(shown, PurchaseAllFragment.class), remark);
		assertEquals(View.VISIBLE, Screens.row(all, remark).findViewById(R.id.demImg3).getVisibility());
	}
}

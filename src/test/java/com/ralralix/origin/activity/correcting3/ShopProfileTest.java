/*
 * Drives a supplier's shop profile screen in Robolectric. Every test starts with profile(), which
 * signs in as SUPPLIER, follows the mine page's link to the profile and waits for the shop name to
 * show. The tests cover editing the summary through the popup editor, the toasts shown for fields
 * that cannot be edited, an unsaved bad phone number, a photo that must be saved exactly once, and
 * a stored photo that is not an image. shopPhotos and saveShopPhotos call StoreMgr directly, so a
 * test can set the server's state itself and put it back in a finally block.
 */
package com.ralralix.origin.activity.correcting3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.activity.correcting3.upload_img.MediaStoreDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * A supplier's shop profile (13900000002's shop, which no other test reads): a field, the
 * editor's checks, the shop photos.
 */
public class ShopProfileTest extends AppTest {
	private static final String SUPPLIER = "13900000002";
	/**
	 * The userUUID sent in the direct StoreMgr.Get and StoreMgr.Update calls, which read and write
	 * this shop's photos.
	 */
	private static final String SUPPLIER_UUID = "7d3c2a10-0000-4000-8000-000000000003";

	/**
	 * Throws ClassCastException if id names a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only after the profile's data has loaded, so callers can click its rows straight
	 * away.
	 */
	private static ActivityController<C3_MimeShopFileManageActivity_> profile() {
		TestLogin.as(SUPPLIER);
		// the supplier's mine page links to the shop profile
		ActivityController<C3_MimeShopFileManageActivity_> profile = MineTools.start(MineTools.followMineLink("5_my_sfd.html", "5_my_sfd_dpgl.html"));
		waitUntil("the shop", () -> "示例五金店".equals(text(profile.get(), R.id.tv_shop_name)));
		return profile;
	}

	/** The shop's photos as the server holds them (StoreMgr.Get), comma-joined. */
	private static String shopPhotos() throws JSONException {
		// Throws JSONException if the answer has no obj.propImages array.
		JSONArray images = new JSONObject(HttpManage.httpPost(RuntimeEnvironment.getApplication(), "https://api.shop.example/api.ashx",
				"method=StoreMgr.Get&userUUID=" + SUPPLIER_UUID, null)).getJSONObject("obj").getJSONArray("propImages");
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < images.length(); i++) {
			// Puts a comma before every image but the first, so ["a","b"] becomes "a,b" and an
			// empty array becomes "", the same form that saveShopPhotos sends as Images.
			joined.append(i == 0 ? "" : ",").append(images.getString(i));
		}
		return joined.toString();
	}

	/**
	 * Replaces the shop's photos on the server with images, sent as given.
	 */
	private static void saveShopPhotos(String images) {
		HttpManage.httpPost(RuntimeEnvironment.getApplication(), "https://api.shop.example/api.ashx",
				"method=StoreMgr.Update&userUUID=" + SUPPLIER_UUID + "&Images=" + images, null);
	}

	@Test
	public void aSupplierEditsTheShopSummary() throws JSONException {
		ActivityController<C3_MimeShopFileManageActivity_> profile = profile();
		profile.get().findViewById(R.id.shop_introduction).performClick();
		C3_MineShopFilePopWindows edit = MineTools.<C3_MineShopFilePopWindows>start(MineTools.next(profile.get())).get();
		// Pausing and stopping the profile here lets the restart below run the same reload as
		// coming back from the editor.
		profile.pause().stop();
		((EditText) edit.findViewById(R.id.multEditText)).setText("鞋用五金配件批发，量大从优。");
		MineTools.tapText(edit, "保存");
		// The editor finishes only once the server has answered the save, so the toast is checked
		// after that answer.
		waitUntil("the change", edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// back on the profile: it loads again, and the session's shop detail follows
		profile.restart().resume();
		waitUntil("the new summary", () -> "鞋用五金配件批发，量大从优。".equals(text(profile.get(), R.id.tv_brief)));
		// The session may be updated later than the view, so the test waits for it before parsing
		// it.
		waitUntil("the session", () -> Properties.getSession().contains("量大从优"));
		assertEquals("鞋用五金配件批发，量大从优。", new JSONObject(Properties.getSession()).getJSONObject("detail").getString("fdShopSummary"));
	}

	@Test
	public void theEditorRefusesAddressMobileAndABadPhoneNumber() {
		C3_MimeShopFileManageActivity_ profile = profile().get();
		profile.findViewById(R.id.shop_address).performClick();
		// Address and mobile open no editor; each tap only shows this toast.
		assertEquals("店铺地址不允许修改", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.phone).performClick();
		assertEquals("手机号码不允许修改", ShadowToast.getTextOfLatestToast());
		profile.findViewById(R.id.telphone).performClick();
		C3_MineShopFilePopWindows edit = MineTools.<C3_MineShopFilePopWindows>start(MineTools.next(profile)).get();
		((EditText) edit.findViewById(R.id.editText)).setText("0201234");
		MineTools.tapText(edit, "保存");
		// "0201234" fails the format check, so the editor shows the toast and stays open.
		assertEquals("您输入的格式错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void shopPhotosAreSavedOnce() {
		C3_MimeShopFileManageActivity_ profile = profile().get();
		// tempSelectBitmap is a static list that carries over between tests, so it is cleared
		// before the photos screen reads it.
		Bimp.tempSelectBitmap.clear(); // as after a fresh start: no photos picked yet
		profile.findViewById(R.id.shop_image_dianpu).performClick();
		C3_MimeShopFileMngUpImgsActivity photos = MineTools.<C3_MimeShopFileMngUpImgsActivity>start(MineTools.next(profile)).get();
		// Mounts the card and registers the media store provider, which the camera's insert and
		// the later queries need.
		MediaStoreDevice.install();
		// Tapping grid item 6 opens the pop whose camera entry is tapped next.
		photos.imgItems.get(6).performClick();
		photos.pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// Hands RESULT_OK back to the screen for the camera intent it started; the shot is the row
		// the provider added on insert.
		MediaStoreDevice.shoot(photos);
		photos.findViewById(R.id.want_submit).performClick(); // the photo is still on its way
		assertEquals("图片上传中，请稍候！", ShadowToast.getTextOfLatestToast());
		// Item 0 is the photo just shot; a progress of 100 means its upload is done.
		waitUntil("the photo's upload", () -> photos.imgItems.get(0).getProgress() == 100);

		// Counting the toasts shown so far lets the check below count only what this submit
		// produces.
		int toasts = ShadowToast.shownToastCount();
		photos.findViewById(R.id.want_submit).performClick();
		waitUntil("the photos saved", photos::isFinishing);
		long end = System.currentTimeMillis() + 1000;
		// Waiting a further second after the screen closes gives a second Update, if one were
		// sent, time to show its toast.
		waitUntil("a while", () -> System.currentTimeMillis() > end);
		// one StoreMgr.Update, one answer
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShopPhotoThatIsNotAPictureClosesThePhotosAndIsKept() throws JSONException {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: bytes that are no picture decode to null
		// The shop's current photos, saved so the finally block can restore them.
		String kept = shopPhotos();
		// the shop's one photo is a file on the server that is not a picture
		String notAPicture = "https://api.shop.example/plugin/upload/web/Shop/lcdh/lcdh.zip";
		saveShopPhotos(notAPicture);
		try {
			// Inside try, so the shop's photos are restored even when an assertion fails.
			C3_MimeShopFileManageActivity_ profile = profile().get();
			Bimp.tempSelectBitmap.clear(); // as after a fresh start: no photos picked yet
			profile.findViewById(R.id.shop_image_dianpu).performClick();
			C3_MimeShopFileMngUpImgsActivity photos = MineTools.<C3_MimeShopFileMngUpImgsActivity>start(MineTools.next(profile)).get();
			// The photos screen closes itself instead of showing a picture it cannot decode.
			waitUntil("the photos to close", photos::isFinishing);
			assertEquals("数据加载异常!", ShadowToast.getTextOfLatestToast());
			assertEquals(notAPicture, shopPhotos()); // nothing posted: the shop keeps its photo
		} finally {
			saveShopPhotos(kept);
		}
	}
}

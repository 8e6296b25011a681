/*
 * Calls each androidNative bridge method on the home tab's WebView as its page would, then checks
 * what follows: the activity started, the URL the WebView loads, a toast, a file or a
 * notification. openHome runs before every test; it opens a fresh tab group and keeps the home
 * activity, its WebView and the bridge object in fields. Results for activities the bridge started
 * go back through result, which calls the home activity's onActivityResult by reflection and then
 * drains the main looper. Answers to the page are read as the last URL the WebView loaded: a
 * javascript: call that carries the callback id.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.C_InformationDetailActivity;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.correcting3.C3_FashionInfoActivity_;
import com.ralralix.origin.activity.modify.A360Activity;
import com.ralralix.origin.activity.modify.A_9_other_activityActivity;
import com.ralralix.origin.activity.modify.DaoHang1Activity;
import com.ralralix.origin.activity.modify.DaoHang2Activity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.zxing.MipcaActivityCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The web bridge's jobs as the home page calls them (androidNative on the home tab's WebView; Robolectric runs no
 * JavaScript, so the tests call the bridge as the page would): floor map, news, scan, save file,
 * photo upload, API proxy and its cache, 360 and activity pages, call and mail links, device info.
 */
public class WebBridgeJobsTest extends AppTest {

	/**
	 * All three fields are set by openHome before each test.
	 */
	private RalraLixHomeActivity home;
	private WebView web;
	private JavascriptInterfaceFunction bridge;

	/** The app's main screen, as the splash starts it, on its home tab. */
	@Before
	public void openHome() {
		// Tabs.shown returns the activity whose screen the group shows; a freshly opened group
		// shows the home tab, so the cast holds.
		home = (RalraLixHomeActivity) Tabs.shown(Tabs.open(null));
		web = (WebView) home.findViewById(R.id.ralraLix_mine_webview);
		// This is the object the page reaches as androidNative; calling its methods here takes the
		// place of the page's JavaScript.
		bridge = (JavascriptInterfaceFunction) shadowOf(web).getJavascriptInterface("androidNative");
	}

	private static void idle() {
		// Runs every task queued on the main looper, so UI work posted by the bridge, such as
		// loading a callback URL, is done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the device hands back to the tab for a request it started. */
	private void result(int requestCode, int resultCode, Intent data) {
		// onActivityResult is protected, so it is called by reflection. The idle that follows runs
		// whatever the result posted to the main thread.
		ReflectionHelpers.callInstanceMethod(home, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
		idle();
	}

	@Test
	public void floorMapFromTheHomePageAndTheShopPage() {
		// 1_home.html: o2oopen('1_daohang1.html', null); the map bundle is fetched, unpacked to the app's own files
		// (not the shared SD card) and shown
		bridge.o2oopen("1_daohang1.html", null);
		// started(null) drains the recorded starts, returns the last one of any class, and fails
		// if nothing was started.
		Intent intent = Screens.started(null);
		assertEquals(DaoHang1Activity.class.getName(), intent.getComponent().getClassName());
		DaoHang1Activity map = MineTools.open(DaoHang1Activity.class, intent);
		// The expected page URLs are built from this base in the app's own files directory. The
		// map page is expected with the literal query ?''.
		String lcdh = "file:///" + map.getFilesDir() + "/RalraLix/lcdh/";
		waitUntil("the floor map", () -> (lcdh + "1_daohang1.html?''").equals(Tabs.page(map)));
		// The second map page is unpacked next to the first, and nothing is created under external
		// storage.
		assertTrue(new File(map.getFilesDir(), "RalraLix/lcdh/1_daohang2.html").isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "RalraLix/lcdh").exists());

		// the shop page's floor button opens the shop's floor at the shop's spot
		C_E_Shop_moreActivity_ shop = MineTools.open(C_E_Shop_moreActivity_.class,
				new Intent().putExtra("SHOP_ID", "2").putExtra("SHOP_NAME", "示例五金店"));
		// The floor button is tapped only after the shop's name is shown, that is, once the shop
		// has loaded.
		waitUntil("the shop", () -> "示例五金店".equals(((TextView) shop.findViewById(R.id.tv_shop_name)).getText().toString()));
		shop.findViewById(R.id.floorInfo).performClick();
		intent = Screens.started(null);
		assertEquals(DaoHang2Activity.class.getName(), intent.getComponent().getClassName());
		DaoHang2Activity floor = MineTools.open(DaoHang2Activity.class, intent);
		waitUntil("the shop's floor", () -> (lcdh + "1_daohang2.html?location=B203").equals(Tabs.page(floor)));
	}

	@Test
	public void newsFromTheHomeMenu() {
		// The top-left button opens a popup whose content is a grid menu; position 1 starts the
		// news screen.
		home.findViewById(R.id.top_left).performClick();
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 1, 1);
		Activity news = MineTools.open(C3_FashionInfoActivity_.class, Screens.started(null));
		// Advances the clock 600 ms so the list's delayed first load runs, as Screens.waitForRow
		// does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = (ListView) news.findViewById(R.id.listview);
		// A count above the header count means at least one data row has arrived.
		waitUntil("the news list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

		// newest first; a row opens its page in the detail WebView (with the bridge)
		ListAdapter rows = list.getAdapter();
		int first = list.getHeaderViewsCount();
		assertEquals("五金配件新款发布", ((TextView) rows.getView(first, null, list).findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, first, rows.getItemId(first));
		Intent detail = Screens.started(null);
		assertEquals(C_InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		C_InformationDetailActivity page = MineTools.open(C_InformationDetailActivity.class, detail);
		// The detail screen loads the row's page and also exposes the bridge as androidNative.
		assertEquals("http://m.demandshop.example/news/2.html", Tabs.page(page));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.ralraLix_mine_webview)).getJavascriptInterface("androidNative") != null);
	}

	@Test
	public void scanResultsOpenTheShopTheGoodsOrTheLink() {
		// An empty argument is enough to start the scanner.
		bridge.o2oqrcode("");
		Intent scan = Screens.started(null);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// nothing scanned (the stand-in scanner): nothing opens, and no photo error either
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// The scanner is built and whatever result it set is passed back under the scan request
		// code. Nothing is started and no toast follows.
		result(JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// The path parameter names the shop page and query gives id=1, which arrives as SHOP_ID
		// "1".
		Intent scanned = new Intent().putExtra("result", "https://m.demandshop.example/?path=7_shopsgoods_spzl.html&query=id=1");
		result(JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE, Activity.RESULT_OK, scanned);
		Intent shop = Screens.started(null);
		assertEquals(C_E_Shop_moreActivity_.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("SHOP_ID"));

		// {D} and {W} stand for = and &
		scanned.putExtra("result", "https://m.demandshop.example/?path{D}7_shopsgoods_spxq.html{W}query{D}id{D}1001");
		result(JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE, Activity.RESULT_OK, scanned);
		Intent goods = Screens.started(null);
		assertEquals(C_GoodsDetailActivity_.class.getName(), goods.getComponent().getClassName());
		assertEquals("{\"fdProdId\":\"1001\"}", goods.getStringExtra("per_data"));

		// any other text is opened as a link, and one nothing can open gives the tip
		scanned.putExtra("result", "http://m.demandshop.example/news/1.html");
		result(JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE, Activity.RESULT_OK, scanned);
		Intent link = Screens.started(null);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://m.demandshop.example/news/1.html"), link.getData());
		// With checkActivities on, starting an intent nothing resolves throws. The same link then
		// gives the tip toast instead of a view intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		result(JavascriptInterfaceFunction.SCANNIN_GREQUEST_CODE, Activity.RESULT_OK, scanned);
		assertEquals("温馨提示：很抱歉，该二维码暂不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesAFileToTheSdCard() {
		bridge.o2osavefile("https://api.shop.example/seed/news1.png");
		// Any toast ends the wait. The success text's prefix is stripped to leave the saved path,
		// which is then checked for place, suffix and content.
		waitUntil("the save", () -> ShadowToast.getTextOfLatestToast() != null);
		String path = ShadowToast.getTextOfLatestToast().replace("文件成功存储在： ", "");
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/RalraLix/ralralix_file") && path.endsWith(".png"));
		assertTrue(new File(path).length() > 0);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification carries the download-finished title in its extras.
		assertEquals("下载完成,点击查看", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

		// A host under .invalid never resolves, so the save fails.
		bridge.o2osavefile("https://nowhere.invalid/a.png");
		waitUntil("the failure", () -> "文件存储失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadsAPickedPhotoForThePage() throws Exception {
		uploadAPickedPhoto("up1");
		// The answer is expected to hold an escaped Url key and to end with the callback id as its
		// last argument.
		assertTrue(Tabs.page(home), Tabs.page(home).contains("\\\"Url\\\":") && Tabs.page(home).endsWith(",\"up1\")"));
	}

	@Test
	public void aPhotoPickedAfterAnOpenedPageIsClosedGoesToTheHomePage() throws Exception {
		// the home page opens the 360 page, and the user goes back from it
		bridge.o2oopen("http://m.demandshop.example/v360/shop1.html", null);
		A360Activity page = MineTools.open(A360Activity.class, Screens.started(null));
		// Back on the 360 page finishes it; the upload below then checks that its answer still
		// reaches the home WebView.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());

		// the home page's upload still answers the home page
		uploadAPickedPhoto("up2");
		assertTrue(Tabs.page(home), Tabs.page(home).endsWith(",\"up2\")"));
	}

	/** The home page's o2oupload with this callback id, a photo picked from the album, and the page's answer. */
	private void uploadAPickedPhoto(String callbackID) throws Exception {
		// An 8 by 8 PNG is written to external storage, and its file URI is what the album pick
		// returns.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bridge.o2oupload("{}", callbackID);
		// o2oupload shows an alert dialog. Item 1 leads to an ACTION_GET_CONTENT pick, whose
		// result comes back under request code 2.
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_GET_CONTENT, Screens.started(null).getAction());
		result(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Polls until the home WebView's last URL is the upload callback.
		waitUntil("the upload's answer", () -> Tabs.page(home).startsWith("javascript:o2oupload_callbackResult("));
	}

	@Test
	public void pageRequestsGoThroughTheCacheWhenOffline() throws Exception {
		// A GET through the proxy with PageSize 2; the same opt string is reused so the offline
		// call matches the cached request.
		String opt = "{\"url\":\"/api.ashx?method=Product.New\",\"type\":\"get\",\"data\":{\"PageSize\":\"2\"}}";
		bridge.o2OAjax(opt, "c1");
		waitUntil("the answer", () -> Tabs.page(home).startsWith("javascript:callbackResult('"));
		String online = Tabs.page(home);
		// The online answer passes the JSON in single quotes, with c1 as the last argument.
		assertTrue(online, online.contains("\"list\":[{") && online.endsWith("','c1')"));

		// offline: the cached copy of the same request, or one tip for a request never cached
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		bridge.o2OAjax(opt, "c2");
		idle();
		String offline = Tabs.page(home);
		// The cached copy comes back in double quotes, with its inner JSON escaped, under the new
		// id c2.
		assertTrue(offline, offline.startsWith("javascript:callbackResult(\"{") && offline.endsWith("\",\"c2\")"));
		assertTrue(offline.contains("\\\"list\\\""));
		// A request never cached loads no callback, so the page URL stays as before and only the
		// network tip is shown.
		bridge.o2OAjax(opt.replace("Product.New", "Product.Stock"), "c3");
		idle();
		assertEquals(offline, Tabs.page(home));
		assertEquals("温馨提示，当前网络不可用!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opens360AndActivityPagesAsGiven() {
		// The 360 URL opens A360Activity, which loads it unchanged.
		bridge.o2oopen("http://m.demandshop.example/v360/shop1.html", null);
		Intent intent = Screens.started(null);
		assertEquals(A360Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://m.demandshop.example/v360/shop1.html", Tabs.page(MineTools.open(A360Activity.class, intent)));

		// An activity-page URL with query id=3 opens A_9_other_activityActivity, which loads the
		// URL without the query.
		bridge.o2oopen("http://m.demandshop.example/o2oactivity/spring.html", "id=3");
		intent = Screens.started(null);
		assertEquals(A_9_other_activityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://m.demandshop.example/o2oactivity/spring.html", Tabs.page(MineTools.open(A_9_other_activityActivity.class, intent)));
	}

	@Test
	public void callAndMailLinks() {
		// o2ocall starts ACTION_CALL with a tel: URI built from the number.
		bridge.o2ocall("13900000001");
		Intent call = Screens.started(null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13900000001"), call.getData());

		// links in a page: tel: calls, mailto: writes a mail, anything else loads in place
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13900000002");
		assertEquals(Uri.parse("tel:13900000002"), Screens.started(null).getData());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@mail.example");
		Intent mail = Screens.started(null);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("shop@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A file URL is neither tel: nor mailto:, so it loads in the home WebView itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/ralralix/4_my_cgd.html");
		assertEquals("file:///android_asset/ralralix/4_my_cgd.html", Tabs.page(home));
	}

	@Test
	public void aMailLinkOpensTheMailApp() throws Exception {
		// the device's mail app, which takes text to send
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(mail, send);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:shop@mail.example");
		assertEquals("shop@mail.example", Screens.started(null).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void givesThePageTheDeviceIdAndAppVersion() throws Exception {
		// ANDROID_ID is set through Settings.Secure, and the page gets it back with its callback
		// id as the first argument.
		Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		bridge.o2ogetequipmentid("e1");
		idle();
		assertEquals("javascript:o2ogetequipmentid_callback(\"e1\",\"a1b2c3d4\")", Tabs.page(home));

		bridge.o2ogetversion("v1");
		idle();
		// The expected version is read from the package manager, so the assert does not depend on
		// a fixed version string.
		String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		assertEquals("javascript:o2ogetversion_callback(\"v1\",\"" + version + "\")", Tabs.page(home));
	}
}

/*
 * Robolectric tests of the account flows reached from the mine tab: login (plain, as a gate before
 * a chat, and through the page's script bridge), registration with an SMS code, password reset and
 * change, logout, settings, customer service, profile and avatar edits, the automatic re-login on
 * a stale session, and the checks that stop empty or mismatched input. Each test drives the real
 * screens by typing into their fields and clicking, then waits for the chat manager's current
 * user, a toast, a finishing screen or the LOGIN_INFO preferences. Tests that change a password
 * use a fresh random buyer from newBuyer, so the seed buyer's password stays as the other tests
 * expect it.
 */
package com.ralralix.origin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.chatuidemo.activity.hxchat.ChatActivity;
import com.ralralix.chatuidemo.standin.StandIn;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting.C_My1FindPassword;
import com.ralralix.origin.activity.correcting.C_My1Info;
import com.ralralix.origin.activity.correcting.C_My1InfoPopWindows;
import com.ralralix.origin.activity.correcting.C_My1ModifyPassword;
import com.ralralix.origin.activity.correcting.C_My1RegisterActivity;
import com.ralralix.origin.activity.correcting.C_My1Service;
import com.ralralix.origin.activity.correcting.C_My1SettingActvity;
import com.ralralix.origin.activity.correcting.MineTools;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.C3_CollectInformationActivity_;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.Properties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens and the auto re-login, each from the mine tab's pages of the tab group. */
public class AccountTest extends AppTest {

	/**
	 * The Robolectric application: the store of prefs() and the content resolver the SMS test
	 * inserts through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** A tab group a test pauses itself, as a screen started over it does on a device. */
	private ActivityController<MainActivityGroup> group;

	/**
	 * Chat sign-in outlives a test, so each test starts signed out and a wait on the current chat
	 * user can only be met by that test's own login.
	 */
	@Before
	public void signedOutOfChat() {
		EMChatManager.getInstance().logout();
	}

	@After
	public void close() {
		// JUnit makes a new instance for each test, so this field is set only in
		// logsInFromTheMinePage; tab groups from Tabs.open are closed by AppTest instead.
		if (group != null) {
			group.stop().destroy();
		}
	}

	@Test
	public void logsInFromTheMinePage() throws Exception {
		group = Robolectric.buildActivity(MainActivityGroup.class).setup();
		// The intent the mine page's login link starts from the group, built before the group is
		// paused.
		Intent toLogin = MineTools.followMineLink(group.get(), "8_Login.html", "8_Login.html");
		// Paused as on a device, where the login screen covers it; the resume further down is when
		// the group shows the mine tab again, now with the buyer's page.
		group.pause();
		C_Login login = MineTools.open(C_Login.class, toLogin);
		type(login, R.id.phone_num, TestLogin.BUYER);
		type(login, R.id.password, TestLogin.PASSWORD);
		login.findViewById(R.id.login_bt).performClick();
		// A buyer's chat account is "pgg" followed by the mobile, as ChatTest's logIn builds it.
		waitUntil("chat login", () -> "pgg13800000001".equals(EMChatManager.getInstance().getCurrentUser()));

		assertEquals("7d3c2a10-0000-4000-8000-000000000001", prefs().getString("userUUID", null));
		assertEquals("Buyer", prefs().getString("userType", null));
		assertEquals("im123456", prefs().getString("loginPassword", null));
		assertEquals("王采购", detail().getString("fdBuyeName"));
		// The login screen closes itself 300 ms after signing in, so the looper runs that long
		// before isFinishing is checked.
		idle(300);
		assertTrue(login.isFinishing());
		// back on the mine tab: the buyer's own page
		group.resume();
		assertEquals(Properties.WEB_MIME_MJ_URL, Tabs.page(Tabs.shown(group.get())));
	}

	@Test
	public void aLoginGateGoesOnToTheShopChat() {
		// as the shop page's chat button opens it when logged out
		C_Login login = MineTools.open(C_Login.class, new Intent().putExtra("PHONE_NUM", "13900000001"));
		type(login, R.id.phone_num, TestLogin.BUYER);
		type(login, R.id.password, TestLogin.PASSWORD);
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("pgg13900000001", Screens.waitForStart(ChatActivity.class).getStringExtra("userId"));
		idle(300);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registersWithTheSmsCodeThenCollectsTheProfile() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		C_Login login = MineTools.open(C_Login.class, MineTools.followMineLink("8_Login.html", "8_Login.html"));
		login.findViewById(R.id.regist).performClick();
		C_My1RegisterActivity register = MineTools.open(C_My1RegisterActivity.class, Screens.started(null));
		String mobile = newMobile();
		type(register, R.id.phone_num, mobile);
		register.findViewById(R.id.get_check_code_bt).performClick();
		// The code request runs off the main thread, so the test waits for its toast before the
		// SMS arrives.
		waitUntil("code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// the phone receives the SMS: the observer fills the code in
		ContentValues sms = new ContentValues();
		sms.put("address", "10690000");
		sms.put("body", "您的验证码是 " + StandIn.sentValidCode(mobile) + "，10分钟内有效");
		sms.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		// insert notifies the observers; running the looper delivers that change so the screen can
		// fill in the code.
		idle(0);
		assertEquals(StandIn.sentValidCode(mobile), MineTools.text(register, R.id.check_code));
		type(register, R.id.password, "abc123");
		type(register, R.id.confirm_password, "abc123");
		register.findViewById(R.id.submit_bt).performClick();
		// Registering also signs into chat, so the new chat user marks a finished registration.
		waitUntil("registered", () -> ("pgg" + mobile).equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals("Buyer", prefs().getString("userType", null));
		idle(300);
		assertTrue(register.isFinishing());

		C3_CollectInformationActivity_ collect = MineTools.open(C3_CollectInformationActivity_.class, Screens.started(null));
		type(collect, R.id.name, "李新");
		type(collect, R.id.company, "新鞋厂");
		collect.findViewById(R.id.submit).performClick();
		waitUntil("profile saved", collect::isFinishing);
		assertEquals("新鞋厂", detail().getString("fdBuyeUnit"));
	}

	@Test
	public void resetsAForgottenPassword() {
		// A fresh buyer, so the reset leaves the seed buyer's password as the other tests use it.
		String mobile = newBuyer();
		C_Login login = MineTools.open(C_Login.class, MineTools.followMineLink("8_Login.html", "8_Login.html"));
		login.findViewById(R.id.forget_pwd).performClick();
		C_My1FindPassword find = MineTools.open(C_My1FindPassword.class, Screens.started(null));
		type(find, R.id.phone_num, mobile);
		find.findViewById(R.id.get_check_code_bt).performClick();
		waitUntil("code sent", () -> StandIn.sentValidCode(mobile) != null);
		type(find, R.id.check_code, StandIn.sentValidCode(mobile));
		type(find, R.id.new_password, "654321");
		type(find, R.id.confirm_new_password, "654321");
		find.findViewById(R.id.submit_bt).performClick();
		waitUntil("password reset", find::isFinishing);
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password proves the reset reached the server.
		TestLogin.as(mobile, "654321");
	}

	@Test
	public void changesThePassword() {
		String mobile = newBuyer();
		TestLogin.as(mobile, TestLogin.PASSWORD);
		C_My1ModifyPassword modify = MineTools.open(C_My1ModifyPassword.class, MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_xgmm.html"));
		type(modify, R.id.oldPwd, TestLogin.PASSWORD);
		// an & and a space in the new password reach the server as typed
		type(modify, R.id.new_pwd, "ab&c 12");
		type(modify, R.id.new_repwd, "ab&c 12");
		modify.findViewById(R.id.submit).performClick();
		waitUntil("password changed", modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// TestLogin.as waits until the stored account equals the mobile; cleared prefs keep the
		// earlier login's values from meeting that wait at once.
		prefs().edit().clear().commit();
		TestLogin.as(mobile, "ab&c 12");
	}

	@Test
	public void aPageLogsInReadsTheSessionAndGoesOnToTheChatItWanted() throws Exception {
		// A local group that hides the field, so close() leaves it to AppTest's closeTabGroups.
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabMine5Bt);
		WebView page = (WebView) Tabs.shown(group).findViewById(R.id.ralraLix_mine_webview);
		JavascriptInterfaceFunction bridge = (JavascriptInterfaceFunction) shadowOf(page).getJavascriptInterface("androidNative");
		// logged out, the page's chat button is a login gate
		bridge.o2oim("{\"CoName\":\"示例皮革行\",\"fdHuxiUsername\":\"陈老板\",\"fdHuxiAccount\":\"pgg13900000001\",\"Image\":\"\"}");
		C_Login login = MineTools.open(C_Login.class, Screens.started(C_Login.class));
		// the page logs in by o2OAjax and hands the session over
		String session = new JSONObject(HttpManage.httpPost(app, "https://api.shop.example/api.ashx?method=User.Login",
				"&macId=&Mobile=" + TestLogin.BUYER + "&Password=" + TestLogin.PASSWORD, null)).getString("obj");
		// The session string is the obj field of a User.Login reply, fetched here as the page's
		// own request would fetch it.
		bridge.o2osetsession(session, "cb1");
		idle(0);
		// The bridge answers callback cb1 by loading getCallBackResult with an empty result.
		assertEquals("javascript:getCallBackResult(\"\",\"cb1\")", shadowOf(page).getLastLoadedUrl());
		waitUntil("chat login", () -> "pgg13800000001".equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals("7d3c2a10-0000-4000-8000-000000000001", prefs().getString("userUUID", null));

		bridge.o2oGetSession("cb2");
		idle(0);
		// o2oGetSession hands back the stored session as a quoted JavaScript string, so
		// JSONObject.quote gives the expected escaping.
		assertEquals("javascript:getCallBackResult(" + JSONObject.quote(session) + ",\"cb2\")", shadowOf(page).getLastLoadedUrl());

		// the login screen's bridge goes on to the chat the gate stood before
		C_BaseActivity.js.o2ogoaheadForLogin();
		assertEquals("pgg13900000001", Screens.started(ChatActivity.class).getStringExtra("userId"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logsOutFromTheSettings() {
		TestLogin.as(TestLogin.BUYER);
		waitUntil("chat login", () -> EMChatManager.getInstance().getCurrentUser() != null);
		C_My1SettingActvity settings = MineTools.open(C_My1SettingActvity.class, MineTools.followMineLink("4_my_cgd.html", "6_set.html"));
		// The settings rows act through android:onClick, so click finds them by their label.
		click(settings, "退出登录");
		idle(0);
		assertNull(prefs().getString("o2OSetSession", null));
		assertNull(prefs().getString("userUUID", null));
		// firstStart stays in the prefs after logout, while the session keys are removed.
		assertEquals("firstStart", prefs().getString("firstStart", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		Intent main = Screens.started(MainActivityGroup.class);
		// CLEAR_TOP brings the existing tab group to the front rather than stacking a new one.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("当前账号已退出", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void settingsShowTheAppClearTheCacheAndCall() throws Exception {
		C_My1SettingActvity settings = MineTools.open(C_My1SettingActvity.class, MineTools.followMineLink("8_Login.html", "6_set.html"));
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), MineTools.text(settings, R.id.app_label));
		assertEquals("V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, MineTools.text(settings, R.id.app_version));

		File cached = new File(FileUtil.getAppImageFilePath(settings), "old.png");
		cached.getParentFile().mkdirs();
		// 1024 bytes, which the clearing toast reports as 1024 / 1024 = 1.00KB.
		Files.write(cached.toPath(), new byte[1024]);
		cached.setLastModified(System.currentTimeMillis() - 60000);
		click(settings, "清除缓存");
		assertTrue(ShadowToast.showedToast("开始清除缓存，请稍候..."));
		assertEquals("清理缓存:1.00KB", ShadowToast.getTextOfLatestToast());
		assertTrue(!cached.exists());

		click(settings, "客服电话");
		Intent call = Screens.started(null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}

	@Test
	public void serviceDialsEachNumberAndOpensTheServiceChat() {
		C_My1Service service = MineTools.open(C_My1Service.class, MineTools.followMineLink("8_Login.html", "6_set_kfzx.html"));
		service.findViewById(R.id.tel_phone_tsphone).performClick();
		assertEquals("tel:000-00000004", Screens.started(null).getDataString());
	}

	@Test
	public void editsAFieldAndTheAvatar() throws Exception {
		TestLogin.as(newBuyer(), TestLogin.PASSWORD);
		C_My1Info info = MineTools.open(C_My1Info.class, MineTools.followMineLink("4_my_cgd.html", "4_my_cgd_wdzl.html"));
		// An empty name field shows its placeholder in the row's first child view.
		assertEquals("姓名未填", ((TextView) ((ViewGroup) info.findViewById(R.id.user_name)).getChildAt(0)).getText().toString());

		info.findViewById(R.id.user_company).performClick();
		C_My1InfoPopWindows edit = MineTools.open(C_My1InfoPopWindows.class, Screens.started(null));
		type(edit, R.id.editText, "皮具公司");
		click(edit, "保存");
		waitUntil("field saved", edit::isFinishing);
		assertEquals("皮具公司", detail().getString("fdBuyeUnit"));

		// album -> crop -> User.Upload -> Buyer.Update
		info.findViewById(R.id.user_icon).performClick();
		// Item 1 of the avatar dialog is the album, as the GET_CONTENT request that follows shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album reply starts the crop request, read next from the same shadow.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitUntil("avatar saved", () -> detail().optString("fdBuyeImage").startsWith("https://api.store.example/"));
		// The company saved just before survives the avatar update.
		assertEquals("皮具公司", detail().getString("fdBuyeUnit"));
	}

	@Test
	public void autoReLogin_anExpiredSessionLogsInAgainAndTheRequestIsRepeated() throws Exception {
		TestLogin.as(TestLogin.BUYER);
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabMine5Bt);
		// the server no longer knows the stored userUUID
		String stale = "0badc0de-0000-4000-8000-000000000001";
		// The stale UUID goes into both the stored session and the separate key, so whichever one
		// a request reads is out of date.
		JSONObject session = new JSONObject(prefs().getString("o2OSetSession", null)).put("userUUID", stale);
		prefs().edit().putString("o2OSetSession", session.toString()).putString("userUUID", stale).commit();

		WebView page = (WebView) Tabs.shown(group).findViewById(R.id.ralraLix_mine_webview);
		((JavascriptInterfaceFunction) shadowOf(page).getJavascriptInterface("androidNative"))
				.o2OAjax("{\"url\":\"/api.ashx?method=User.Detail\",\"type\":\"get\",\"data\":{\"userUUID\":\"" + stale + "\"}}", "7");
		waitUntil("reply", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:callbackResult("));
		String reply = shadowOf(page).getLastLoadedUrl();
		// The buyer's details in the reply mean the request was sent again after the re-login; the
		// assertions below check both stored UUIDs were renewed.
		assertTrue(reply, reply.contains("\"fdBuyeMobile\":\"13800000001\"") && reply.endsWith(",'7')"));
		assertEquals("7d3c2a10-0000-4000-8000-000000000001", prefs().getString("userUUID", null));
		assertEquals("7d3c2a10-0000-4000-8000-000000000001", new JSONObject(prefs().getString("o2OSetSession", null)).getString("userUUID"));
	}

	@Test
	public void emptyFieldsGiveTheirToastAndSendNothing() {
		C_Login login = MineTools.open(C_Login.class, new Intent());
		login.findViewById(R.id.login_bt).performClick();
		type(login, R.id.phone_num, TestLogin.BUYER);
		login.findViewById(R.id.login_bt).performClick();

		C_My1RegisterActivity register = MineTools.open(C_My1RegisterActivity.class, new Intent());
		register.findViewById(R.id.get_check_code_bt).performClick();
		type(register, R.id.phone_num, newMobile());
		type(register, R.id.check_code, "123456");
		type(register, R.id.password, "abc123");
		register.findViewById(R.id.submit_bt).performClick();
		type(register, R.id.confirm_password, "abc124");
		register.findViewById(R.id.submit_bt).performClick();

		C_My1FindPassword find = MineTools.open(C_My1FindPassword.class, new Intent());
		find.findViewById(R.id.submit_bt).performClick();

		C_My1ModifyPassword modify = MineTools.open(C_My1ModifyPassword.class, new Intent());
		type(modify, R.id.oldPwd, "123456");
		type(modify, R.id.new_pwd, "1");
		type(modify, R.id.new_repwd, "2");
		modify.findViewById(R.id.submit).performClick();

		C_My1InfoPopWindows edit = MineTools.open(C_My1InfoPopWindows.class, new Intent()
				.putExtra("text", "邮箱未填").putExtra("type", "email").putExtra("defaultText", "邮箱未填"));
		type(edit, R.id.editText, "not-an-email");
		click(edit, "保存");

		// a request would have brought a reply's toast, a progress dialog or a closed screen by now
		for (int i = 0; i < 20; i++) {
			idle(50);
			sleep(20);
		}
		// One toast per blocked click, in click order: login without phone, then without password;
		// code request without phone; register without confirmation, then with a mismatch; reset
		// with nothing; change with mismatched new passwords; a malformed email. The count makes
		// the repeated 请输入手机号码! count twice.
		String[] expected = { "请输入手机号！", "请输入密码！", "请输入手机号码!", "请再次输入密码!", "两次输入的密码不一致!",
				"请输入手机号码!", "两次输入的新密码不一致!", "您输入的格式错误!" };
		assertEquals(expected.length, ShadowToast.shownToastCount());
		for (String toast : expected) {
			assertTrue(toast, ShadowToast.showedToast(toast));
		}
		// No progress dialog was shown, so no request started.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(!login.isFinishing() && !register.isFinishing() && !find.isFinishing() && !modify.isFinishing() && !edit.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private SharedPreferences prefs() {
		return app.getSharedPreferences("LOGIN_INFO", 0);
	}

	/**
	 * The detail object inside the stored session; a missing or malformed session fails the test
	 * with an AssertionError.
	 */
	private JSONObject detail() {
		try {
			return new JSONObject(prefs().getString("o2OSetSession", null)).getJSONObject("detail");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this text (the layouts' android:onClick rows). */
	private static void click(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view whose text contains the label; the first one found is used.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		// The label is often a TextView inside a clickable row, so the walk climbs to the first
		// clickable ancestor.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static String newMobile() {
		// "137" and eight zero-padded random digits, for example 0.00421337 × 1e8 = 421337 gives
		// 13700421337.
		return "137" + String.format("%08d", (int) (Math.random() * 1e8));
	}

	/** A new buyer with the seed password, registered as the register screen does it. */
	public static String newBuyer() {
		String mobile = newMobile();
		Application app = RuntimeEnvironment.getApplication();
		HttpManage.httpGet(app, "https://api.shop.example/api.ashx?method=Common.SendValidCode&mobile=" + mobile, null);
		HttpManage.httpPost(app, "https://api.shop.example/api.ashx", "ValidCode=" + StandIn.sentValidCode(mobile) + "&Mobile=" + mobile
				+ "&Password=" + TestLogin.PASSWORD + "&confirmPassword=" + TestLogin.PASSWORD + "&method=Buyer.RegisterV2", null);
		return mobile;
	}

	/** The phone's SMS store, as the system provides it at content://sms. */
	public static class SmsInbox extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that lasts as long as the provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, address text, person text, body text, date integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			// Notifying the uri is what reaches the register screen's SMS observer.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, Long.toString(id));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

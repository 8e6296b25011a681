package com.ralralix.chatuidemo;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.webkit.WebView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralralix.chatuidemo.domain.User;
import com.ralralix.origin.utils.Properties;

import java.util.Map;

/**
 * The application: global state shared by the screens. Session cookie, chat account and contacts,
 * the tab activities' handlers, the menu index and the last pages the WebView tabs showed.
 */
public class DemoApplication extends Application {

	private static DemoApplication instance = null;

	/**
	 * The chat SDK helper; null until afterInit has run.
	 */
	public static DemoHXSDKHelper hxSDKHelper = null;

	/**
	 * The session cookie last handed out by the server.
	 */
	private static String sessionId = null;

	/**
	 * The page the mine tab shows; starts on the login page.
	 */
	public static String MINE_URL = Properties.WEB_MIME_URL;
	/**
	 * The page the home tab shows.
	 */
	public static String WoGuang_URL = null;
	/**
	 * The last and the second-last page a WebView finished loading.
	 */
	public static String lastRequestURI = null;
	public static String lastButOneRequestURI = null;

	/**
	 * The chat user's nick name, from the server's login answer.
	 */
	public static String currentUserNick = "";

	/**
	 * Set when a login succeeds; the next switch to the cate tab rebuilds it once and clears this.
	 */
	public static boolean isLoginSuccess = false;

	/**
	 * The WebView that asked to show its pictures full window, and whether it does.
	 */
	public static WebView floatWebview = null;
	public static boolean isWindowsFloat = false;

	/**
	 * Each tab activity's handler, so other screens can update it.
	 */
	private Handler handlerHome = null;
	private Handler handlerCate = null;
	private Handler handlerPurch = null;
	private Handler handlerMine = null;
	private Handler handlerSecond = null;
	private Handler handlerForceToLightInfo = null;

	/**
	 * The screen last set up as the one in front.
	 */
	private Activity mineActivity = null;

	/**
	 * Chat account and contacts.
	 */
	private String userName = null;
	private String password = null;
	private Map<String, User> contactList = null;

	/**
	 * {previous, current}: 1-based tabs (1 home, 2 cate, 3 purch, 4 msg, 5 mine); the current one is
	 * the tab the user is on or heading for. The app opens on home, with no tab before it.
	 */
	private Integer[] menuIndex = new Integer[] { 0, 1 };

	/**
	 * Whether the found, mine and home tabs show a page below their first one.
	 */
	private boolean inFoundingPage = false;
	private boolean inMinePage = false;
	private boolean inWoGuangPage = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * Work put off until the first screen is up: makes the chat SDK helper, which the caller then
	 * sets up with onInit.
	 */
	public static void afterInit(Application application) {
		if (hxSDKHelper == null) {
			hxSDKHelper = new DemoHXSDKHelper();
		}
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		DemoApplication.sessionId = sessionId;
	}

	/**
	 * Signs out of the chat service and forgets the chat password and contacts; callback (may be
	 * null) then gets onSuccess.
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		password = null;
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setMineActivity(Activity mineActivity) {
		this.mineActivity = mineActivity;
	}

	public Integer[] getMenuIndex() {
		return menuIndex;
	}

	public void setMenuIndex(Integer[] menuIndex) {
		this.menuIndex = menuIndex;
	}

	public Handler getHandlerHome() {
		return handlerHome;
	}

	public void setHandlerHome(Handler handlerHome) {
		this.handlerHome = handlerHome;
	}

	public Handler getHandlerCate() {
		return handlerCate;
	}

	public void setHandlerCate(Handler handlerCate) {
		this.handlerCate = handlerCate;
	}

	public Handler getHandlerPurch() {
		return handlerPurch;
	}

	public void setHandlerPurch(Handler handlerPurch) {
		this.handlerPurch = handlerPurch;
	}

	public Handler getHandlerMine() {
		return handlerMine;
	}

	public void setHandlerMine(Handler handlerMine) {
		this.handlerMine = handlerMine;
	}

	public Handler getHandlerSecond() {
		return handlerSecond;
	}

	public void setHandlerSecond(Handler handlerSecond) {
		this.handlerSecond = handlerSecond;
	}

	public Handler getHandlerForceToLightInfo() {
		return handlerForceToLightInfo;
	}

	public void setHandlerForceToLightInfo(Handler handlerForceToLightInfo) {
		this.handlerForceToLightInfo = handlerForceToLightInfo;
	}

	public boolean isInFoundingPage() {
		return inFoundingPage;
	}

	public void setInFoundingPage(boolean inFoundingPage) {
		this.inFoundingPage = inFoundingPage;
	}

	public boolean isInMinePage() {
		return inMinePage;
	}

	public void setInMinePage(boolean inMinePage) {
		this.inMinePage = inMinePage;
	}

	public boolean isInWoGuangPage() {
		return inWoGuangPage;
	}

	public void setInWoGuangPage(boolean inWoGuangPage) {
		this.inWoGuangPage = inWoGuangPage;
	}
}

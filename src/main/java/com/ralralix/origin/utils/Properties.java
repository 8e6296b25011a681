/*
 * Holds app-wide constants: local asset page URLs, server endpoints, preference keys and page
 * names. It also has getters that read the logged-in user's details from the LOGIN_INFO shared
 * preferences file. The getters need DemoApplication to exist already, since they open the
 * preferences through its instance.
 */
package com.ralralix.origin.utils;

import android.content.SharedPreferences;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.utils.StringUtil;

/**
 * 系统常量类
 */
public class Properties {
    /**
     * This is not final, so code can change the page size at run time for every reader.
     */
    public static int PAGE_SIZE = 20;
	public static final String kefuPhoneNum = "kefuPhoneNum";
	public static final String WEB_HOME_URL = "file:///android_asset/ralralix/1_home.html";

	public static final String WEB_MIME_URL = "file:///android_asset/ralralix/8_Login.html";
	public static final String WEB_FOUNDING_URL = "file:///android_asset/ralralix/3_found_xp.html";

	public static final String WEB_MIME_MJ_URL = "file:///android_asset/ralralix/4_my_cgd.html";

	public static final String WEB_MIME_SJ_URL = "file:///android_asset/ralralix/5_my_sfd.html";


	public static final String WEB_MIME_SETTING_URL = "file:///android_asset/ralralix/6_set.html";

	public static final int INETERFACE_TYPE_REPORT_VIEW = 2; // 统计接口
	/**
	 * Prepending this to a page name such as 6_set.html gives WEB_MIME_SETTING_URL.
	 */
	public static final String LOAD_HEAD_URI = "file:///android_asset/ralralix/"; // 本地页面路径前缀

	public static final String SERVER_URL_FORMAL = "https://api.mall.example";
	public static final String SERVER_URL = "https://api.mall.example";
	public static final String SERVER_URL_TEST = "https://test.mall.example:446";
	public static final String URL = "https://api.mall.example/api.ashx?method=";
	public static final String APP_CACAHE_DIRNAME = "/webcache";

	//是否强制更新
	public static final boolean isVersionUpdate = true;

	public static final String APP_PACKAGE_NAME = "com.ralralix.chatuidemo";
	public static final String APP_VERSION_URL = "https://api.mall.example/api.ashx?method=Common.Version&Type=Andriod";
	/**
	 * Computed once when the class initializes, so the name stays the same for the whole process:
	 * ralralix, then the millisecond time, then .apk.
	 */
	public static final String APP_NAME = "ralralix"+System.currentTimeMillis()+".apk";

	public static final String CUSTOM_SERVICE_PHONE = "13000000000"; // 客服电话号码

	public static final class LoginInfo{
		public static final String LOGIN_PGG_ACCOUNT = "loginPGGAccount";
		public static final String USERUUID = "userUUID";
		public static final String USER_TYPE = "userType";
		public static final String LOGIN_HUANXIN_ACCOUNT = "loginHuanxinAccount";
		public static final String LOGIN_PASSWORD = "loginPassword";
		public static final String IS_KEFU = "IsKefu";
	}

	public static final String LOGIN_INFO = "LOGIN_INFO";

	public static String getSession()  {
		// Mode 0 is MODE_PRIVATE. Returns null when no session has been stored.
		SharedPreferences sp = DemoApplication.getInstance().getSharedPreferences(
				LOGIN_INFO, 0);
		return sp.getString("o2OSetSession",null);
	}

	public static String getUserUUID()  {
		SharedPreferences sp = DemoApplication.getInstance().getSharedPreferences(
				LOGIN_INFO, 0);
		// Unlike the other getters, this one defaults to an empty string rather than null.
		return sp.getString(Properties.LoginInfo.USERUUID,"");
	}

	public static String getUserType()  {
		SharedPreferences sp = DemoApplication.getInstance().getSharedPreferences(
				LOGIN_INFO, 0);
		return sp.getString(Properties.LoginInfo.USER_TYPE,null);
	}

	public static boolean isKeFu()  {
		SharedPreferences sp = DemoApplication.getInstance().getSharedPreferences(
				LOGIN_INFO, 0);
		String isKeFu = sp.getString(Properties.LoginInfo.IS_KEFU,null);
		// Only the text "true", in any letter case, counts; null, empty or any other value gives
		// false.
		if(StringUtil.isEmpty(isKeFu) || !isKeFu.equalsIgnoreCase("true")) {
			return false;
		}
		return true;
	}

	public static final class NoNeedToDrumpPath{
		public static final String foundingNewGoodsURI = "3_found_xp.html";
		public static final String foundingWangPuURI = "3_found_stock.html";
		public static final String foundingCommondURI = "3_found_xq.html";
		public static final String searchingGoodsURI = "1_home_search_goods.html";
		public static final String searchingShopsURI = "1_home_search_shops.html";
		public static final String collectingShopsURI = "4_my_cgd_wdsc_shops.html";
		public static final String collectingGoodsURI = "4_my_cgd_wdsc_doods.html";
		public static final String detailShopsURI = "7_shopsgoods_spzl.html";
		public static final String hotGoodsURI = "7_shopsgoods_sxsp.html";

		/**
		 * Gathers the nine page names above into one array, in declaration order.
		 */
		public static final String[] pathURIs = {foundingNewGoodsURI, foundingWangPuURI,
                foundingCommondURI, searchingGoodsURI, searchingShopsURI, collectingShopsURI,
				collectingGoodsURI, detailShopsURI, hotGoodsURI};
	}

	public static final class autoLoginUri{
		String phoneNum = null;
		String equipmentId = null;
		String code = null;

		public autoLoginUri(String phoneNum, String equipmentId, String code){
			this.phoneNum = phoneNum;
			this.equipmentId = equipmentId;
			this.code = code;
		}

		public String getAUTO_LOGIN_URI(){
			// Values are appended as given, without encoding. For example, phone 1, id x and code
			// 9 give SERVER_URL + /api.ashx?method=User.AutoLogin&Phone=1&MacId=x&Code=9.
			return SERVER_URL+"/api.ashx?method=User."+"AutoLogin"+"&Phone="+phoneNum+"&MacId="+equipmentId+"&Code="+code;
		}
	}

	public static final int TENDAY = 1;

	public static final int MONTH = 2;

	public static final int YEAR = 3;

}

/*
 * Bridges JavaScript in a WebView to native Android features: ajax requests with an offline cache,
 * login-session storage in the "LOGIN_INFO" SharedPreferences, chat-server login, page navigation,
 * QR scanning, image upload, and device id and version queries. Results go back to the page by
 * posting, on the WebView's thread, a javascript: URL that calls a page function with JSON-quoted
 * arguments and the caller's callback id. o2OAjax either answers from the cache when offline or
 * hands the request to O2OAjaxHttpAsyncTask along with this object. ajaxHTTPRequestHasNet performs
 * the request, caches listed paths, and passes the reply to reLogin, which on err_code "-1" logs
 * in again and retries the request, or else clears the session and restarts the main screen. The
 * "o2OSetSession" preference is the shared login flag: o2osetsession writes or clears it, and
 * o2oopen, o2oim, o2oGetSession and o2ogoaheadForLogin read it to decide what to do.
 */
package com.ralralix.origin.domain;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.ChatActivity;
import com.ralralix.chatuidemo.db.UserDao;
import com.ralralix.chatuidemo.domain.User;
import com.ralralix.chatuidemo.utils.CommonUtils;
import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.base_activity.RalraLixBaseActivity;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.modify.A360Activity;
import com.ralralix.origin.activity.modify.A_9_other_activityActivity;
import com.ralralix.origin.activity.modify.DaoHang1Activity;
import com.ralralix.origin.activity.modify.DaoHang2Activity;
import com.ralralix.origin.activity.modify.DaoHang3Activity;
import com.ralralix.origin.activity.modify.DaoHangF1Activity;
import com.ralralix.origin.dbs.CacheDBManage;
import com.ralralix.origin.http_utils.HttpGetAndHttpPost;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.CheckVersionUtils;
import com.ralralix.origin.utils.ClassMappingURI;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.umeng.socialize.utils.Log;
import com.zxing.MipcaActivityCapture;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one WebView and its hosting activity; several methods cast that activity to
 * RalraLixBaseActivity, so they throw ClassCastException when the object was built with any other
 * Activity.
 */
public class JavascriptInterfaceFunction {

	protected static final String TAG = "JavascriptInterfaceFunction";
	private Context context = null;
	private WebView webview = null;
	private Activity activity = null;

	// 为true时不再打开登录页面
	private static boolean isDonotToOpenLoginPage = false;

	// 定义没有网络时候提示是否已经提示
	private static boolean isShowNetworkTip = false;

	// 定义需要被缓存的请求地址数组
	private static String[] containerURI = { "user.detail", "stroe.get",
			"product.new", "demand.list", "product.stock", "advertising.get",
			"demand.list", "product.homepagerecommend", "common.categories" };

	/**
	 * Reassigned by o2OAjax, o2osetsession and the session setters. setCache reads it with no null
	 * check, so it relies on o2OAjax having set it before the request ran; a null here makes
	 * setCache's catch skip caching silently.
	 */
	SharedPreferences userSettings = null;

	WebSettings webSettings = null;

	private boolean autoLogin = false;

	Handler o2oAjaxHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	/**
	 * Stores the references only; nothing is read from them until a bridge method is called.
	 */
	public JavascriptInterfaceFunction(Context context, WebView webview,
			Activity activity, WebSettings webSettings) {
		this.context = context;
		this.webview = webview;
		this.activity = activity;
		JavascriptInterfaceFunction.this.webSettings = webSettings;
	}

	public JavascriptInterfaceFunction(Context context, WebView webview,
			RalraLixBaseActivity activity, WebSettings webSettings) {
		this.context = context;
		this.webview = webview;
		this.activity = activity;
		JavascriptInterfaceFunction.this.webSettings = webSettings;
	}

	/**
	 * Offline, the reply comes from the cache entry keyed by the request's GET URL, which is the
	 * same key setCache writes for both GET and POST, so offline reads match earlier online
	 * writes. Online, jsons is still null when passed to the async task, and the session id from
	 * DemoApplication is the task's argument.
	 */
	@JavascriptInterface
	@TargetApi(19)
	public void o2OAjax(String opt, String callbackID) throws JSONException {
		userSettings = context.getSharedPreferences("LOGIN_INFO",
				Context.MODE_PRIVATE);
		String sessionID = DemoApplication.getSessionId();

		O2OAjaxOptionsModel o2OAjaxOptionsModel = new O2OAjaxOptionsModel(opt);

		JSONObject jsons = null;

		if (!DeviceUtil.isNetworkAvailable(context)) {
			cacheDbM = new CacheDBManage(context);
			CacheModel cm = (CacheModel) cacheDbM
					.queryByKey(HttpGetAndHttpPost
							.getHTTPGetURL(o2OAjaxOptionsModel));
			if (cm != null) {
				jsons = new JSONObject(cm.getContent());
				// 无网络时返回缓存的结果
				final JSONObject jsonPostObject = jsons;
				// Methods marked @JavascriptInterface run on a WebView background thread, while
				// loadUrl must run on the WebView's own thread, so the callback is posted.
				webview.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = jsonPostObject;
							// Both arguments go through jsString, so quotes or backslashes inside
							// the cached JSON cannot break the generated script.
							webview.loadUrl("javascript:callbackResult("
									+ jsString(json.toString()) + ","
									+ jsString(callbackID) + ")");
						} catch (Exception e) {
						}
					}
				});
			} else {
				// The toast shows at most once per offline period; ajaxHTTPRequestHasNet clears
				// the flag on the next online request, so the next loss of network warns again.
				if (!isShowNetworkTip) {
					MyToast.show(activity, "温馨提示，当前网络不可用!",
							Toast.LENGTH_SHORT);
					isShowNetworkTip = true;
				}
			}
		} else {
			new O2OAjaxHttpAsyncTask(webview, callbackID, this,
					o2OAjaxOptionsModel, jsons).execute(sessionID);
		}
	}

	/**
	 * Returns the server's JSON, an error object built here, or null when the request or parsing
	 * throws; in the null case reLogin is skipped and the user sees a slow-network toast.
	 */
	public JSONObject ajaxHTTPRequestHasNet(String sessionID,
			O2OAjaxOptionsModel o2OAjaxOptionsModel, JSONObject s) {

		// A request reaching this point means the network was up, so the next offline period may
		// show its tip again.
		isShowNetworkTip = false;

		try {
			// 如果路径不存在，返回结果
			if (o2OAjaxOptionsModel.getUrl() == null) {
				// With no URL, a local error object with err_code 2 is built, listing the request
				// data as key=value pairs, e.g. data {a:1} gives "request_args": "a=1,". Values
				// are not escaped, so a value holding a quote makes the parse throw and the method
				// returns null.
				StringBuilder errorCode = new StringBuilder();
				errorCode
						.append("{\"error\": { "
								+ "\"err_msg\": \"请求路径异常\","
								+ "\"err_code\": 2," + "\"request_args\": \"");
				for (String key : o2OAjaxOptionsModel.getData().keySet()) {
					errorCode.append(key
							+ "="
							+ o2OAjaxOptionsModel.getData()
									.get(key)
							+ ",");
				}
				errorCode.append("\" }}");
				s = new JSONObject(errorCode.toString());
			} else {

				// The comparison is case-sensitive: a null type or exactly "get" sends a GET to
				// the URL built from the options; any other value, including "GET", is sent as a
				// POST to the fixed API host plus the relative URL.
				if (o2OAjaxOptionsModel.getType() == null
						|| o2OAjaxOptionsModel.getType().equals("get")) {
					s = new JSONObject(
							HttpManage.httpGet(context.getApplicationContext(),
									HttpGetAndHttpPost
											.getHTTPGetURL(o2OAjaxOptionsModel),
									sessionID));
					// Every reply is offered to setCache; only paths matching containerURI are
					// stored, whatever their err_code.
					setCache(o2OAjaxOptionsModel, s);
				} else {
					s = new JSONObject(HttpManage.httpPost(context.getApplicationContext(),
							"https://api.shop.example"
							+ o2OAjaxOptionsModel.getUrl(),
							HttpGetAndHttpPost
									.getHTTPPostParams(o2OAjaxOptionsModel),
							sessionID));
					setCache(o2OAjaxOptionsModel, s);
				}
			}
		} catch (Exception e) {
			LogUtils.e("o2oAjax请求访问时接口出现异常", "");
			MyToast.show(context, "温馨提示，当前网络过于缓慢", Toast.LENGTH_LONG);
			return null;
		}
		// May replace s with the reply of a retried request after an automatic login.
		s = reLogin(sessionID, o2OAjaxOptionsModel, s);

		return s;
	}

	/**
	 * Acts only when a session exists and the reply's error.err_code, trimmed, is "-1". Any
	 * missing field or parse failure lands in the outer catch and the original reply is returned
	 * unchanged.
	 */
	private JSONObject reLogin(String sessionID,
			O2OAjaxOptionsModel o2OAjaxOptionsModel, JSONObject s) {
		// 判断当前是否已经登录
		if (Properties.getSession() != null) {
			try {
				// 是否登录信息已经过期
				boolean isInvaliate = s.getJSONObject("error")
						.getString("err_code").trim().equals("-1");
				// 如果是过期
				if (isInvaliate) {
					String phoneNum = "";

					// Suppliers log in with their shop account and every other user type with the
					// buyer mobile number, both read from the "detail" object of the stored
					// session.
					if (Properties.getUserType().equalsIgnoreCase("supplier")) {
						phoneNum = new JSONObject(Properties.getSession())
								.getJSONObject("detail").getString(
										"fdShopAccount");
					} else {
						phoneNum = new JSONObject(Properties.getSession())
								.getJSONObject("detail").getString(
										"fdBuyeMobile");
					}
					// The auto-login request carries the account, this device's ANDROID_ID and the
					// stored code, and is sent without a session id.
					String equipmentId = Settings.Secure.getString(
							activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					String code = new JSONObject(Properties.getSession())
							.getString("code");
					if (code != null) {
						// 自动登录
						String autoLoginResult = HttpManage.httpGet(
								context.getApplicationContext(),
								new Properties.autoLoginUri(phoneNum,
										equipmentId, code)
										.getAUTO_LOGIN_URI(), null);

						// 先把userUUID赋值为null，如果生成不为空，就把他的值覆盖了
						String userUUID = null;
						// If the auto-login body cannot be parsed, userUUID stays null and nothing
						// is stored; the err_code check below still decides between retrying and
						// signing out.
						try {
							// 把结果中的信息保存到session中
							String sessionStrFromAutoLogin = new JSONObject(
									autoLoginResult).getString("obj");

							userUUID = new JSONObject(sessionStrFromAutoLogin)
									.getString("userUUID");

							// 把环信的数据解析成map格式，方便取值
							Map<String, String> huanxinInfo;
							try {
								huanxinInfo = HttpGetAndHttpPost.getJson2Map(
										sessionStrFromAutoLogin, "huanxin");
							} catch (Exception e) {
								huanxinInfo = new HashMap<String, String>();
							}

							setSessionIntoSharepreference(
									sessionStrFromAutoLogin, huanxinInfo);
						} catch (Exception e) { 
						}

						// 自动登录成功时，用新的userUUID重新发送请求
						if (Integer.valueOf(
								new JSONObject(autoLoginResult).getJSONObject(
										"error").getString("err_code").trim())
								.intValue() < 2) {
							// Reached when the auto-login err_code parses to a value below 2, e.g.
							// 0 or 1; a non-numeric code throws and the outer catch returns the
							// first reply.
							String resquestURI = HttpGetAndHttpPost
									.getHTTPGetURL(o2OAjaxOptionsModel);
							// The regex only matches a userUUID value followed by "&", e.g.
							// "...?userUUID=ab-12&p=1" becomes "...?userUUID=<new>&p=1"; a
							// userUUID at the very end of the URL is left unchanged. A null
							// userUUID is written as the text "null".
							String uri = resquestURI
									.replaceAll(
											"userUUID=(\\w*-*)*&",
											"userUUID=" + userUUID + "&");

							// 判断是get请求还是post请求
							if (o2OAjaxOptionsModel.getType() == null
									|| o2OAjaxOptionsModel.getType()
											.equals("get")) {
								// get请求
								s = new JSONObject(HttpManage.httpGet(context
										.getApplicationContext(), uri,
										sessionID));
								setCache(o2OAjaxOptionsModel, s);
							} else {
								// post请求
								s = new JSONObject(HttpManage.httpPost(context
										.getApplicationContext(), uri,
										HttpGetAndHttpPost
												.getHTTPPostParams(o2OAjaxOptionsModel),
										sessionID));
								setCache(o2OAjaxOptionsModel, s);
							}
						} else {
							// Failed auto-login: show the server's err_msg, drop the saved
							// session, log out of chat, and restart MainActivityGroup above a
							// cleared back stack before finishing this activity and emptying
							// ActivityManage.
							try {
								// 提示错误信息
								String err_msg = new JSONObject(autoLoginResult)
										.getJSONObject("error").getString(
												"err_msg").trim();
								MyToast.show(activity.getApplicationContext(),
										err_msg, Toast.LENGTH_SHORT);
							} catch (Exception e) {
							}
							
							// 查询是否存在登录信息保存
							if (activity.getSharedPreferences("LOGIN_INFO",
									Context.MODE_PRIVATE).getString(
									"o2OSetSession", null) != null) {
								// 把登录信息清空掉
								activity.getSharedPreferences("LOGIN_INFO",
										Context.MODE_PRIVATE).edit().putString(
										"o2OSetSession", null).commit();
							}
							// 退出环信
							DemoApplication.getInstance().logout(null);
							Intent it = new Intent(activity, MainActivityGroup.class);
							// 必须增加该值，才可以清空应用中没有关闭的页面，主要是登录页面
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(it);
							activity.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							// 清空当前应用中所有页面
							try {
								// 关闭当前打开的activity
								activity.finish();
								ActivityManage.getInstance()
										.removeAllActivity();
								ActivityManage.getInstance()
										.setActivityManage(null);
							} catch (Exception e) {
								LogUtils.e("登录拦截跳转异常", "");
							}
						}
					}
				}
			} catch (Exception e) {
				// 如果名称不存在，则不需要自动登录
			}
		}
		return s;
	}

	/**
	 * String-based variant for callers that already hold the raw URI, type and POST body. It reads
	 * the session from the "LOGIN_INFO" preferences, not from Properties, requires a non-null
	 * reply, and always returns the result of setCacheData, so a null reply on a cached path
	 * yields cached content.
	 */
	public String reLogin(String sessionID,String httpUri,String httpType,String httpPostParams,JSONObject s,Activity activity) {
		// 判断当前是否已经登录
		if (Properties.getSession() != null && s != null) {
			try {
				// 是否登录信息已经过期
				boolean isInvaliate = s.getJSONObject("error")
						.getString("err_code").trim().equals("-1");
				// 如果是过期
				if (isInvaliate) {
					String sessionStr = activity
							.getSharedPreferences("LOGIN_INFO",
									Context.MODE_PRIVATE)
							.getString("o2OSetSession", null);
					boolean isSupplier;
					// The user type is lower-cased before comparing, so "Supplier" and "SUPPLIER"
					// both count as a supplier.
					if (new JSONObject(sessionStr).getString("userType")
							.toLowerCase().equals("supplier")) {
						isSupplier = true;
					} else {
						isSupplier = false;
					}
					String phoneNum = "";

					if (isSupplier) {
						phoneNum = new JSONObject(sessionStr).getJSONObject(
								"detail").getString("fdShopAccount");
					} else {
						phoneNum = new JSONObject(sessionStr).getJSONObject(
								"detail").getString("fdBuyeMobile");
					}
					String equipmentId = Settings.Secure.getString(
							activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					String code = new JSONObject(sessionStr).getString("code");
					if (code != null) {
						// 自动登录
						String autoLoginResult = HttpManage.httpGet(
								context.getApplicationContext(),
								new Properties.autoLoginUri(phoneNum,
										equipmentId, code)
										.getAUTO_LOGIN_URI(), null);

						// 先把userUUID赋值为null，如果生成不为空，就把他的值覆盖了
						String userUUID = null;
						try {
							// 把结果中的信息保存到session中
							String sessionStrFromAutoLogin = new JSONObject(
									autoLoginResult).getString("obj");

							userUUID = new JSONObject(sessionStrFromAutoLogin)
									.getString("userUUID");

							// 把环信的数据解析成map格式，方便取值
							Map<String, String> huanxinInfo;
							try {
								huanxinInfo = HttpGetAndHttpPost.getJson2Map(
										sessionStrFromAutoLogin, "huanxin");
							} catch (Exception e) {
								huanxinInfo = new HashMap<String, String>();
							}

							setSessionIntoSharepreference(
									sessionStrFromAutoLogin, huanxinInfo);
						} catch (Exception e) { 
						}

						// 自动登录成功时，用新的userUUID重新发送请求
						if (Integer.valueOf(
								new JSONObject(autoLoginResult).getJSONObject(
										"error").getString("err_code").trim())
								.intValue() < 2) {
							String resquestURI = httpUri;
							// An "&" is appended so the regex, which needs a trailing "&", also
							// matches a final userUUID: "a?userUUID=x" becomes "a?userUUID=x&" and
							// then "a?userUUID=<new>&". The extra "&" stays even when userUUID is
							// not last.
							if (resquestURI.indexOf("userUUID=") != -1) {
								resquestURI += "&";
							}
							// httpType must be non-null here; a null value throws and the outer
							// catch returns the first reply without a retry.
							if (httpType.toLowerCase().equals("post")) {
								if (httpPostParams.indexOf("userUUID=") != -1) {
									httpPostParams += "&";
								}
								httpPostParams = httpPostParams.replaceAll(
										"userUUID=(\\w*-*)*&",
										"userUUID=" + userUUID + "&");
							}
							String uri = resquestURI
									.replaceAll(
											"userUUID=(\\w*-*)*&",
											"userUUID=" + userUUID + "&");

							// 判断是get请求还是post请求
							if (httpType == null
									|| httpType.equals("get")) {
								// get请求
								s = new JSONObject(HttpManage.httpGet(context
										.getApplicationContext(),uri,sessionID));
							} else {
								// post请求
								s = new JSONObject(HttpManage.httpPost(context
										.getApplicationContext(),uri,
										httpPostParams,
										sessionID));
							}
						} else {
							// Unlike the private overload, this path shows a fixed signed-out
							// message instead of the server's error text.
							try {
								// 提示错误信息
								MyToast.show(activity.getApplicationContext(),"保存会话过期，当前账号已退出",Toast.LENGTH_SHORT);
							} catch (Exception e) {
							}

							// 查询是否存在登录信息保存
							if (activity.getSharedPreferences("LOGIN_INFO",
									Context.MODE_PRIVATE).getString(
									"o2OSetSession", null) != null) {
								// 把登录信息清空掉
								activity.getSharedPreferences("LOGIN_INFO",
										Context.MODE_PRIVATE).edit().putString(
										"o2OSetSession", null).commit();
							}
							// 退出环信
							DemoApplication.getInstance().logout(null);
							Intent it = new Intent(activity,
									MainActivityGroup.class);
							// 必须增加该值，才可以清空应用中没有关闭的页面，主要是登录页面
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(it);
							activity.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							// 清空当前应用中所有页面
							try {
								// 关闭当前打开的activity
								activity.finish();
								ActivityManage.getInstance()
										.removeAllActivity();
								ActivityManage.getInstance()
										.setActivityManage(null);
							} catch (Exception e) {
								LogUtils.e("登录拦截跳转异常", "");
							}
						}
					}
				}
			} catch (Exception e) {
				// 如果名称不存在，则不需要自动登录
			}
		}
		// Every path through this method ends here, so cached paths are cached and cache fallbacks
		// apply whether or not a retry happened.
		return setCacheData(httpUri, s);
	}

	// 增加一个变量存储缓存数据库对象
	static CacheDBManage cacheDbM = null;

	/**
	 * Only paths matching containerURI touch the cache. A null result returns the cached content
	 * or "" if none; err_code 0 or 1 replaces the entry keyed by httpUri; any other code returns
	 * the reply uncached. A missing "error" field throws, and the catch falls through to returning
	 * the reply's text.
	 */
	private synchronized String setCacheData(String httpUri, JSONObject result) {
		try {
			String resqURI = httpUri;
			if (Utils.isIndexOFThisPath(resqURI, containerURI)) {
				// 没有请求结果时返回缓存的内容
				if(result==null){
					cacheDbM = new CacheDBManage(context);

					CacheModel cm_get = (CacheModel) cacheDbM.queryByKey(resqURI);
					return cm_get!=null?cm_get.getContent():"";
				}
				// getInt accepts either a number or a numeric string, so both 0 and "0" count as
				// success.
				int code=result.getJSONObject("error").getInt("err_code");
				if(code==0||code==1){
					cacheDbM = new CacheDBManage(context);

					CacheModel cm = (CacheModel) cacheDbM.queryByKey(resqURI);

					// 如果数据库对象中已经存在对象，先删除，在插入新的对象
					if (cm != null) {
						// Delete before add keeps at most one cache row per request URI.
						cacheDbM.delete(resqURI);
					}

					// 如果是包含在containerURI中的，就需要加入到缓存当中
					CacheModel cacheM = new CacheModel();

					cacheM.setKey(resqURI);

					cacheM.setContent(result.toString());

					// Rows are tagged with the current user id, or "0" when no user UUID is known.
					cacheM
							.setCurrUserId(StringUtil.isEmpty(Properties
									.getUserUUID()) ? "0" : Properties
									.getUserUUID());

					cacheM.setTime(new Date().toString());

					cacheM.setDatas(result);

					// 增加
					cacheDbM.add(cacheM);

					cacheDbM.closeDB();
				}else{
					return result.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlisted paths return the reply's text, or null when there was no reply.
		return result != null ? result.toString() : null;
	}

	@SuppressLint("DefaultLocale")
	public String reLogin(String sessionID,String httpUri,String httpType,String httpPostParams,JSONObject s) {
		return reLogin(sessionID, httpUri, httpType, httpPostParams, s, activity);
	}
	
	/**
	 * Unlike setCacheData, stores any reply for a listed path regardless of its err_code, keyed by
	 * the GET URL even for POST requests. Any exception is swallowed, so a failed cache write
	 * never affects the request.
	 */
	@SuppressLint("DefaultLocale")
	private void setCache(
			final O2OAjaxOptionsModel o2OAjaxOptionsModel, JSONObject s) {
		try {
			String resqURI = HttpGetAndHttpPost
					.getHTTPGetURL(o2OAjaxOptionsModel);
			if (Utils.isIndexOFThisPath(resqURI, containerURI)) {

				cacheDbM = new CacheDBManage(context);

				cacheDbM = new CacheDBManage(context);

				CacheModel cm = (CacheModel) cacheDbM.queryByKey(resqURI);

				// 如果数据库对象中已经存在对象，先删除，在插入新的对象
				if (cm != null) {
					cacheDbM.delete(HttpGetAndHttpPost
							.getHTTPGetURL(o2OAjaxOptionsModel));
				}

				// 如果是包含在containerURI中的，就需要加入到缓存当中
				CacheModel cacheM = new CacheModel();

				cacheM.setKey(HttpGetAndHttpPost
						.getHTTPGetURL(o2OAjaxOptionsModel));

				cacheM.setContent(s.toString());

				// The user id comes from the preferences loaded in o2OAjax, defaulting to ""
				// rather than "0" as in setCacheData.
				cacheM
						.setCurrUserId(userSettings.getString("userUUID", ""));

				cacheM.setTime(new Date().toString());

				cacheM.setDatas(s);

				// 增加
				cacheDbM.add(cacheM);

				cacheDbM.closeDB();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Called by the page after login with the session JSON, or with null or empty options to sign
	 * out. When offline, nothing is stored and no callback runs.
	 */
	@JavascriptInterface
	public void o2osetsession(String options, String callBackID) {
		if (!DeviceUtil.isNetworkAvailable(context)) {
			MyToast.show(context, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);
		} else {
			// 从SharedPreferences里面得到信息
			userSettings = context.getSharedPreferences("LOGIN_INFO",
					Context.MODE_PRIVATE);

			// 把环信的数据解析成map格式，方便取值
			Map<String, String> huanxinInfo;
			try {
				huanxinInfo = HttpGetAndHttpPost.getJson2Map(options, "huanxin");
			} catch (Exception e) {
				huanxinInfo = new HashMap<String, String>();
			}

			// Non-empty options are stored as the session, otherwise every login key is cleared;
			// the chat-account map falls back to empty when the options lack a "huanxin" object.
			if (options != null && !options.equals(""+"")) {

				setSessionIntoSharepreference(options, huanxinInfo);
				
			} else {
				setSessionForNull();
			}
			// 在主线程中执行页面跳转
			webview.post(new Runnable() {
				@Override
				public void run() {
					try {
						// With a callback id this is a login: the app is marked logged in, chat
						// login is queued through loginHandler, and the page's getCallBackResult
						// receives an empty string. Without one it is a sign-out that returns to
						// the main screen.
						if (callBackID != null) {
							DemoApplication.getInstance().isLoginSuccess = true;
							loginHandler.sendEmptyMessage(88);
							webview.loadUrl("javascript:getCallBackResult("
									+ jsString("") + "," + jsString(callBackID)
									+ ")");
						} else {
							// 跳到主页面
							Intent it = new Intent(activity,
									MainActivityGroup.class);
							// 必须增加该值，才可以清空应用中没有关闭的页面，主要是登录页面
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Blocks o2oopen from opening the login page until o2oopen next starts
							// any activity successfully, so the page being left cannot immediately
							// push the login screen again.
							isDonotToOpenLoginPage = true;
							activity.startActivity(it);

							MyToast.show(context,"当前账号已退出",Toast.LENGTH_LONG);
						
							// 清空当前应用中所有页面
							try{
								// 关闭当前打开的activity
								activity.finish();
								ActivityManage.getInstance().setActivityManage(null);
							}catch(Exception e){
								LogUtils.e("注销用户", "注销成功时清除缓存出现问题");
							}
						}
					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * Clears every login key that setSessionIntoSharepreference writes, keeps the "firstStart"
	 * marker, resets the in-memory user, password and session id, then logs out of chat on the UI
	 * thread.
	 */
	public void setSessionForNull() {
		userSettings = context.getSharedPreferences("LOGIN_INFO",
				Context.MODE_PRIVATE);

		userSettings.edit().putString("loginPGGAccount", null).putString(
				"loginHuanxinAccount", null).putString("loginPassword", null)
				.putString("fdHuxiUsername", null).putString("userUUID", null)
				.putString("userType", null).putString("o2OSetSession", null)
				.putString("firstStart", "firstStart").commit();

		DemoApplication.getInstance().setUserName(null);

		DemoApplication.setSessionId(null);

		DemoApplication.getInstance().setUserName(null);
		DemoApplication.getInstance().setPassword(null);
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DemoApplication.getInstance().logout(null);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Chat credentials come from huanxinInfo, while userUUID and userType come from the options
	 * JSON. If options is not JSON or lacks those keys, the catch stores the same chat fields with
	 * null userUUID and userType but still saves the raw options, so o2OSetSession is set either
	 * way.
	 */
	private void setSessionIntoSharepreference(String options,
			Map<String, String> huanxinInfo) {

		try {
			userSettings = context.getSharedPreferences("LOGIN_INFO",
					Context.MODE_PRIVATE);
			userSettings.edit().putString("loginPGGAccount",
					huanxinInfo.get("fdHuxiPhone")).putString(
					"loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
					.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
					.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername"))
					.putString("userUUID",
							new JSONObject(options).getString("userUUID"))
					.putString("userType",
							new JSONObject(options).getString("userType"))
					.putString("o2OSetSession", options).putString(
							"firstStart", "firstStart").commit();

			// 把huanxin信息设置进去
			DemoApplication.getInstance().setUserName(
					huanxinInfo.get("fdHuxiUsername"));
			// The nick set here is read, trimmed, by login's success callback when updating the
			// chat nickname.
			DemoApplication.currentUserNick = huanxinInfo.get("CoName");
		} catch (Exception e) {
			userSettings.edit().putString("loginPGGAccount",
					huanxinInfo.get("fdHuxiPhone")).putString(
					"loginHuanxinAccount", huanxinInfo.get("fdHuxiAccount"))
					.putString("loginPassword", huanxinInfo.get("fdHuxiPassword"))
					.putString("fdHuxiUsername", huanxinInfo.get("fdHuxiUsername"))
					.putString("userUUID", null).putString("userType", null)
					.putString("o2OSetSession", options).putString(
							"firstStart", "firstStart").commit();
		}
	}

	/**
	 * Created with the looper of the thread that builds this object; message 88 from o2osetsession
	 * runs login() there, and any exception is only logged.
	 */
	Handler loginHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 88) {
				try {
					login();
				} catch (Exception e) {
					LogUtils.e("环信登录出现异常(JavascriptInterfaceFunction):",
							e.getMessage());
				}
			}
			return false;
		}
	});

	/**
	 * 登录
	 */
	public void login() {
		// Needs network plus a non-empty chat account and password saved earlier by
		// setSessionIntoSharepreference; otherwise a toast explains which is missing and no login
		// is attempted.
		if (!CommonUtils.isNetWorkConnected(activity)) {
			Toast.makeText(activity, R.string.network_isnot_available, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String currentUsername = activity.getSharedPreferences("LOGIN_INFO",
				Context.MODE_PRIVATE).getString("loginHuanxinAccount", null);
		String currentPassword = activity.getSharedPreferences("LOGIN_INFO",
				Context.MODE_PRIVATE).getString("loginPassword", null);

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(activity, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(activity, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Both SDK callbacks act only while this is true; nothing in this class sets it back to
		// false.
		progressShow = true;
		// 调用sdk登陆方法登陆聊天服务器

		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// The in-memory username and password are set only after the chat server
						// accepts them.
						if (progressShow) {
							DemoApplication.getInstance().setUserName(
									currentUsername);
							DemoApplication.getInstance().setPassword(
									currentPassword);
							try {
								// If loading groups, conversations or the default contacts fails,
								// the chat session is logged out again and a failure toast is
								// shown on the UI thread.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								initializeContacts();
							} catch (Exception e) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										DemoApplication.getInstance().logout(
												null);
										Toast
												.makeText(
														activity
																.getApplicationContext(),
														R.string.login_failure_failed,
														1).show();
									}
								});
								return;
							}
							// 更新当前用户的nickname
							// 此方法的作用是在ios离线推送时能够显示用户nick
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											DemoApplication.currentUserNick
													.trim());
							if (!updatenick) {
								LogUtils.e("LoginActivity",
										"update current user nick fail");
							}
							
						}

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						if (progressShow) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									MyToast.show(activity
											.getApplicationContext(),
											activity.getString(R.string.Login_failed)
													+ message, 0);
								}
							});
						}
					}
				});
	}

	public void initializeContacts() {
		// Builds the three fixed list entries (new-friend notices, group chat, robot chat), keyed
		// by the same usernames, then stores them in memory and in the local contact table.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = activity.getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);

		// 添加"群聊"
		User groupUser = new User();
		String strGroup = activity.getResources().getString(
				R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"聊天机器人"
		User robotUser = new User();
		String strRobot = activity.getResources().getString(
				R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(activity);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * Set by login() and read by its callbacks.
	 */
	private boolean progressShow;

	@JavascriptInterface
	public void o2oGetSession(final String callBackID) {
		webview.post(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.i("JavascriptInterfaceFunction",
							"ANDROID O2OGETSESSION");
					// A missing session becomes the JavaScript string "null", not a JS null,
					// because jsString turns null into "null" before quoting.
					webview.loadUrl("javascript:getCallBackResult("
							+ jsString(activity.getSharedPreferences("LOGIN_INFO",
									Context.MODE_PRIVATE).getString(
									"o2OSetSession", null)) + ","
							+ jsString(callBackID) + ")");
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void o2oim(String huanxin) { 
		// Without a session, the chat target is carried through the login page by prefixing its
		// JSON with a marker; o2ogoaheadForLogin strips the marker after login and calls o2oim
		// again.
		if (activity.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE)
				.getString("o2OSetSession", null) == null) {
			o2oopen("FROM_O2OIM_GOFORLOGIN" + huanxin, null);
		} else {
			String coName = "电子商铺商家";
			String fdHuxiUsername = null;
			String fdHuxiAccount = null;
			String image = null;
			// Fields are read in order, so the first missing key stops parsing and leaves later
			// fields at their defaults, e.g. no "fdHuxiAccount" leaves the chat partner id null.
			try {
				coName = new JSONObject(huanxin).getString("CoName");
				fdHuxiUsername = new JSONObject(huanxin)
						.getString("fdHuxiUsername");
				fdHuxiAccount = new JSONObject(huanxin)
						.getString("fdHuxiAccount");
				image = new JSONObject(huanxin)
						.getString("Image");
			} catch (JSONException e) {
			}
			String username = coName;
			try {
				// 启动聊天页面
				Intent intent = new Intent(activity, ChatActivity.class);
				// The chat page is opened for the partner's chat account id, with CoName (or the
				// default shop name) as its title.
				intent.putExtra("userId", fdHuxiAccount);
				intent.putExtra("nickName", username);
				activity.startActivity(intent);
				activity.overridePendingTransition(0,
						R.anim.slide_in_from_right);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Uses the CALL action, which dials at once rather than showing the dialer, and needs the
	 * CALL_PHONE permission.
	 */
	@JavascriptInterface
	public void o2ocall(String mobile) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + mobile));
		activity.startActivity(intent);
	}

	/**
	 * Produces a quoted JavaScript string literal, e.g. a"b becomes "a\"b" and null becomes
	 * "null".
	 */
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Returns null when str is not JSON or lacks the key.
	 */
	private String getJsonObjString(String str, String findObjString) {
		String s = null;
		try {
			s = new JSONObject(str).getString(findObjString);
		} catch (JSONException e) {
		}
		return s;
	}

	@JavascriptInterface
	@TargetApi(11)
	public void o2onavigation(boolean show) {

	}

	/**
	 * 拦截登录，跳转到相应的页面去
	 */
	@JavascriptInterface
	@TargetApi(11)
	public void o2ogoaheadForLogin() {
		// Runs on the login page after login. The target path and query come from that page's
		// intent extras; when they are missing, the exception path falls back to loginSuccessGo or
		// a full restart of the main screen.
		try {
			// 取到传递的参数
			String path = activity.getIntent().getExtras().get("path")
					.toString();
			String query = activity.getIntent().getExtras().getString("query");

			// 如果是直接登录页面，则关闭掉这个页面
			if (path.equals("8_Login.html")) {
				// 先判断是否已经登录
				if (activity.getSharedPreferences("LOGIN_INFO",
						Context.MODE_PRIVATE).getString("o2OSetSession", null) != null) {
					// For a plain login page, the app returns to the mine tab only when a session
					// was saved and the second menu index element is 4.
					if(DemoApplication.getInstance().getMenuIndex()[1]==4){
						goBackToMinePage();
					}
				}
			} else if (path.indexOf("FROM_O2OIM_GOFORLOGIN") != -1) {
				// Removing the marker leaves the chat partner's JSON, which o2oim now opens
				// because a session exists.
				path = path.replace("FROM_O2OIM_GOFORLOGIN", "");
				o2oim(path);
			} else if (path.equals("8_Login_wc.html")) {
				goBackToMinePage();
			} else {
				// Any other path is opened as the page the user wanted before being sent to log
				// in.
				o2oopen(path, query);
			}
		} catch (Exception e) {
			// 肯定是无法获取到登录页面的参数了
			LogUtils.e("登录拦截跳转异常JavascriptInterfaceFunction", "");
			try {
				loginSuccessGo();
			} catch (Exception e1) {
				Intent it = new Intent(activity, MainActivityGroup.class);
				// 必须增加该值，才可以清空应用中没有关闭的页面，主要是登录页面
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(it);
				// 清空当前应用中所有页面
				try {
					ActivityManage.getInstance().removeAllActivity();
					ActivityManage.getInstance().setActivityManage(null);
				} catch (Exception e2) {
					LogUtils.e("登录拦截跳转异常", "");
				}
			}
		}
		// The login activity is finished in every case, including after the fallback restart.
		activity.finish();
		LogUtils.e("登录跳转JavascriptInterfaceFunction", "完成后，去掉测试");
	}

	/**
	 * Signals the app-level second handler with 1004, broadcasts tab 3 and drops the
	 * ActivityManage instance.
	 */
	public void goBackToMinePage() {
		DemoApplication.getInstance().getHandlerSecond().sendEmptyMessage(1004);
		
		((RalraLixBaseActivity)activity).sendBraodCast(3);
			
		try {
			ActivityManage.getInstance().setActivityManage(null);
		} catch (Exception e) {
			LogUtils.e("登录拦截跳转异常", "");
		}
	}

	/**
	 * Chooses the tab to return to from the second menu index element: 2 notifies the
	 * force-to-light-info handler and broadcasts 1, 3 notifies it and broadcasts 2, anything else
	 * broadcasts 3.
	 */
	public void loginSuccessGo() {

		try {
			switch (DemoApplication.getInstance().getMenuIndex()[1]) {
			case 2:
				try {
					DemoApplication.getInstance().getHandlerForceToLightInfo()
							.sendEmptyMessage(1004);
					((RalraLixBaseActivity)activity).sendBraodCast(1);
				} catch (Exception e) {
					// If case 2 fails, the session is cleared through the sign-out path of
					// o2osetsession (null callback id), which also returns to the main screen, and
					// tab 0 is broadcast.
					o2osetsession(null, null);
					((RalraLixBaseActivity)activity).sendBraodCast(0);
				}
				break;
			case 3:
				DemoApplication.getInstance().getHandlerForceToLightInfo().sendEmptyMessage(1004);
				((RalraLixBaseActivity)activity).sendBraodCast(2);
				break;
			default:
				try{
					((RalraLixBaseActivity)activity).sendBraodCast(3);
				}catch(Exception e){
					LogUtils.e("登录错误", "");
				}
				break;
			}
		} catch (Exception e) {
			Intent it = new Intent(activity, MainActivityGroup.class);
			// 必须增加该值，才可以清空应用中没有关闭的页面，主要是登录页面
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(it);
			// 清空当前应用中所有页面
			try {
				ActivityManage.getInstance().removeAllActivity();
				ActivityManage.getInstance().setActivityManage(null);
			} catch (Exception e1) {
				LogUtils.e("登录拦截跳转异常", "");
			}
		}
	}

	@JavascriptInterface
	public void o2obanner(String options) {
		return;
	}

	@JavascriptInterface
	public void o2ogetequipmentid(final String callbackID) {
		// Read on the bridge thread; only the loadUrl call is posted.
		final String androidId = Settings.Secure.getString(activity
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		webview.post(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.i("JavascriptInterfaceFunction",
							"原生外壳提供的获取设备ID方法  androidId:" + androidId);

					// Unlike callbackResult, this page callback takes the callback id first and
					// the value second.
					webview.loadUrl("javascript:o2ogetequipmentid_callback("
							+ jsString(callbackID) + "," + jsString(androidId)
							+ ")");
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Exposes the scan handler; a scan result is delivered to it as a what=1 message whose obj is
	 * the scanned text.
	 */
	public Handler getHandler() {
		return handler;
	}

	// 扫一扫逻辑 callbackID回调参数
	private String o2oqrcode_callbackID = null;

	// 扫码产生的结果回调 call
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The callback id stored by o2oqrcode is only logged; the scan result opens a native
			// page instead of going back to the page.
			if (msg.what == 1) {

				String reslutStr = (String) msg.obj;
				try {
					LogUtils.i("JavascriptInterfaceFunction",
							"启动扫一扫 方法  callbackID:" + o2oqrcode_callbackID);
					LogUtils.i("JavascriptInterfaceFunction", "扫描：" + reslutStr);

					// {D} and {W} stand in for "=" and "&" in the scanned text and are restored
					// before parsing.
					String res = reslutStr;
					res = res.replace("{D}", "=");
					res = res.replace("{W}", "&");

					// Fixed offsets skip "?path=" (6 characters) and "&query=" (7 characters):
					// "x?path=7_shopsgoods_spxq.html&query=id=42" gives uri
					// "7_shopsgoods_spxq.html", query "id=42" and id "42". Text with no "&" makes
					// substring throw, and the catch opens it as a plain URL.
					String uri = res.substring(res.indexOf("?") + 6,
							res.indexOf("&"));

					String query = res.substring(res.indexOf("&") + 7);

					String id = query.substring(query.lastIndexOf("id=") + 3);

					// A shop page opens the shop activity and a goods page opens the goods detail;
					// any other page name does nothing.
					if (uri.indexOf("7_shopsgoods_spzl.html") != -1) {
						Intent it = new Intent(context,
								C_E_Shop_moreActivity_.class);
						it.putExtra("SHOP_ID", id);
						it.putExtra("SHOP_NAME", ""+"");
						activity.startActivity(it);
					} else if (uri.indexOf("7_shopsgoods_spxq.html") != -1) {
						Intent it = new Intent(context,
								C_GoodsDetailActivity_.class);
						try {
							it.putExtra("per_data",
									new JSONObject().put("fdProdId", id).toString());
							activity.startActivity(it);
						} catch (JSONException e) {
						}
					}
				} catch (Exception e) {
					// 无法按商城链接解析时，按原始网址打开
					try {
						// If the text cannot be opened as a URL either, a toast says the code is
						// unsupported.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(reslutStr);
						intent.setData(content_url);
						activity.startActivity(intent);
						activity.overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
					} catch (Exception e1) {
						try {
							MyToast.show(context, "温馨提示：很抱歉，该二维码暂不支持",
									Toast.LENGTH_LONG);
						} catch (Exception e2) {

						}
					}
				}
			}
			return false;
		}

	});

	// 扫一扫
	@JavascriptInterface
	public void o2oqrcode(String callbackID) {
		try {
			// Kept so the scan handler can log which page call started the scan.
			o2oqrcode_callbackID = callbackID;
			Intent intent = new Intent();
			intent.setClass(activity, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The hosting activity receives the scanner result under SCANNIN_GREQUEST_CODE.
			activity.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(), "启动扫描二维码器失败",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Request code 11 passed with the scanner intent.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 11;

	// 意图判断关键码
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_PHOTO = 3;

	/**
	 * Static, so one pending upload id is shared by all instances; a second o2oupload before the
	 * first finishes makes both results report under the newer id.
	 */
	public static String o2oupload_callbackID = null;

	// 意图的捕获
	public static final int capture = 1;

	public Bitmap uploadBitmap = null;
	public Thread uploadThread = null;
	Cursor uploadCursor = null;

	// 上传文件
	@JavascriptInterface
	public void o2oupload(String options, String callbackID) {
		// The options argument is not read; the base activity's setPhoto chooses the image, and
		// uploadImageToJsCallback later reports under this id.
		o2oupload_callbackID = callbackID;
		((RalraLixBaseActivity)activity).setPhoto();
	}

	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

			}
		};
	};

	/**
	 * Uploads the bitmap on a new thread and reports to the page's o2oupload_callbackResult on the
	 * WebView thread. The caller must not reuse the bitmap, since it is recycled once the server
	 * has answered.
	 */
	public void uploadImageToJsCallback(Bitmap bitmap, Cursor cursor,
			ProgressDialog progressDialog) {
		uploadBitmap = bitmap;
		this.uploadCursor = cursor;
		uploadThread = new Thread() {
			public void run() {
				String url = "https://api.shop.example/api.ashx?method=Demand.Upload&userUUID=00000000-0000-0000-0000-000000000000";

				LogUtils.i("JavascriptInterfaceFunction", "===ENTER");

				String reslutStr = null;
				// A new client is created for each upload and its connections are shut down in the
				// finally block.
				HttpClient httpclient = new DefaultHttpClient();
				try {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect on the encoded
					// bytes.
					uploadBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					HttpPost httppost = new HttpPost(url);
					// 添加请求头信息
					HTTPHeaderUtils.setRequestHeader(httppost);

					// 设置文件参数和文件
					MultipartEntityBuilder builder = MultipartEntityBuilder
							.create();
					// Sent as a multipart part named "file" with the file name "file.png".
					builder.addBinaryBody("file", baos.toByteArray(),
							ContentType.DEFAULT_BINARY, "file.png");

					HttpEntity entity = builder.build();
					// 上传文件到服务器
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					// Recycled only after a response arrives; if compression or the request throws
					// first, the bitmap is left as is.
					uploadBitmap.recycle();
					// Only a 200 response yields a body; any other status or an exception reports
					// null to the page.
					if (statusCode == 200) {

						LogUtils.i("上传文件", "服务器正常响应.....");

						HttpEntity resEntity = response.getEntity();
						reslutStr = EntityUtils.toString(resEntity);
						LogUtils.i("上传文件", reslutStr);
					}
				} catch (Exception e) {
				} finally {
					try {
						// 关闭连接,释放资源
						httpclient.getConnectionManager().shutdown();

					} catch (Exception e) {

					}
				}

				final String responseStr = reslutStr;
				webview.post(new Runnable() {
						@Override
						public void run() {
							try {
								LogUtils.i("JavascriptInterfaceFunction",
										"文件上传回调:" + o2oupload_callbackID);

								// The body is passed as a quoted string, so the page must parse
								// any JSON itself; null is sent as a bare JS null.
								webview.loadUrl("javascript:o2oupload_callbackResult("
										+ (responseStr != null ? jsString(responseStr) : "null")
										+ ","
										+ jsString(o2oupload_callbackID)
										+ ")");
								// Runs after the page callback, inside the same try; a null dialog
								// would throw here and be ignored.
								progressDialog.dismiss();
							} catch (Exception e) {
							}
						}
				});
			}
		};
		uploadThread.start();
	}

	/**
	 * 跳转到指定的页面 string path ,代表跳转的链接 string query ，代表传递的参数
	 * 
	 * @param path
	 * @param query
	 */
	@JavascriptInterface
	public void o2oopen(final String path, String query) {
		// A null or blank path is ignored, and an offline device only shows a toast.
		if (path == null || path.trim().equals(""+"")) {

		} else {
			String lastRequestURI = path;
			String lastButOneRequestURI = DemoApplication.lastButOneRequestURI;

			if (Utils.isIndexOFThisPath(lastRequestURI)
					&& Utils.isIndexOFThisPath(lastButOneRequestURI)) {
			}
			if (!DeviceUtil.isNetworkAvailable(activity)) {
				MyToast.show(activity, "温馨提示，当前网络不可用!",
						Toast.LENGTH_SHORT);
				return;
			}
			// 获取登录信息
			String userType = null;
			String code = null;

			if (activity.getSharedPreferences("LOGIN_INFO",
					Context.MODE_PRIVATE).getString("o2OSetSession", null) != null) {
				userType = activity.getSharedPreferences("LOGIN_INFO",
						Context.MODE_PRIVATE).getString("userType", null);
				// 获取登录的code
				try {
					code = new JSONObject(activity.getSharedPreferences(
							"LOGIN_INFO", Context.MODE_PRIVATE).getString(
							"o2OSetSession", null)).getString("code");
				} catch (JSONException e) {
				}
			}

			// A missing query becomes the two-character text '', which foundDrumpTo and the shop
			// branch treat as an empty query.
			if (query == null) {
				query = "''";
			}
			Intent it = new Intent();
			it.putExtra("path", path);
			it.putExtra("query", query);

			// The first matching rule wins. "1_home.html" and unmatched paths leave an intent with
			// no class, action or data, which startActivity cannot resolve, so the catch returns
			// without resetting isDonotToOpenLoginPage.
			if (path.equals("1_daohang-1.html")) {
				it.setClass(activity, DaoHangF1Activity.class);
			} else if (path.equals("1_daohang1.html")) {
				it.setClass(activity, DaoHang1Activity.class);
			} else if (path.equals("1_daohang2.html")) {
				it.setClass(activity, DaoHang2Activity.class);
			} else if (path.equals("1_daohang3.html")) {
				it.setClass(activity, DaoHang3Activity.class);
			} else if (path.equals("1_home.html")) {
			} else if (path.equals("3_found_stock.html")) {
				foundDrumpTo(query);
				return;
			} else if (path.equals("3_found_xp.html")) {
				foundDrumpTo(query);
				return;
			} else if (path.equals("3_found_xq.html")) {
				foundDrumpTo(query);
				return;
			} else if (path.indexOf("v360") != -1) {
				it.setClass(activity, A360Activity.class);
			} else if (path.equals("7_shopsgoods_spzl.html")) {
				// Takes everything after the last "id=", e.g. "a=1&id=9" gives "9"; with the
				// default '' there is no "id=", so index -1 + 3 = 2 and the id is "".
				String id = query.substring(query.lastIndexOf("id=") + 3);
				it = new Intent(context, C_E_Shop_moreActivity_.class);
				it.putExtra("SHOP_ID", id);
				it.putExtra("SHOP_NAME", ""+"");
			} else if (path.equals("8_Login.html")
					|| path.indexOf("FROM_O2OIM_GOFORLOGIN") != -1) {
				// Set by the sign-out path of o2osetsession, so the login page is skipped once,
				// until a later successful start resets the flag.
				if (isDonotToOpenLoginPage) {
					return;
				}
				// 登录页面跳转
				it.setClass(activity, C_Login.class);
			} else if (path.indexOf("o2oactivity") != -1) {
				it.setClass(activity, A_9_other_activityActivity.class);
			} else if (ClassMappingURI.screenOf(path) != null) {
				// 已由原生页面替代的本地页面
				it.setClass(activity, ClassMappingURI.screenOf(path));
			}
			// Reaching the reset below requires a successful start; a failed start keeps any
			// suppression of the login page in place.
			try {
				activity.startActivity(it);
			} catch (Exception e) {
				return;
			}
			// 如果跳转页面之后，那么还原到本页面
			isDonotToOpenLoginPage = false;
			return;
		}
	}

	// 切换到发现页面，按query选择要显示的标签
	private void foundDrumpTo(String query) {
		// Keeps the previous tab as the first menu index element, marks tab 3 as current,
		// broadcasts 2, then sends message 1101 naming the tab to select.
		try {
			DemoApplication.getInstance().setMenuIndex(
					new Integer[] {
							DemoApplication.getInstance().getMenuIndex()[1], 3 });
			((RalraLixBaseActivity)activity).sendBraodCast(2);
			Message ms = new Message();
			// "index=1" in the query selects "0", any other non-empty query selects "2", and an
			// empty or '' query selects "1".
			if (!query.equals("''") && !StringUtil.isEmpty(query)) {
				if (query.indexOf("index=1") != -1) {
					ms.obj = "0";
				} else {
					ms.obj = "2";
				}
			} else {
				ms.obj = "1";
			}
			ms.what = 1101;
			DemoApplication.getInstance().getHandlerForceToLightInfo()
					.sendMessage(ms);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void o2ophotoswipe(final int type) {
		
		// 窗口拉伸
		DemoApplication.floatWebview = webview;
		// The WebView and the float flag are stored app-wide; type 1 means floating and hides the
		// top banner, any other type shows it.
		DemoApplication.isWindowsFloat = type == 1 ? true : false;

		ViewGroup subRl;
		try {
			// The banner may be an AbsoluteLayout or a RelativeLayout, so the second cast is tried
			// on ClassCastException. A missing view casts as null and the visibility change fails
			// silently inside the runnable.
			subRl = (AbsoluteLayout) activity.findViewById(R.id.topbanner);
		} catch (Exception e) {
			try {
				subRl = (RelativeLayout) activity.findViewById(R.id.topbanner);
			} catch (Exception e1) {
				LogUtils.e("隐藏商品详情失败", "");
				return;
			}
		}
		final ViewGroup rl = subRl;
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (type == 1) {
							rl.setVisibility(ViewGroup.GONE);
						} else {
							rl.setVisibility(ViewGroup.VISIBLE);
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e("隐藏商品详情失败", "");
			return;
		}
	}

	@JavascriptInterface
	public void o2osavefile(String options) {
		try {
			// The options are handed to SaveFileAsyncTask unchanged; only a failure to start the
			// task is logged.
			SaveFileAsyncTask asyTask = new SaveFileAsyncTask(activity, false);
			asyTask.execute(options);
		} catch (Exception e) {
			Log.e("图片保存失败!");
		}
	}

	@JavascriptInterface
	public void o2oLoadOver() {
		((RalraLixBaseActivity)activity).setLoadOver(true);
	}

	/**
	 * 拿取现在app版本
	 * 
	 * @param callbackId
	 */
	@JavascriptInterface
	public void o2ogetversion(final String callbackId) {
		try {
			// The version name is read on the bridge thread and sent to o2ogetversion_callback
			// with the callback id first.
			final String appVersionStr = CheckVersionUtils.getVerName(activity
					.getApplicationContext());

			webview.post(new Runnable() {
				@Override
				public void run() {
					try {
						webview.loadUrl("javascript:o2ogetversion_callback("
								+ jsString(callbackId) + ","
								+ jsString(appVersionStr) + ")");
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	// 离开的提交
	public void o2ogoingtoclosewindow(final WebView webview) {
		// Not exposed to JavaScript; native code calls it to ask the page in the given WebView,
		// which may differ from this object's WebView, to run its o2oTryCloseLayer function.
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					try {
						webview.loadUrl("javascript:o2oTryCloseLayer()");
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

}

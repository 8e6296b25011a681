/*
 * Handles a tap on an advertisement by recording the click with the server and then opening the
 * page its link names. onAdClickEvent posts the ad ID to a Handler, whose callback starts
 * AdClickAsyncTask when the network is available. The link then has {currentUser} and {IMEI}
 * filled from the session and device. It is routed to chat, the o2o page through
 * JavascriptInterfaceFunction, a shop goods list or a goods detail screen.
 */
package com.ralralix.origin.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_E_Shop_moreActivity_;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:广告点击统计帮助类
**/

public class AdvertiseClickHelper {
	
	/**
	 * Tags click messages so the handler callback acts on no other message.
	 */
	private static final int adClickMessageWhat = 4561;
	Context context;
	JavascriptInterfaceFunction js;
	
	/**
	 * Runs on the thread whose Looper is current when this helper is built. msg.obj must hold a
	 * decimal ad ID, since it goes through Integer.parseInt before the task starts.
	 */
	private Handler AdClickCallbackHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (DeviceUtil.isNetworkAvailable(context) && adClickMessageWhat == msg.what) {
				// 统计点击量
				new AdClickAsyncTask().execute(Integer.parseInt(msg.obj.toString()));
			}
			return false;
		}
	});
	
	public AdvertiseClickHelper(Context context, JavascriptInterfaceFunction js) {
		this.context = context;
		this.js = js;
	}
	
	
	/**
	 * 广告点击事件处理
	 * @param href 广告生效的连接地址
	 * @param adID 广告ID
	 */
	public void onAdClickEvent(String href, String adID) {
		if (StringUtil.isEmpty(adID)) {
			return;
		}
		// 统计点击量
		Message msg = new Message();
		msg.obj = adID;
		msg.what = adClickMessageWhat;
		AdClickCallbackHandler.sendMessage(msg);
		// 转向广告指定页面
		if (StringUtil.isEmpty(href)) {
			Log.e("广告链接不存在");
		} else {
			// Keeps the link before placeholder replacement; only the openIM number is read from
			// this copy, the routing below reads the filled link.
			String imgsHrefTemp = href;
			// A {currentUser} link needs a session; without one the login screen opens and the
			// link is not followed, though the click is still counted.
			if (href.indexOf("{currentUser}") != -1) {
				if (Properties.getSession() == null) {
					Intent it = new Intent(context, C_Login.class);
					context.startActivity(it);
					return;
				}
				String uType = Properties.getUserType();
				String session = Properties.getSession();
				// Buyers fill the placeholder with their mobile, suppliers with their shop
				// account; any other user type stops here. A JSON error also stops here and opens
				// nothing.
				if (uType != null && uType.equals("Buyer")) {
					String phoneNum;
					try {
						JSONObject json = new JSONObject(session);
						JSONObject jsonDetail = new JSONObject(json.getString("detail"));
						phoneNum = jsonDetail.getString("fdBuyeMobile");
						href = href.replace("{currentUser}",phoneNum);
					} catch (Exception e) {
						return;
					}
					
				} else if (uType != null && uType.equals("Supplier")) {
					String phoneNum;
					try {
						JSONObject json = new JSONObject(session);
						JSONObject jsonDetail = new JSONObject(json.getString("detail"));
						phoneNum = jsonDetail.getString("fdShopAccount");
						href = href.replace("{currentUser}",phoneNum);
					} catch (Exception e) {
						return;
					}
				} else {
					return;
				}
			}
			try {
				if (href.indexOf("{IMEI}") != -1) {
					// The cast needs context to be an Activity; any exception here leaves {IMEI}
					// in the link and routing goes on.
					href = href.replace("{IMEI}", Utils.getIMEICode((Activity) context));
				}
			} catch (Exception e) {
			}
			if (href.indexOf("openIM") != -1) {
				// The number is the 11 characters right after "openIM(", so "openIM(12345678901)"
				// yields "12345678901". Fewer than 11 characters there throws
				// StringIndexOutOfBoundsException.
				int phoneIndex = imgsHrefTemp.indexOf("openIM(");
				String phone = imgsHrefTemp.substring(phoneIndex + "openIM(".length(), phoneIndex + "openIM(".length() + 11);
				if (phone != null) {
					if(Properties.getSession() != null) { // 若已登录，则执行请求逻辑
						new ContactStoreAsyncTask((Activity) context).execute(new String[] { phone });
					} else { // 若未登录，则跳转到登录界面
						Intent it = new Intent(context, C_Login.class);
						it.putExtra("PHONE_NUM", phone);
						context.startActivity(it);
					}
				}
			} else if (href.indexOf("o2oactivity") != -1) {
				js.o2oopen(href , null);
			} else {
				// Only a non-empty path[1] is routed, and the ID is the text after its last "id=",
				// so "id=88" gives "88". With no "id=" at all, lastIndexOf gives -1, and the text
				// from the third character on is used.
				String[] path = Utils.getPathAndQuery(href);
				if (path != null && !StringUtil.isEmpty(path[1])) {
					String id_ = path[1].substring(path[1].lastIndexOf("id=") + 3);
					Intent it = null;
					if (-1 != path[0].indexOf("7_shopsgoods_spzl.html")) { //加载店铺全部货品界面
						it = new Intent(context, C_E_Shop_moreActivity_.class);
						it.putExtra("SHOP_ID", id_);
						it.putExtra("SHOP_NAME", "");
					} else if (-1 != path[0].indexOf("7_shopsgoods_spxq.html")) {//加载货品详情界面
						it = new Intent(context, C_GoodsDetailActivity_.class);
						try {
							it.putExtra("per_data", new JSONObject().put("fdProdId", id_).toString());
						} catch (JSONException e) {
							// never happen
							return;
						}
					} else {// 均不属于，直接返回
						return;
					}
					context.startActivity(it);
				}
			}
		}
	}
	
	
	/**
	 * 广告点击量统计请求逻辑处理
	 */
	private class AdClickAsyncTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... adID) {
			if(DeviceUtil.isNetworkAvailable(context)) {
				String n = "Advertising.Click";
				String q = "id=" + adID[0];
				String url = Utils.getGetRequestURI(n, q);
				HttpManage.httpGet(context, url, null);
			}
			return null;
		}
	}
	
	
}

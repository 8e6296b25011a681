/*
 * Wraps HttpUtil with connectivity checks, user-facing failure toasts and a static map from URL to
 * the HttpUtil currently serving it. Each call disconnects any HttpUtil still registered for the
 * same URL, creates a fresh one and runs the request; HttpUtil.disconnect then calls remove, so an
 * entry lives only while its request is connected. Response bytes become a String with escaped
 * line breaks restored, and null signals no network, a non-200 status or an empty body.
 */
package com.ralralix.frame.httpUtils;

import android.content.Context;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.models.HttpResponseModel;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.LogUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.view.MyToast;

import java.util.HashMap;

public class HttpManage {
	private static final String TAG = "HttpManage";
	private static HttpManage httpManage = null;
	private static HashMap<String,HttpUtil> httpMap = null;
	private HttpManage(){
		
	}
	
	/**
	 * Lazily creates the singleton and the URL map together; the static request methods do not
	 * need it, since each also creates the map on demand.
	 */
	public static HttpManage getInstance(){
		if(httpManage==null){
			httpManage = new HttpManage();
			httpMap = new HashMap<String, HttpUtil>();
		}
		return httpManage;
	}
	
	/**
	 * <p>
	 * 获取文件最后修改时间
	 * </p>
	 * 
	 * @param url
	 * @param session
	 * @return
	 */
	public static String httpGetFileLastModifyedTime(Context context, String url, String session) {
		boolean isShow = showNetWorkInavailable(context);
		if(isShow){
			return null;
		}else{
			if(httpMap==null){
				httpMap = new HashMap<String, HttpUtil>();
			}
			// A previous request for the same URL is shut down before the new one replaces its map
			// entry.
			HttpUtil http = httpMap.get(url);
			if(http!=null){
				http.disconnect();
			}
			http = new HttpUtil();
			httpMap.put(url, http);
			String httpResult = http.httpGetFileLastModifyedTime(url, session);
			return httpResult;
		}
	}
	
	/**
	 * <p>
	 * 获取数据
	 * </p>
	 * 
	 * @param url
	 * @param session
	 * @return
	 */
	public static String httpGet(Context context, String url, String session) {
		boolean isShow = showNetWorkInavailable(context);
		if(isShow){
			return null;
		}else{
			if(httpMap==null){
				httpMap = new HashMap<String, HttpUtil>();
			}
			HttpUtil http = httpMap.get(url);
			if(http!=null){
				http.disconnect();
			}
			http = new HttpUtil();
			httpMap.put(url, http);
			String result = null;
			HttpResponseModel model = http.httpGet(url, session);
			// HttpUtil.httpGet already returns null for any non-200 status or exception, so in
			// practice both cases reach the toast through the null branch.
			if (model == null || model.getStateCode() != 200) {
				if(model == null){
					LogUtil.i(TAG, "model:null");
				}else{
					LogUtil.i(TAG, "stateCode:"+model.getStateCode());
				}
				MyToast.showOnUIThread(DemoApplication.getInstance().getApplicationContext(),"您的网络不给力，请重新再试！", Toast.LENGTH_LONG);
			} else {
				byte[] b = model.getContent();
				if (b == null || b.length == 0) {
					LogUtil.i(TAG, "httpResult:null or len 0");
					MyToast.showOnUIThread(DemoApplication.getInstance().getApplicationContext(),"您的网络不给力，请重新再试！", Toast.LENGTH_LONG);
				}else{
					// Decodes with the platform default charset.
					result = new String(b, 0, b.length);
					LogUtil.i(TAG, result);
					if(!StringUtil.isEmpty(result)){
						// Turns the literal text sequences \013 and \010 (a backslash followed by
						// three digits) into real newlines.
						result = result.replace("\\013", "\n").replace("\\010", "\n");
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * <p>
	 * 判断是否可以连接网络，
	 * </p>
	 * 
	 * @return
	 */
	private static boolean showNetWorkInavailable(Context context) {
		boolean isNotNetWork = false;
		// Returns true, after showing a short toast, only when the device reports no usable
		// network; callers then return null without touching the map.
		if(!DeviceUtil.isNetworkAvailable(context)){
			MyToast.showOnUIThread(context, "温馨提示，当前网络不可用!", Toast.LENGTH_SHORT);
			isNotNetWork= true;
		}
		return isNotNetWork;
	}
	
	/**
	 * <p>
	 * 发送请求获取数据
	 * </p>
	 * 
	 * @param url
	 * @param param
	 * @param session
	 * @return
	 */
	public static String httpPost(Context context, String url, String param, String session) {
		boolean isShow = showNetWorkInavailable(context);
		if(isShow){
			return null;
		}else{
			if(httpMap==null){
				httpMap = new HashMap<String, HttpUtil>();
			}
			String key =url;
			HttpUtil http = httpMap.get(key);
			if(http!=null){
				http.disconnect();
			}
			http = new HttpUtil();
			String result = null;
			HttpResponseModel model = http.httpPost(url, param, session);
			if (model == null || model.getStateCode() != 200) {
				if(model == null){
					LogUtil.i(TAG, "model:null");
				}else{
					LogUtil.i(TAG, "stateCode:"+model.getStateCode());
				}
				MyToast.showOnUIThread(DemoApplication.getInstance().getApplicationContext(),"您的网络不给力，请重新再试！", Toast.LENGTH_LONG);
			} else {
				byte[] b = model.getContent();
				// Unlike httpGet, a zero-length body is accepted and yields an empty string
				// without a toast.
				if (b == null) {
					LogUtil.i(TAG, "httpResult:null");
					MyToast.showOnUIThread(DemoApplication.getInstance().getApplicationContext(),"您的网络不给力，请重新再试！", Toast.LENGTH_LONG);
				} else {
					result = new String(b, 0, b.length);
					LogUtil.i(TAG, result);
					if(!StringUtil.isEmpty(result)){
						result = result.replace("\\013", "\n").replace("\\010", "\n");
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * <p>
	 * 获取Bitmap
	 * </p>
	 *
	 * @param url
	 * @return
	 */
	public static byte[] httpBitmap(String url){
		// Runs without the network check or toasts; a failure of any kind is only logged and
		// yields null.
		if(httpMap==null){
			httpMap = new HashMap<String, HttpUtil>();
		}
		HttpUtil http = httpMap.get(url);
		if(http!=null){
			http.disconnect();
		}
		http = new HttpUtil();
		httpMap.put(url, http);
		HttpResponseModel model = http.httpGet(url, null);
		byte[] b = null;
		if (model == null) {
			LogUtil.i(TAG, "httpBitmap model:null");
		}else{
			b = model.getContent();
			if (model.getStateCode() != 200 || b == null) {
				LogUtil.i(TAG, "httpBitmap result:null");
				b=null;
			}
		}
		return b;
	}
	
	/**
	 * 断开链接
	 * @param url
	 */
	public static void disconnect(String url){
		if(httpMap==null){
			httpMap = new HashMap<String, HttpUtil>();
		}
		HttpUtil http = httpMap.get(url);
		// Only requests whose connection was opened and not yet released are registered here, so
		// an unknown or finished URL is ignored.
		if(http!=null){
			http.disconnect();
		}
	}
	
	/**
	 * <p>
	 * HttpUtil断开连接后删除
	 * </p>
	 *
	 * @param http
	 */
	protected static void remove(HttpUtil http){
		if(httpMap!=null){
			// Keys by the URL stored in the HttpUtil's model, matching the key the request methods
			// used.
			httpMap.remove(http.getModel().getUrl());
		}
	}

}

/*
 * Gathers static helpers for the app's backend traffic: GET and POST against a fixed base host
 * joined with an O2OAjaxOptionsModel's url and data map, JSON key extraction into flat string
 * maps, WebView cache setup and removal, bitmap download and upload, and storing chosen responses
 * in CacheDBManage. Network helpers build a fresh DefaultHttpClient per call and shut its
 * connection manager down afterwards. Most failures are logged or swallowed and come back as a
 * null result rather than being thrown.
 */
package com.ralralix.origin.http_utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.WebSettings;

import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.origin.dbs.CacheDBManage;
import com.ralralix.origin.domain.CacheModel;
import com.ralralix.origin.domain.O2OAjaxOptionsModel;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 本类
 * 
 * 网络请求工具：get请求、post请求、上传、JSON解析、webview缓存设置及本地缓存
 * */
public class HttpGetAndHttpPost {
	private static final String TAG = "HttpGetAndHttpPost";

	/** [getHTTPGetURL] 根据url和参数生成与当前参数对应的URL
	 * */
	public static String getHTTPGetURL(O2OAjaxOptionsModel opt){
		Map<String,String> mapParams = opt.getData();
		
		StringBuilder uRLBuider = new StringBuilder("https://api.shop.example"+opt.getUrl());
		if(opt.getUrl().lastIndexOf("?") == -1){
			uRLBuider.append("?");
		}
		try {
			for(String key : mapParams.keySet()){
				uRLBuider.append("&"+key+"="+mapParams.get(key)+"&");
			}
		} catch (Exception e) {
			// A null data map makes keySet throw, so the URL ends in "&null=" instead.
			uRLBuider.append("&"+null+"=");
		}
		
		return uRLBuider.toString();
	}

	/** [get] get请求， 返回的是JSON
	 * */
	public static String get(O2OAjaxOptionsModel opt) {
		// The body is read whatever the status code, each line followed by the platform line
		// separator, so the result ends with one; any exception is logged and leaves result null.
		BufferedReader in = null;
		HttpClient client = null;
		HttpResponse response = null;
		String result = null;
		try {
			client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			HTTPHeaderUtils.setRequestHeader(request); // 设置请求头
			String getHTTPGetURL = HttpGetAndHttpPost.getHTTPGetURL(opt);
			request.setURI(new URI(getHTTPGetURL));
			response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
			LogUtils.i("HttpGetAndHttpPost",result);
		} catch (Exception e) {
			LogUtils.e(TAG,e.toString());
		}
		finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.e(TAG,e.toString());
					// A failed close in finally returns null even if the body was already read.
					return null;
				}
			}
		}
		return result;
	}

	/** [post] post请求， 返回的是JSON
	 * */
	public static String post(O2OAjaxOptionsModel opt) {
		// Form fields come from the data map and are sent UTF-8 encoded; a null data map throws
		// NullPointerException here, before the try.
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String,String> mapParams = opt.getData();
		for(String key : mapParams.keySet()){
			params.add(new BasicNameValuePair(key, mapParams.get(key)));
		}

		HttpPost httpPost = new HttpPost("https://api.shop.example" + opt.getUrl());
		HttpClient client = new DefaultHttpClient();
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpResponse httpResponse = client
					.execute(httpPost);

			// Only a 200 response yields a body; other statuses and I/O errors return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
			
			LogUtils.i(TAG, "请求后台出现异常");

		} catch (IOException e) {
			
			LogUtils.i(TAG, "请求后台出现异常");
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	

	/** [isContainJsonObject] 判断json中指定json对象是否存在
	 * */
	public static boolean isContainJsonObject(String jsonStr,String wantFind) {
			// getString throws when jsonStr is not a JSON object or the key is absent, and the
			// catch maps that to false; a found key gives a non-null string, so true.
			try {
				JSONObject json = new JSONObject(jsonStr);
				String str = json.getString(wantFind);
				if (str != null) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}

			return false;
	}
	/** [getJson2Map] 将指定key的json变成Map对象
	 * */
	@SuppressWarnings("rawtypes")
	public static Map<String,String> getJson2Map(String opt,String findJsonObject) {
		// Only the top-level entry named findJsonObject is used. Example:
		// {"detail":{"a":1,"b":"x"}} with "detail" gives {a=1, b=x}; {"userType":"2"} with
		// "userType" gives {userType=2}; a missing key gives an empty map; text that is not a JSON
		// object gives null. Nested values are copied as their string form, one level deep.
		Map<String,String> json_ToMap = new HashMap<String,String>();
		JSONObject obj;
		try {
			String aimKey = findJsonObject;
			obj = new JSONObject(opt);
			Iterator it = obj.keys();// 获取key
			while(it.hasNext()){
				String key = (String) it.next();
				if(key.equals(aimKey)){
					String value  = obj.getString(key);
				
					int len = 0;// 看作是在这个map中是不是真正意义的键值对，还是json
					JSONObject tempObj = null;
					try {
						tempObj = obj.getJSONObject(key);
					} catch (JSONException e) {
						// Reached when the value is not a JSON object; len stays 0, so the key and
						// its string value are stored below.
						if(!(len!=0)&&value == null){
							value = null;
						}
					}
					if (tempObj != null) {
						len = tempObj.length();
						String key_temp = "";
						Iterator it2 = tempObj.keys();
						while(it2.hasNext()){
							key_temp = (String) it2.next();
							String value_temp = tempObj.getString(key_temp);
							json_ToMap.put(key_temp, value_temp);
						}
					}
					// len is also 0 for an empty object, which stores the key with the text "{}".
					if(len==0){
						json_ToMap.put(key, value);
					}
				}
				
			}		
			
		} catch (JSONException e) {
		
			json_ToMap = null;
		}
		
		return json_ToMap;
	}
	

		/**[getHTTPPostParams] 春生url传化为post的数据param
		 * */
		public static String getHTTPPostParams(O2OAjaxOptionsModel opt){
			// Example: data {a=1, b=2} gives "a=1&b=2" in the map's iteration order; a null map
			// gives null and an empty map gives an empty string.
			StringBuilder builder = new StringBuilder("");
			if(opt.getData()==null){
				return null;
			}else{
				for(Iterator<String> it = opt.getData().keySet().iterator();it.hasNext();){
					String _key = it.next();
					builder.append(_key+"="+opt.getData().get(_key)+"&");
				}
				// 去掉末尾的"&"，没有参数时返回空串
				if(builder.length()==0){
					return builder.toString();
				}
				return builder.substring(0, builder.length()-1).toString();
			}		
		}

		/** [webviewSetting] webview设置缓存
		 * @param mWebSettings 
		 * */
		@TargetApi(16)
		public static void webviewSetting(Activity thiz,WebSettings mWebSettings){
			// LOAD_CACHE_ELSE_NETWORK serves cached pages even when expired and goes to the
			// network only on a miss; the database and app cache share filesDir/webcache, the same
			// folder clearWebViewCache removes.
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // load offline
			mWebSettings.setDomStorageEnabled(true);
			mWebSettings.setDatabaseEnabled(true);
			String cacheDirPath = thiz.getFilesDir().getAbsolutePath() + "/webcache";
			mWebSettings.setDatabasePath(cacheDirPath);
			mWebSettings.setAppCachePath(cacheDirPath);
			mWebSettings.setAppCacheEnabled(true);
			// The two file-URL access setters exist from API 16, matching @TargetApi(16), so older
			// devices skip them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mWebSettings.setAllowUniversalAccessFromFileURLs(false);
				mWebSettings.setAllowFileAccessFromFileURLs(false);
			}
		}

		/** [clearWebViewCache] 清除webview缓存
		 * @param thiz activity
		 * */
		public static void clearWebViewCache(Activity thiz){
			// Database deletion errors are ignored so the directory cleanup below still runs.
			try {
				thiz.deleteDatabase("webview.db");
				thiz.deleteDatabase("webviewCache.db");
			} catch (Exception e) {}
			
			File appCacheDir = new File(thiz.getFilesDir().getAbsolutePath() + "/webcache");
			File webviewCacheDir = new File(thiz.getCacheDir().getAbsolutePath() + "/webviewCache");
			if(webviewCacheDir.exists()){
				deleteFile(webviewCacheDir);
			}
			if(appCacheDir.exists()){
				deleteFile(appCacheDir);
			}
		}

		/** deleteFile 递归删除文件或目录
		 * @param file
		 */
		public static void deleteFile(File file) {  
	        // Depth-first: a directory's children are deleted before the directory itself, since
	        // File.delete fails on a non-empty directory.
	        if (file.exists()) {
	            if (file.isFile()) {
	                file.delete();  
	            }  
	            else if(file.isDirectory()){
	                File files[] = file.listFiles();  
	                for (int i = 0; i < files.length; i++) {  
	                    deleteFile(files[i]);   
	                }  
	            }  
	            file.delete();
	        } 
	        
	    }


		/**
		 * Unlike the other helpers this is an instance method. The bitmap is sent as PNG in one
		 * multipart part named "file" with filename "file.png"; the body is returned only for
		 * status 200, and any other status or exception gives null.
		 */
		public String upload(String url, Bitmap bitamp)
		{

		    HttpClient httpclient = new DefaultHttpClient();
		    try
		    {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bitamp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        HttpPost httppost = new HttpPost(url);
		        
		        HTTPHeaderUtils.setRequestHeader(httppost); // 设置请求头
		        
		        //binary data upload type
		        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		        builder.addBinaryBody("file", baos.toByteArray(), ContentType.DEFAULT_BINARY, "file.png");
		        HttpEntity entity = builder.build();

		        httppost.setEntity(entity);
		        HttpResponse response = httpclient.execute(httppost);
		        
		        int code = response.getStatusLine().getStatusCode();  
		        
		        if (code == 200)
		        {
		        	LogUtils.i("上传文件", "服务器正常响应.....");
		            HttpEntity resEntity = response.getEntity();
		            String reslutStr =  EntityUtils.toString(resEntity);
		            LogUtils.i("上传文件", reslutStr);
		            return reslutStr;
		        }
		        
		    } catch (Exception e) {


		    } finally {
		        try { httpclient.getConnectionManager().shutdown(); } catch (Exception ignore) {}
		    }
		    
		    return null;
		}
		
		
		/** getHttpBitmap 将这个url转化为bitmap
		 * @param url
		 * */
		public static Bitmap getHttpBitmap(String url) {
			URL myFileURL;
			Bitmap bitmap = null;
			// Only a connect timeout is set; BitmapFactory returns null for data it cannot decode,
			// and any exception also leaves bitmap null.
			try {
				myFileURL = new URL(url);
				// 获得连接
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				HTTPHeaderUtils.setRequestHeader(conn); // 设置请求头
				// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
				conn.setConnectTimeout(6000);
				// 连接设置获得数据流
				conn.setDoInput(true);
				// 使用缓存
				conn.setUseCaches(true);
				// 得到数据流
				InputStream is = conn.getInputStream();
				// 解析得到图片
				bitmap = BitmapFactory.decodeStream(is);
				// 关闭数据流
				is.close();
			} catch (Exception e) {
			}
			return bitmap;
		}

		/**[setCache]把该路径url保存到本地数据库，shareparent中
		 * */
		public static void setCache(final String resqURI,final String resultStr,final CacheDBManage cacheDbM1,final Context context) {
			// Nothing is stored for a null result or for a resqURI that Utils.isIndexOFThisPath
			// does not match against containerURI.
			if (resultStr == null) {
				return;
			} else {
				String[] containerURI = { "user.detail", "stroe.get",
						"product.new", "demand.list", "product.stock",
						"advertising.get" };

				try {
					boolean isIndexOFThisPath = Utils.isIndexOFThisPath(resqURI,
							containerURI);
					if (isIndexOFThisPath) {

						new CacheDBManage(context);
						CacheDBManage cacheDbM = new CacheDBManage(context);

						// An existing row for the same key is deleted before adding, so each URI
						// keeps only its latest response, tagged with the logged-in userUUID from
						// LOGIN_INFO (empty if absent) and the current time as Date.toString().
						CacheModel cm = (CacheModel) cacheDbM.queryByKey(resqURI);
						if (cm != null) {
							cacheDbM.delete(resqURI);
						}

						CacheModel cacheM = new CacheModel();
						cacheM.setKey(resqURI);
						cacheM.setContent(resultStr);
						cacheM.setCurrUserId(context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", ""));
						cacheM.setTime(new Date().toString());
						cacheM.setDatas(resultStr); // json
						cacheDbM.add(cacheM);
						cacheDbM.closeDB();
					}
				} catch (Exception e) {
				}
			}
		}
}

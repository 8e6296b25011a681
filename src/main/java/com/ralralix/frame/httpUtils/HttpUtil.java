/*
 * Performs one HTTP request per call over HttpURLConnection, choosing HTTPS by the URL's scheme
 * for GETs, and returns either the Last-Modified header or an HttpResponseModel holding status and
 * body bytes. Each request method overwrites the instance's connection, stream and model fields,
 * then releases them in finally through disconnect, which also unregisters the instance from
 * HttpManage. A static sessionId is shared by all instances: every request sets it to the session
 * passed in, and POST may replace it from the response's Set-Cookie.
 */
package com.ralralix.frame.httpUtils;

import android.annotation.SuppressLint;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.models.HttpResponseModel;
import com.ralralix.frame.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@SuppressLint("DefaultLocale")
public class HttpUtil{
	private final String TAG = "HttpUtil";
	/**
	 * Thirty seconds, used for both connect and read timeouts.
	 */
	private final int CONNECT_TIME_OUT = 30 * 1000;

	private HttpURLConnection urlConn = null;
	private InputStream inStream=null;
	private ByteArrayOutputStream dataStream=null;
	private DataOutputStream out = null;
	HttpResponseModel model = null;
	private static String sessionId = null;
	
	/**
	 * disconnect() acts only while this is true. Each request sets it once connected.
	 */
	private boolean isConnect = false;

	/**
	 * 获取文件最后修改时间
	 * 
	 * @param urlStr
	 * @param session
	 * @return
	 */
	protected String httpGetFileLastModifyedTime(String urlStr, String session) {
		LogUtil.i(TAG, urlStr);
		// Overwrites the shared static session for every instance, even when session is null.
		sessionId = session;
		model = new HttpResponseModel();
		model.setUrl(urlStr);
		try {
			URL url = new URL(urlStr);
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				urlConn = https;
			} else {
				urlConn = (HttpURLConnection) url.openConnection();
			}
			HTTPHeaderUtils.setRequestHeader(urlConn);
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(CONNECT_TIME_OUT);
			urlConn.setReadTimeout(CONNECT_TIME_OUT);
			if (session != null) {
				urlConn.setRequestProperty("Cookie", session);
			}
			urlConn.connect();
			isConnect = true;
			// Returns null when the server sends no Last-Modified header; the body is never read.
			String lastModifyed = urlConn.getHeaderField("Last-Modified");
			return lastModifyed;
		} catch (Exception e) {
			LogUtil.d(TAG, "请求数据失败:" + urlStr);
			LogUtil.w(TAG, e);
			return null;
		}finally{
			disconnect();
		}
	}

	/**
	 * <p>
	 * 请求获取数据
	 * </p>
	 * 
	 * @param urlStr
	 * @param session
	 * @return
	 */
	protected HttpResponseModel httpGet(String urlStr, String session) {
		LogUtil.i(TAG, urlStr);
		sessionId = session;
		model = new HttpResponseModel();
		model.setUrl(urlStr);
		try {
			URL url = new URL(urlStr);
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				urlConn = https;
			} else {
				urlConn = (HttpURLConnection) url.openConnection();
			}
			HTTPHeaderUtils.setRequestHeader(urlConn);
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(CONNECT_TIME_OUT);
			urlConn.setReadTimeout(CONNECT_TIME_OUT);
			if (session != null) {
				urlConn.setRequestProperty("Cookie", session);
			}
			urlConn.connect();
			isConnect = true;

			// The full Set-Cookie value, or null if absent, goes to the application unparsed;
			// unlike httpPost, sessionId keeps the caller's session.
			String cookieval = urlConn.getHeaderField("Set-Cookie");
			DemoApplication.setSessionId(cookieval);
			int stateCode = urlConn.getResponseCode();
			model.setStateCode(stateCode);
			// Any non-200 status returns null even though the model already holds the code, so
			// callers never see the status of a failed GET.
			if (stateCode != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, "请求数据失败:" + urlStr + ",stateCode:" + stateCode);
				return null;
			} else {
				inStream = urlConn.getInputStream();
				dataStream = new ByteArrayOutputStream();
				readStream(inStream, dataStream);
				model.setContent(dataStream.toByteArray());
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "请求数据失败:" + urlStr);
			LogUtil.w(TAG, e);
			return null;
		} finally {
			disconnect();
		}
		return model;
	}

	/**
	 * <p>
	 * 请求获取数据不获取文件最后根的修改时间
	 * </p>
	 * 
	 * @param urlStr
	 * @param params
	 * @param session
	 * @return
	 */
	public HttpResponseModel httpPost(String urlStr, String params, String session) {
		LogUtil.i(TAG, urlStr);
		sessionId = session;
		model = new HttpResponseModel();
		model.setUrl(urlStr);
		try {
			// Encoded before connecting so Content-Length matches the UTF-8 byte count; a null
			// params throws NullPointerException, caught below as a failed request.
			byte[] paramData = params.getBytes("UTF-8");
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("POST");
			// Header
			HTTPHeaderUtils.setRequestHeader(urlConn);
			if (session != null) {
				urlConn.setRequestProperty("Cookie", session);
			}
			urlConn.setConnectTimeout(CONNECT_TIME_OUT);
			urlConn.setReadTimeout(CONNECT_TIME_OUT);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			// Redirects are not followed, so a 3xx response falls into the non-200 branch that
			// logs its Location.
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestProperty("Connection", "keep-alive");
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			urlConn.setRequestProperty("Content-Length", String.valueOf(paramData.length));
			// getOutputStream opens the connection itself, so the body is written before the
			// explicit connect call, which then has no further effect.
			out = new DataOutputStream(urlConn.getOutputStream());
			out.write(paramData);
			out.flush();
			urlConn.connect();
			isConnect = true;
			String cookieval = urlConn.getHeaderField("Set-Cookie");
			if (cookieval != null) {
				int end = cookieval.indexOf(";");
				// Keeps only the part before the first semicolon, e.g. a header of SID=ab12;
				// Path=/ leaves SID=ab12.
				sessionId = end >= 0 ? cookieval.substring(0, end) : cookieval;
			}
			int stateCode = urlConn.getResponseCode();
			model.setStateCode(stateCode);
			if (stateCode != HttpURLConnection.HTTP_OK) {

				LogUtil.w(TAG, "请求数据失败:" + urlStr + ",stateCode:" + stateCode);
				LogUtil.w(TAG, "Location:" + urlConn.getHeaderField("Location"));
				LogUtil.w(TAG, urlConn.getResponseMessage());
				return null;
			} else {

				inStream = urlConn.getInputStream();
				dataStream = new ByteArrayOutputStream();
				readStream(inStream, dataStream);
				model.setContent(dataStream.toByteArray());
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "请求数据失败:" + urlStr);
			LogUtil.w(TAG, e);
			return null;
		} finally {
			disconnect();
		}
		return model;
	}

	/**
	 * <p>
	 * 读取inputStream内容到OutputStream
	 * </p>
	 * 
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	private void readStream(InputStream in, ByteArrayOutputStream out) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies at most 1024 bytes per read until end of stream, so a 2500-byte body may arrive
		// as reads of 1024, 1024 and 452 bytes.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	protected HttpResponseModel getModel() {
		return model;
	}

	/**
	 * <p>
	 * 断开连接
	 * </p>
	 */
	protected void disconnect(){
		// A request that failed before connecting skips this block, so its HttpManage entry stays
		// until the next call for that URL replaces it.
		if(isConnect){
			try {
				if(out!=null){
					out.close();
				}
				if(dataStream!=null){
					dataStream.close();
				}
				if(inStream!=null){
					inStream.close();
				}
				// Sits after the stream closes, so an IOException from a close skips the
				// unregistering, while the connection below is still released.
				HttpManage.remove(this);
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			if(urlConn!=null){
				urlConn.disconnect();
			}
			isConnect= false;
		}
	}

	/**
	 * <p>
	 * 获取当前sessionID
	 * </p>
	 * 
	 * @return
	 */
	public static String getSessionId() {
		// May be null before any request or after clearSession.
		return sessionId;
	}

	/**
	 * <p>
	 * 清除当前sessionID
	 * </p>
	 */
	public static void clearSession() {
		sessionId = null;
	}
}

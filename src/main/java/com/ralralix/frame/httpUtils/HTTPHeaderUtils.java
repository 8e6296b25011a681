/*
 * Adds the same four identifying headers to each kind of outgoing request: OS name, equipment
 * description, the stored user UUID and the push registration ID sent as Token. Values are read
 * fresh on every call.
 */
package com.ralralix.frame.httpUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.origin.utils.Properties;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HTTPHeaderUtils {

	
	/**
	 * setRequestProperty replaces any earlier value for the same key, and must run before the
	 * connection is opened.
	 */
	public static void setRequestHeader(HttpURLConnection urlConn){
		urlConn.setRequestProperty("OS", DeviceUtil.getPhoneOS());
		urlConn.setRequestProperty("Equipment", DeviceUtil.getEquipment());
		urlConn.setRequestProperty("UUID", Properties.getUserUUID());
		urlConn.setRequestProperty("Token", JPushInterface.getRegistrationID(DemoApplication.getInstance().getApplicationContext()));
	}

	public static void setRequestHeader(HttpGet httpGet){
		// addHeader appends rather than replaces, so calling this twice on one request sends each
		// header twice.
		httpGet.addHeader("OS", DeviceUtil.getPhoneOS());
		httpGet.addHeader("Equipment", DeviceUtil.getEquipment());
		httpGet.addHeader("UUID", Properties.getUserUUID());
		httpGet.addHeader("Token", JPushInterface.getRegistrationID(DemoApplication.getInstance().getApplicationContext()));
	}

	public static void setRequestHeader(HttpPost httpPost){
		httpPost.addHeader("OS", DeviceUtil.getPhoneOS());
		httpPost.addHeader("Equipment", DeviceUtil.getEquipment());
		httpPost.addHeader("UUID", Properties.getUserUUID());
		httpPost.addHeader("Token", JPushInterface.getRegistrationID(DemoApplication.getInstance().getApplicationContext()));
	}
}

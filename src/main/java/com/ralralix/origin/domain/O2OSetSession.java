/*
 * Holds one user session read from a JSON string: the parsing constructor takes the top-level
 * userUUID and userType values as strings and turns the detail and huanxin entries into flat
 * string maps through HttpGetAndHttpPost.getJson2Map, after which plain getters and setters expose
 * the four fields.
 */
package com.ralralix.origin.domain;

import com.ralralix.origin.http_utils.HttpGetAndHttpPost;

import java.util.Map;

public class O2OSetSession {
	private String userUUID;
	private String userType;
	private Map<String,String> detail;
	private Map<String,String> huanxin;
	public O2OSetSession() {}
	public O2OSetSession(String opt) {
		// getJson2Map returns a map keyed by the key itself when the value is not a JSON object,
		// so get picks out that string; an absent key gives an empty map and so null here.
		String userUUID = HttpGetAndHttpPost.getJson2Map(opt,"userUUID").get("userUUID");
		String userType = HttpGetAndHttpPost.getJson2Map(opt,"userType").get("userType");
		Map<String,String> detail = 
			HttpGetAndHttpPost.getJson2Map(opt,"detail");
			Map<String,String> huanxin = 
					HttpGetAndHttpPost.getJson2Map(opt,"huanxin");
		setDetail(detail==null?null:detail);
		setHuanxin(huanxin==null?null:huanxin);
		setUserUUID(userUUID==null?null:userUUID);
		setUserType(userType==null?null:userType);
	}
	public String getUserUUID() {
		return userUUID;
	}
	public void setUserUUID(String userUUID) {
		this.userUUID = userUUID;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public Map<String, String> getDetail() {
		return detail;
	}
	public void setDetail(Map<String, String> detail) {
		this.detail = detail;
	}
	public Map<String, String> getHuanxin() {
		return huanxin;
	}
	public void setHuanxin(Map<String, String> huanxin) {
		this.huanxin = huanxin;
	}
}

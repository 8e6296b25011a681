package com.ralralix.origin.domain;

import com.ralralix.origin.http_utils.HttpGetAndHttpPost;

import java.util.Map;

/**
 * The options object a page passes to o2OAjax, e.g.
 * {"url":"/api.ashx?method=Product.New","type":"get","data":{"PageSize":"20"}}.
 */
public class O2OAjaxOptionsModel {
	private String url;
	private String type;
	private Map<String,String> data;

	/**
	 * Read like O2OSetSession: "url" and "type" are null when absent; "data" is flattened to its
	 * string pairs and is empty when absent. opt must be a JSON object string; for any other
	 * input getJson2Map returns null and this throws.
	 */
	public O2OAjaxOptionsModel(String opt) {
		this.url = HttpGetAndHttpPost.getJson2Map(opt, "url").get("url");
		this.type = HttpGetAndHttpPost.getJson2Map(opt, "type").get("type");
		this.data = HttpGetAndHttpPost.getJson2Map(opt, "data");
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getData() {
		return data;
	}
}

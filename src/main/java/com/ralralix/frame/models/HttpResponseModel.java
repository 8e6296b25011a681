package com.ralralix.frame.models;

/**
 * One HTTP result: the request URL, the status code and the body bytes.
 */
public class HttpResponseModel {

	private String url;
	private int stateCode;
	private byte[] content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}

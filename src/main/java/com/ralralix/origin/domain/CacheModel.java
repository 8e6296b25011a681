/*
 * Holds one cached reply as plain strings: its content, the time it was stored and three
 * user-related values, each with a getter and setter. Every field starts null and is filled by the
 * setters after the no-argument constructor.
 */
package com.ralralix.origin.domain;

import com.ralralix.frame.models.AbsModel;

/**
 * One row of the cache table (DBHelper): a cached JSON reply, keyed (inherited key) by its request
 * URL.
 */
public class CacheModel extends AbsModel {

	private String content;
	private String time;
	private String userId;
	private String currUserId;
	private String currTen;

	public CacheModel() {}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(String currUserId) {
		this.currUserId = currUserId;
	}

	public String getCurrTen() {
		return currTen;
	}

	public void setCurrTen(String currTen) {
		this.currTen = currTen;
	}
}

/*
 * Holds one sample order as plain strings, with no parsing, checks or defaults. Each setter stores
 * its argument as given and each getter returns it unchanged, so any field never set reads as
 * null. The fields cover the order id and creation time, the product, a user, a store and its
 * contact phone, and shipping data such as delivery, express number and send time.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.model;

/**
 * One sample order of the my-samples lists, read from an Order.Mine item.
 */
public class SampleModel {
	/**
	 * Ids are kept as text, so two orders match only when their strings are equal.
	 */
	private String samId;
	/**
	 * createdTime and sendTime stay text, so any ordering by them compares characters, not dates.
	 */
	private String createdTime;
	private String productId;
	private String productIcon;
	private String productName;
	private String userIcon;
	private String userName;
	private String storeName;
	private String contactPhone;
	private String delivery;
	private String expressNumber;
	private String sendTime;
	/**
	 * Stored exactly as read; no value here is interpreted or checked.
	 */
	private String remind;
	private String per_data;

	public String getSamId() {
		return samId;
	}

	public void setSamId(String samId) {
		this.samId = samId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductIcon() {
		return productIcon;
	}

	public void setProductIcon(String productIcon) {
		this.productIcon = productIcon;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public void setPer_data(String per_data) {
		this.per_data = per_data;
	}
}

/*
 * Plain data holder for one buyer demand entry: the buyer's avatar and name, a title, a list of
 * image addresses, a submission time and a free-form perData string, each with a plain getter and
 * setter and no checks.
 */
package com.ralralix.origin.data_model;

import java.util.List;

/**
 * 描述:供货模块数据对象
**/

public class HomeDemandModel {
	String icon;//采购商头像
	String buyerName;//采购商姓名
	String demandAccount;//需求标题
	List<String> imgList;//图片列表
	String creatTime;//提交时间
	String perData;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	public String getDemandAccount() {
		return demandAccount;
	}
	public void setDemandAccount(String demandAccount) {
		this.demandAccount = demandAccount;
	}

	public List<String> getImgList() {
		return imgList;
	}
	/**
	 * The list is kept as the same reference, so later changes the caller makes to it show through
	 * getImgList.
	 */
	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public String getPerData() {
		return perData;
	}
	public void setPerData(String perData) {
		this.perData = perData;
	}
	
}

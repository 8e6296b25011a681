/*
 * Middle level of the category tree: a name and a list of CategoryThird items, stored and returned
 * as given.
 */
package com.ralralix.origin.domain;

import java.util.List;

/**
 * 描述: 二级分类 
**/

public class CategorySecond {
	String secName;//二级分类名称
	List<CategoryThird> thirdList;
	public String getSecName() {
		return secName;
	}
	public void setSecName(String secName) {
		this.secName = secName;
	}
	public List<CategoryThird> getThirdList() {
		return thirdList;
	}
	public void setThirdList(List<CategoryThird> thirdList) {
		this.thirdList = thirdList;
	}
	
}

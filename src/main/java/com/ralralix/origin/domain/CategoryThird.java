/*
 * Leaf of the category tree holding a name, an icon string and a key string, with plain getters
 * and setters and no checks.
 */
package com.ralralix.origin.domain;

/**
 * 描述: 三级分类图标
**/
public class CategoryThird {
	String thirdName;
	String thirdIcon;
	String thirdKey;

	public String getThirdName() {
		return thirdName;
	}
	public void setThirdName(String thirdName) {
		this.thirdName = thirdName;
	}
	public String getThirdIcon() {
		return thirdIcon;
	}
	public void setThirdIcon(String thirdIcon) {
		this.thirdIcon = thirdIcon;
	}
	public String getThirdKey() {
		return thirdKey;
	}
	public void setThirdKey(String thirdKey) {
		this.thirdKey = thirdKey;
	}
	
}

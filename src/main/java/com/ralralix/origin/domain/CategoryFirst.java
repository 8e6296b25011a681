/*
 * Top level of a three-level category tree: a name, two icon strings, a list of CategorySecond
 * children and a visibility flag.
 */
package com.ralralix.origin.domain;

import java.util.List;

/**
 * 描述:一级分类
**/

public class CategoryFirst {
	String firName;//一级分类名称
	String firIcon;
	String firIconSeleted;//一级分类圆形图标
	List<CategorySecond> secondList;
	/**
	 * Starts true, so a new category is visible until setVisiable(false) is called.
	 */
	boolean isVisiable = true;
	
	public String getFirName() {
		return firName;
	}
	public void setFirName(String firName) {
		this.firName = firName;
	}
	public String getFirIcon() {
		return firIcon;
	}
	public void setFirIcon(String firIcon) {
		this.firIcon = firIcon;
	}
	public List<CategorySecond> getSecondList() {
		return secondList;
	}
	/**
	 * The child list is kept as the same reference, not copied.
	 */
	public void setSecondList(List<CategorySecond> secondList) {
		this.secondList = secondList;
	}
	public String getFirIconSeleted() {
		return firIconSeleted;
	}
	public void setFirIconSeleted(String firIconSeleted) {
		this.firIconSeleted = firIconSeleted;
	}
	public boolean isVisiable() {
		return isVisiable;
	}
	public void setVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}
	
}

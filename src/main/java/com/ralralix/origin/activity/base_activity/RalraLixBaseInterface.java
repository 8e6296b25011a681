package com.ralralix.origin.activity.base_activity;

/**
 * Callbacks every RalraLixBaseActivity must provide, even as empty bodies.
 */
public interface RalraLixBaseInterface {

	/**
	 * 选择拍照或是选择图片
	 */
	void setPhoto();

	/**
	 * @param b为true时 表示加载完成
	 */
	void setLoadOver(boolean b);

}

package com.ralralix.origin.activity.correcting3.upload_img.util;

import java.util.List;

/**
 * @category 新建的bean，封装图片文件夹信息
 */

public class ImageBucket {
	/**
	 * 图片的数量
	 */
	public int count = 0;
	/**
	 * 图片文件夹的名字
	 */
	public String bucketName;
	/**
	 * 图片集合
	 */
	public List<com.ralralix.origin.activity.correcting3.upload_img.util.ImageItem> imageList;
}

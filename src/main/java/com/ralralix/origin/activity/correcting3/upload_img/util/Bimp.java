package com.ralralix.origin.activity.correcting3.upload_img.util;

import java.util.ArrayList;

/**
 * The image selection shared by the upload screens.
 */
public class Bimp {
	/**
	 * 已选择的图片
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/**
	 * Count of selected images, kept by the screens that add and delete them.
	 */
	public static int max = 0;
}

package com.ralralix.origin.activity.correcting3.address.wheel.widget;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 * Gets items count//Item 个数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 *
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 获取最大值的Item的长度，用于确定滑动列表长度
	 * If -1 is returned there will be used the default wheel width.
	 * 如果给出-1时，将使用默认的滑动列宽
	 *
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}

package com.ralralix.origin.activity.correcting3.address.wheel.widget;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called whenever current wheel positions is changed:
 * 当选择不同时，触发事件
 * New wheel position 新位置
 * Wheel view
 * Old wheel position 旧位置
 */
public interface OnWheelChangedListener {
	
	/**
	 * Receives the wheel that moved, then its previous and new positions.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

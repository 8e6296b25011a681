package com.ralralix.origin.activity.correcting3.address.wheel.widget;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * itemIndex is the position of the clicked item within the wheel.
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

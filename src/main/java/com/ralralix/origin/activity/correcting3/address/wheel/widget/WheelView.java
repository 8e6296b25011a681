package com.ralralix.origin.activity.correcting3.address.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker named by OnWheelChangedListener, OnWheelClickedListener and
 * OnWheelScrollListener. Nothing in this code builds or drives a wheel yet, so it has only its
 * constructors.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context) {
		super(context);
	}
}

/*
 * Extends ViewPager with a view-touch mode that holds a fake drag and stops intercepting touches,
 * so child views receive them. It reports near-stationary taps to an OnSingleTouchListener. With
 * more than one child, it keeps its parent from intercepting presses and moves.
 */
package com.ralralix.origin.activity.sliding_tab.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.origin.view.MyToast;

public class ViewPagerCompat extends ViewPager {
	private boolean mViewTouchMode = false;
	OnSingleTouchListener onSingleTouchListener;
	public ViewPagerCompat(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Starts or ends the fake drag only when its state differs, so repeating a value neither
	 * starts a second drag nor ends one that is not running.
	 */
	public void setViewTouchMode(final boolean value) {
		if (value && !isFakeDragging()) {
			beginFakeDrag();
		} else if (!value && isFakeDragging()) {
			endFakeDrag();
		}
		mViewTouchMode = value;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mViewTouchMode ? false : super.onInterceptTouchEvent(event);
	}
	/**
	 * Set on ACTION_DOWN and read on ACTION_UP; down at (10,10) and up at (13,13) are about 4.24
	 * px apart, under 5, so that counts as a tap.
	 */
	PointF downPoint = new PointF();
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint.x = evt.getX();
				downPoint.y = evt.getY();
				if (getChildCount() > 1) {
					 getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release close to the press point counts as a tap
				if (PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y) < 5) {
					onSingleTouch(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
					if (getChildCount() > 1) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				break;
		}
		// Every event, a tap's release included, falls through to the normal ViewPager handling.
		return super.onTouchEvent(evt);
	}
	public void onSingleTouch(View v) {
		if ( onSingleTouchListener != null ) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
	public static interface OnSingleTouchListener {
		void onSingleTouch(View v);
	}
	@Override
	public boolean arrowScroll(int direction) {
		boolean boo = false;
		if ( mViewTouchMode == false) {
			if ( direction == FOCUS_LEFT || direction == FOCUS_RIGHT ) {
				boo = super.arrowScroll(direction);
			} else {
				MyToast.show(DemoApplication.getInstance().getApplicationContext(), "L-R", Toast.LENGTH_SHORT);
			}
		}
		return boo;
	}
}

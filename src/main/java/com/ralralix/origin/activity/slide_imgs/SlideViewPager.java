/*
 * Extends the pager so that a touch which stays within 5 pixels of where it went down is reported
 * as a tap to an optional listener, while every touch event still reaches the normal paging logic.
 * With more than one child it keeps its parent from taking the gesture. Manual swiping can be
 * switched off through a fake drag, and arrow keys page only left or right.
 */
package com.ralralix.origin.activity.slide_imgs;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.origin.view.MyToast;

public class SlideViewPager extends ViewPager {

	/**
	 * Set only by setViewTouchMode. While true, touch interception and arrow-key paging both
	 * return false at once.
	 */
	private boolean mViewTouchMode = false;//true:关闭手动滑动，false:开启手动滑动

	PointF downPoint = new PointF();
	boolean mMoved = false;
	OnSingleTouchListener onSingleTouchListener;

	public SlideViewPager(Context context) {
		super(context);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否手动滑动切换界面，true:关闭手动滑动，false:开启
	 * 
	 * @param enable
	 */

	public void setViewTouchMode(boolean enable) {
		// The isFakeDragging checks keep begin and end calls paired, so calling this twice with
		// the same value does nothing more.
		if (enable) {
			if (!isFakeDragging()) {
				beginFakeDrag();
			}
		} else {
			if (isFakeDragging()) {
				endFakeDrag();
			}
		}
		mViewTouchMode = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (mViewTouchMode) {
			return false;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		boolean result = true;
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			mMoved = false;
			// Only when there is more than one child page is an enclosing scrollable parent told
			// not to intercept the gesture.
			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);

			break;

		case MotionEvent.ACTION_MOVE:
			// Once the finger has gone 5 pixels or more, mMoved stays true until the next down, so
			// moving away and back again is not a tap.
			if (PointF.length(evt.getX() - downPoint.x,
					evt.getY() - downPoint.y) >= 5f)
				mMoved = true;

			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// Movement that never went 5 pixels from the down point counts as a tap. The listener
			// is called and this up event is still passed on to the pager.
			if (!mMoved && PointF.length(evt.getX() - downPoint.x,
					evt.getY() - downPoint.y) < 5f) {
				onSingleTouch(this);
			}

			break;

		}

		result = super.onTouchEvent(evt);

		return result;
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch(v);
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	// 只允许左右方向键切换页面
	@Override
	public boolean arrowScroll(int direction) {
		if (mViewTouchMode) {
			return false;
		}
		boolean handled = false;
		switch (direction) {
		case FOCUS_LEFT:
		case FOCUS_RIGHT:
			handled = super.arrowScroll(direction);
			break;
		// Up, down and other focus directions are not passed on; a short toast is shown and false
		// is returned.
		default:
			MyToast.show(DemoApplication.getInstance()
					.getApplicationContext(), "L-R", 0);
			break;
		}
		return handled;

	}
}

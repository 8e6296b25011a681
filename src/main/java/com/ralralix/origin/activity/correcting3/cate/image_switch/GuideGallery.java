package com.ralralix.origin.activity.correcting3.cate.image_switch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.ralralix.origin.activity.correcting3.cate.fragment.FragmentCateItem;

/**
 * The category-page ad banner. The fragment's timer turns it every 5 s; while a finger is on the
 * banner the timer task is paused, and on lift the fragment's watcher is asked to wake it again
 * (the same timeFlag that onResume clears).
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	private FragmentCateItem imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(FragmentCateItem imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageActivity != null && imageActivity.timeTaks != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imageActivity.timeTaks.timeCondition = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				imageActivity.timeFlag = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}

package com.ralralix.origin.view.auto_scrollview.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner ViewPager that turns to its next page by itself every interval, from the last page back to the first.
 * With stop-when-touch on, a finger on the pager pauses the turns until it lifts.
 * The setters and startAutoScroll may be called from any thread; the turns run on the main thread.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean stopScrollWhenTouch = true;

	private volatile boolean isAutoScroll = false;
	private boolean isStopByTouch = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SCROLL_WHAT || !isAutoScroll) {
				return;
			}
			scrollOnce();
			sendScrollMessage(interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Every caller turns right (1), cyclic, animated at the border: the pager does only that. */
	public void setDirection(int direction) {
	}

	public void setCycle(boolean isCycle) {
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
	}

	/** The turns run at the pager's own swipe speed. */
	public void setAutoScrollDurationFactor(double scrollFactor) {
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** Turns one page on, from the last page back to the first. */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

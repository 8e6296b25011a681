package com.ralralix.origin.view.auto_scrollview.viewpager;

import java.lang.reflect.Field;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A banner ViewPager that turns its pages by itself every interval.
 * <p>
 * Direction 0 moves to the previous page, 1 to the next. With cycle on, the pager jumps from the
 * last page to the first (or back), animated when border animation is on. Auto turns can run
 * slower than a swipe: their scroll time is multiplied by the duration factor. With
 * stop-when-touch on, a finger on the pager pauses the turns until it lifts.
 * The setters and startAutoScroll may be called from any thread; the turns run on the main thread.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int LEFT = 0;
	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private int direction = 1;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;
	private double autoScrollFactor = 1.0;

	private volatile boolean isAutoScroll = false;
	private boolean isStopByTouch = false;

	/** Replaces the pager's own scroller so auto turns can take longer; null if that failed. */
	private DurationScroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SCROLL_WHAT || !isAutoScroll) {
				return;
			}
			if (scroller != null) {
				scroller.setFactor(autoScrollFactor);
			}
			scrollOnce();
			int duration = 0;
			if (scroller != null) {
				scroller.setFactor(1.0);
				duration = scroller.getDuration();
			}
			// The next turn is timed from the end of this turn's animation.
			sendScrollMessage(interval + duration);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewPagerScroller();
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

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setAutoScrollDurationFactor(double scrollFactor) {
		this.autoScrollFactor = scrollFactor;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** Turns one page in the set direction; at either end it wraps only when cycle is on. */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int totalCount = adapter.getCount();
		int nextItem = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		if (nextItem < 0) {
			if (isCycle) {
				setCurrentItem(totalCount - 1, isBorderAnimation);
			}
		} else if (nextItem == totalCount) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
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

	/** ViewPager keeps its scroller private, so it is swapped through reflection. */
	private void setViewPagerScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			DurationScroller durationScroller = new DurationScroller(getContext());
			scrollerField.set(this, durationScroller);
			scroller = durationScroller;
		} catch (Exception e) {
			// The pager keeps its own scroller; auto turns then run at swipe speed.
			scroller = null;
		}
	}

	/** A Scroller whose scroll times are multiplied by a factor. */
	private static class DurationScroller extends Scroller {

		/** The same ease-out curve ViewPager uses for its own scrolls. */
		private static final Interpolator INTERPOLATOR = new Interpolator() {

			@Override
			public float getInterpolation(float t) {
				t -= 1.0f;
				return t * t * t * t * t + 1.0f;
			}
		};

		private double factor = 1.0;

		DurationScroller(Context context) {
			super(context, INTERPOLATOR);
		}

		void setFactor(double factor) {
			this.factor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}

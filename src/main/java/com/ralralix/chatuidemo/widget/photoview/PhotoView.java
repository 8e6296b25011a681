package com.ralralix.chatuidemo.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (1x to 3x), moved when zoomed, and
 * zoomed in steps by a double tap (1x, 2x, 3x, back to 1x).
 * <p>
 * The picture is first fitted into the view (like FIT_CENTER); the user's zoom and pan are kept in
 * a second matrix on top of that. Inside a ViewPager the parent is kept from taking the gesture
 * until a drag reaches the picture's left or right edge, so paging still works at the edges.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/** Fits the picture into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	private int scrollEdge = EDGE_BOTH;
	private AnimatedZoomRunnable zoomRunnable;

	public PhotoView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The matrices are still null while the ImageView constructor runs.
		if (suppMatrix != null) {
			suppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private int getViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int dw = d == null ? 0 : d.getIntrinsicWidth();
		int dh = d == null ? 0 : d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0 || getViewWidth() <= 0 || getViewHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, getViewWidth(), getViewHeight()),
				Matrix.ScaleToFit.CENTER);
		checkAndApplyMatrix();
	}

	/** The user's zoom: 1 when the picture is just fitted. */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Where the picture is drawn with the current matrices, in view coordinates. */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Keeps the picture on screen: centred along a side where it is smaller than the view, else
	 * with no gap at its edges. Notes which horizontal edge it touches, then draws it.
	 */
	private void checkAndApplyMatrix() {
		if (getDrawable() == null) {
			return;
		}
		RectF rect = getDisplayRect();
		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();

		float deltaY = 0;
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		float deltaX = 0;
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}

		suppMatrix.postTranslate(deltaX, deltaY);
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (zoomRunnable != null) {
				zoomRunnable.cancelled = true;
				zoomRunnable = null;
			}
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	private void postOnAnimationCompat(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			postDelayed(runnable, 16);
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
			float factor = target / scale;
			suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			checkAndApplyMatrix();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (scaleDetector.isInProgress()) {
				return false;
			}
			suppMatrix.postTranslate(-distanceX, -distanceY);
			checkAndApplyMatrix();

			// At an edge, a drag further that way goes to the parent (the pager turns the page).
			boolean toParent = scrollEdge == EDGE_BOTH
					|| (scrollEdge == EDGE_LEFT && distanceX < 0)
					|| (scrollEdge == EDGE_RIGHT && distanceX > 0);
			ViewParent parent = getParent();
			if (toParent && parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float scale = getScale();
			float target;
			if (scale < MID_SCALE) {
				target = MID_SCALE;
			} else if (scale < MAX_SCALE) {
				target = MAX_SCALE;
			} else {
				target = MIN_SCALE;
			}
			zoomRunnable = new AnimatedZoomRunnable(scale, target, e.getX(), e.getY());
			postOnAnimationCompat(zoomRunnable);
			return true;
		}
	}

	/** Zooms from one scale to another around a point over ZOOM_DURATION, one frame per run. */
	private class AnimatedZoomRunnable implements Runnable {

		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
		private final float focalX, focalY;
		private final float zoomStart, zoomEnd;
		private final long startTime;
		boolean cancelled;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			this.focalX = focalX;
			this.focalY = focalY;
			this.zoomStart = currentZoom;
			this.zoomEnd = targetZoom;
			this.startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			if (cancelled || getDrawable() == null) {
				return;
			}
			float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
			float factor = scale / getScale();
			suppMatrix.postScale(factor, factor, focalX, focalY);
			checkAndApplyMatrix();
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}

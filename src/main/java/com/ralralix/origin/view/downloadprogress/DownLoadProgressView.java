package com.ralralix.origin.view.downloadprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralralix.chatuidemo.R;

/**
 * A horizontal progress bar: a rounded track filled from the left by currentCount / maxCount.
 * The setters only store the value and post a redraw, so they may be called from any thread.
 */
public class DownLoadProgressView extends View {

	private volatile float maxCount;
	private volatile float currentCount;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public DownLoadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(getResources().getColor(R.color.download_progress_track));
		fillPaint.setColor(getResources().getColor(R.color.download_progress_fill));
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		postInvalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		postInvalidate();
	}

	public float getMaxCount() {
		return maxCount;
	}

	public float getCurrentCount() {
		return currentCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, trackPaint);

		// A maximum of 0 or less shows an empty bar; a count past the maximum shows a full one.
		float fraction = maxCount > 0 ? Math.min(currentCount / maxCount, 1f) : 0f;
		if (fraction > 0) {
			rect.set(0, 0, getWidth() * fraction, getHeight());
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
		}
	}
}

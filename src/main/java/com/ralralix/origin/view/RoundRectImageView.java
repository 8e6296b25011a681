/*
 * Draws the ImageView's content through a rounded-rectangle clip.
 */
package com.ralralix.origin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (6 dp).
 */
public class RoundRectImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final float radius;

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels once, e.g. 12 px at a display density of 2.0.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is the padded content box and is rebuilt on each draw, so it follows size
		// and padding changes.
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The save and restore keep the clip to this image's own drawing.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}

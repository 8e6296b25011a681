/*
 * LinearLayout that draws a 1 dp separator line along its top edge and shifts its padding so
 * children start below the line. init converts 1 dp to pixels and enables drawing, onDraw paints
 * the line, and setPadding adds that height to every top padding passed in.
 */
package com.ralralix.origin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.ralralix.chatuidemo.R;

public class TopLineLinearLayout extends LinearLayout {

	private final Paint mPaint = new Paint();
	private int mTopLineHeight = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public TopLineLinearLayout(Context context) {
		this(context, null);
	}

	public TopLineLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs) {
		// For example, a density of 2.0 gives 2 px; the int cast truncates, so a density below 1
		// gives 0.
		mTopLineHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics());
		// A view group skips onDraw unless it is marked as one that draws.
		setWillNotDraw(false);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Every call adds the line height on top of the requested value, so callers pass the top
		// padding they want beneath the line.
		super.setPadding(left, mTopLineHeight + top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(getResources().getColor(R.color.common_bg_seperator_color));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mPaint.setStrokeWidth(mTopLineHeight);
		// The line is drawn at y = 0 across the full width, inside the top strip that setPadding
		// reserves.
		canvas.drawLine(0, 0, getWidth(), 0, mPaint);
	}
}

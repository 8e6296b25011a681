package com.ralralix.origin.view.upload_progress_image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralralix.chatuidemo.R;

/**
 * An upload slot: the picture with an overlay that shows how far its upload has come.
 * Progress 0 = empty slot and 100 = uploaded (no overlay); 1 to 99 = uploading (the part not yet
 * sent is shaded from the top, with the percentage); -99 = failed (fully shaded, with a note).
 * setProgress is also called from upload threads, so it only stores the value and posts a redraw.
 */
public class ProcessImageView extends ImageView {

	private static final int FAILED = -99;

	private volatile int progress = 0;

	private final Paint coverPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		coverPaint.setColor(getResources().getColor(R.color.process_image_cover));
		coverPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(getResources().getColor(R.color.process_image_text));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int value = progress;
		String text;
		float coverBottom;
		if (value == FAILED) {
			text = getResources().getString(R.string.process_image_failed);
			coverBottom = getHeight();
		} else if (value > 0 && value < 100) {
			text = value + "%";
			coverBottom = getHeight() * (100 - value) / 100f;
		} else {
			return;
		}
		canvas.drawRect(0, 0, getWidth(), coverBottom, coverPaint);
		float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2f, textY, textPaint);
	}
}

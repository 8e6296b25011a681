package com.ralralix.origin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView for the long product-description pictures, which can be large.
 * BitmapManage recycles bitmaps that leave its memory cache while a view may still show them, and
 * drawing a recycled bitmap throws; such a picture is skipped here, as is a draw that runs out of
 * memory, instead of crashing the screen.
 */
public class OOMImageView extends ImageView {

	public OOMImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			if (bd.getBitmap() != null && bd.getBitmap().isRecycled()) {
				return;
			}
		}
		try {
			super.onDraw(canvas);
		} catch (OutOfMemoryError e) {
			// Nothing is drawn this time; the rest of the screen stays usable.
		}
	}
}

package com.ralralix.frame.utils;

import android.content.Context;
import android.widget.TextView;

import com.ralralix.origin.activity.correcting3.C3_DemandDetailActivity;

/**
 * Unit conversion and text-length helpers for views.
 */
public class TranslatingUtil {

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int Dp2Px(Context context, float dp) {
		return C3_DemandDetailActivity.dip2px(context, dp);
	}

	/**
	 * When the text shown has more than maxNum characters, it is cut to its first showNum
	 * characters followed by "...". For example (14, 12) turns a 15-character name into 12
	 * characters plus "...".
	 */
	public static void limitTextNum(TextView textView, Context context, int maxNum, int showNum) {
		CharSequence text = textView.getText();
		if (text != null && text.length() > maxNum) {
			textView.setText(text.subSequence(0, showNum) + "...");
		}
	}
}

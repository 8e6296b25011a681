package com.ralralix.origin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

/**
 * A spinner dialog shown while a screen loads. Each screen keeps its own instance from
 * createDialog and calls show() and dismiss() on it.
 */
public class LoadingDialog extends Dialog {

	private TextView message;

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		message = (TextView) findViewById(R.id.loading_dialog_message);
		// Touches outside the spinner are ignored; the back key still closes it.
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	// 设置提示内容，空字符串时只显示转圈
	public LoadingDialog setMessage(String strMessage) {
		message.setText(strMessage);
		message.setVisibility(strMessage == null || strMessage.length() == 0 ? View.GONE : View.VISIBLE);
		return this;
	}
}

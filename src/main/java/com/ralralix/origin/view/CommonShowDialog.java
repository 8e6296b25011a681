/*
 * Builds a centred two-button confirmation dialog whose message and click callback live in static
 * fields shared by every instance. createDialog inflates the layout, sizes both buttons to half
 * the screen width, shows the stored message and keeps the new dialog in a static field.
 * setCommonDialogClickListener then installs the one callback that both buttons forward to, so it
 * should be called after createDialog.
 */
package com.ralralix.origin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.TranslatingUtil;

public class CommonShowDialog extends Dialog {

	/**
	 * Holds the dialog most recently built by createDialog; setCommonDialogClickListener and
	 * setMessage return this field rather than the receiver.
	 */
	private static CommonShowDialog customProgressDialog = null;

	/**
	 * Every constructor overwrites this, and createDialog shows whatever value it holds at call
	 * time, which stays empty until a constructor has set it.
	 */
	private static String desc = "";

	private Context context = null;

	/**
	 * Shared by all instances, so setting it on any dialog changes what every built dialog's
	 * buttons call; while it is null, clicks do nothing.
	 */
	static CommonDialogClickListener commonDialogClickListener;

	public CommonShowDialog(Context context, int theme, String desc) {
		super(context, theme);
		CommonShowDialog.desc = (desc);
	}

	public CommonShowDialog(Context context, String desc) {
		super(context);
		CommonShowDialog.desc = (desc);
		this.context = context;
	}

	public static CommonShowDialog createDialog(Context context) {
		customProgressDialog = new CommonShowDialog(context,
				R.style.CommonDialog, desc);
		FrameLayout fl = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.correcting3_dialog_del, null);
		TextView tvNegativeBt = (TextView) fl.findViewById(R.id.negativeButton);
		TextView tvPositiveBt = (TextView) fl.findViewById(R.id.positiveButton);
		TextView message = (TextView) fl.findViewById(R.id.message);
		// 取消
		tvNegativeBt.setText("\u53d6\u6d88");
		tvNegativeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonDialogClickListener != null) {
					commonDialogClickListener.onNegativeClick();
				}
			}
		});
		// 确定
		tvPositiveBt.setText("\u786e\u5b9a");
		tvPositiveBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonDialogClickListener != null) {
					commonDialogClickListener.onPositiveClick();
				}
			}
		});

		// 按窗口宽度设置按钮大小
		int windowWindth = DeviceUtil.getScreenPixels((Activity) context)
				.getWidth();
		// Each button gets half the screen width minus one dp and a 60 dp height; for example, a
		// 1080 px screen where Dp2Px returns 3 for 1 dp gives 537 px per button. The width lookup
		// casts the context, so createDialog needs an Activity. Both buttons share this one params
		// object.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				windowWindth / 2 - TranslatingUtil.Dp2Px(context, 1),
				TranslatingUtil.Dp2Px(context, 60));
		tvNegativeBt.setLayoutParams(ll);
		tvNegativeBt.setGravity(Gravity.CENTER);
		tvPositiveBt.setLayoutParams(ll);
		tvPositiveBt.setGravity(Gravity.CENTER);

		message.setText(desc);
		customProgressDialog.setContentView(fl);
		// Centres the dialog by setting gravity directly on the window's attribute object.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	public interface CommonDialogClickListener {
		void onNegativeClick();

		void onPositiveClick();
	}

	public CommonShowDialog setCommonDialogClickListener(
			CommonDialogClickListener commonDialogClickListener) {
		CommonShowDialog.commonDialogClickListener = commonDialogClickListener;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null)
			return;
	}

	// 不修改提示内容，仅返回当前对话框
	public CommonShowDialog setMessage(String strMessage) {
		return customProgressDialog;
	}

}

package com.ralralix.origin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.StringUtil;

/**
 * Builds an untitled dialog with a message, a confirm button and an optional cancel button, each
 * of which only dismisses it. The dialog is returned without being shown, so the caller must call
 * show and may replace the button listeners.
 */
public class DialogUtils {

    public static Dialog getDialog(Context context, String content) {
        // The cancel button is shown by default.
        return getDialog(context, content, true);
    }

    public static Dialog getDialog(Context context, String title, String content) {
        // title is not passed on, so this behaves the same as getDialog(context, content).
        return getDialog(context, content, true);
    }

    public static Dialog getDialog(final Context context, String content, boolean ifShowCancelBtn) {
        final Dialog dialog = new Dialog(context);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_notitle, null);
        //对话框宽度为屏幕宽度的80%
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams((int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogLayout, param);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        TextView btnshare = (TextView) dialog.findViewById(R.id.btn_sure);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        TextView cancelBtn = (TextView) dialog.findViewById(R.id.btn_cancel);
        if (ifShowCancelBtn) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            cancelBtn.setVisibility(View.VISIBLE);
            // With both buttons shown, line_in_btns is hidden; without the cancel button,
            // view_position is hidden instead.
            dialog.findViewById(R.id.line_in_btns).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.view_position).setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        TextView msgTv = (TextView) dialog.findViewById(R.id.tv_msg);
        // For null or empty content, the text already set in tv_msg by the layout stays.
        if (!StringUtil.isEmpty(content)) {
            msgTv.setText(content);
        }
        return dialog;
    }

}

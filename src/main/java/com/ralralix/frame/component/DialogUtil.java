/*
 * Creates, configures and immediately shows ProgressDialog instances, returning each so the caller
 * can update or close it; dismiss is the shared way to close one.
 */
package com.ralralix.frame.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	public static ProgressDialog showDialog(Context context, String title, String message){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
	
	public static ProgressDialog showDialog(Context context, String title, String message, String confirmName){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The single button closes the dialog through dismiss below.
		dialog.setButton(confirmName, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dismiss(dialog);
			}
		});
		dialog.show();
		return dialog;
	}


	public static ProgressDialog showHoriDialog(Context context,String title, String message){
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress runs from 0 to a max of 100, so callers pass a percentage to setProgress, e.g.
		// 40 shows the bar two fifths full.
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
	
	public static void dismiss(DialogInterface dialog){
		dialog.dismiss();
		dialog.cancel();
		System.gc();
	}
}

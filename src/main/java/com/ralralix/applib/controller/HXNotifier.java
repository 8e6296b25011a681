package com.ralralix.applib.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;

/**
 * Shows new chat messages in the status bar, one notification for the latest, which a tap opens the
 * app from; reset() clears it.
 */
public class HXNotifier {

	private static final int NOTIFY_ID = 341;

	private final Context appContext;
	private final NotificationManager notificationManager;

	public HXNotifier(Context context) {
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Clears the chat notification from the status bar.
	 */
	public void reset() {
		notificationManager.cancel(NOTIFY_ID);
	}

	/**
	 * Shows the message's text in the status bar, replacing the one shown before.
	 */
	public void onNewMsg(EMMessage message) {
		String text = message.getBody().toString();
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setContentTitle(appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()))
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
		notificationManager.notify(NOTIFY_ID, notification);
	}
}

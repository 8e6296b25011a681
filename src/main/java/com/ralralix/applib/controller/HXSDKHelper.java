package com.ralralix.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;

/**
 * Chat SDK helper: one per process (the last one made), set up once by onInit, holds the notifier
 * for new chat messages.
 */
public class HXSDKHelper {

	private static HXSDKHelper instance = null;

	private HXNotifier notifier = null;

	protected HXSDKHelper() {
		instance = this;
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * Sets the helper up on the application context; getNotifier answers null until then.
	 */
	public void onInit(Context context) {
		notifier = new HXNotifier(context);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * Whether a user is signed in to the chat service.
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}

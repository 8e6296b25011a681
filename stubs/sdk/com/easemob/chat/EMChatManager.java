/*
 * Stand-in for the EaseMob chat SDK's EMChatManager: signing in to the chat service and the
 * signed-in user's conversations (the real SDK and its chat server can't be had here).
 * Sign-in accepts any non-empty user name and password. Conversations live in memory, one set per
 * user, for as long as the process runs: signing out and in again as the same user finds them again.
 * A message sent goes into the sender's conversation with the receiver and, unread, into the
 * receiver's conversation with the sender, which the receiver sees on signing in.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/**
	 * onError code for a refused sign-in.
	 */
	private static final int ERROR_INVALID_USER = 1;

	/**
	 * onError code for a message sent while no one is signed in.
	 */
	private static final int ERROR_NOT_LOGIN = 2;

	/**
	 * Every user's conversations, by user name; each keyed by the other party's name.
	 */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
			new HashMap<String, Hashtable<String, EMConversation>>();

	/**
	 * The signed-in user, or null.
	 */
	private String currentUser;

	/**
	 * The signed-in user's nick name, shown to the other party.
	 */
	private String currentUserNick;

	/**
	 * The signed-in user's conversations once loadAllConversations has run; empty before that and
	 * after sign-out.
	 */
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Signs in on a worker thread and returns at once. The callback then gets onSuccess for a
	 * non-empty user name and password, onError otherwise, on that worker thread.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.length() == 0 || password == null || password.length() == 0) {
					callback.onError(ERROR_INVALID_USER, "invalid user name or password");
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = username;
					currentUserNick = null;
					conversations = new Hashtable<String, EMConversation>();
				}
				callback.onSuccess();
			}
		}, "EMChatManager-login").start();
	}

	/**
	 * Signs out: the conversations stay stored under the user, but none is loaded any more.
	 */
	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
		conversations = new Hashtable<String, EMConversation>();
	}

	/**
	 * The signed-in user's name, or null when no one is signed in.
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Loads the signed-in user's conversations into memory, so getAllConversations and the unread
	 * counts see them. Does nothing when no one is signed in.
	 */
	public synchronized void loadAllConversations() {
		if (currentUser == null) {
			return;
		}
		conversations = storedConversationsOf(currentUser);
	}

	/**
	 * Sets the nick name the other party sees; false when no one is signed in.
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/**
	 * Told when one of the app's screens comes to the front. The real SDK wakes its link to the chat
	 * server here; the stand-in has no link, so there is nothing to do.
	 */
	public void activityResumed() {
	}

	/**
	 * The unread messages over all loaded conversations.
	 */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * The loaded conversations, keyed by the other party's name.
	 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/**
	 * The loaded conversation with the user username, made empty when there is none yet.
	 */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(conversations, username);
	}

	/**
	 * Sends a message from the signed-in user: it goes into the sender's conversation with the
	 * receiver and, unread, into the receiver's stored conversation with the sender. The callback
	 * then gets onSuccess, or onError when no one is signed in.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(ERROR_NOT_LOGIN, "not logged in");
				return;
			}
			message.setFrom(currentUser);
			getConversation(message.getTo()).addMessage(message, false);
			// a message to oneself is already in the one conversation it belongs to
			if (!message.getTo().equals(currentUser)) {
				conversationOf(storedConversationsOf(message.getTo()), currentUser).addMessage(message, true);
			}
		}
		callback.onSuccess();
	}

	/**
	 * Asks for chat events (new messages and the like). Every message the stand-in carries is sent
	 * by the signed-in user of this process, so none ever arrives while a listener waits: there is
	 * nothing to keep the listener for.
	 */
	public void registerEventListener(EMEventListener listener) {
	}

	/**
	 * Stops the events asked for with registerEventListener.
	 */
	public void unregisterEventListener(EMEventListener listener) {
	}

	/**
	 * The conversations kept for the user username, made empty when there are none yet.
	 */
	private Hashtable<String, EMConversation> storedConversationsOf(String username) {
		Hashtable<String, EMConversation> stored = conversationsByUser.get(username);
		if (stored == null) {
			stored = new Hashtable<String, EMConversation>();
			conversationsByUser.put(username, stored);
		}
		return stored;
	}

	private static EMConversation conversationOf(Hashtable<String, EMConversation> conversations, String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}
}

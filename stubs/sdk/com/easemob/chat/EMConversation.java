/*
 * Stand-in for the EaseMob chat SDK's EMConversation: the messages exchanged with one other party
 * (a user, a group or a chat room) and how many of them are still unread. EMChatManager keeps these
 * in memory (the real SDK and its chat server can't be had here).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	/**
	 * Who the conversation is with.
	 */
	public enum EMConversationType {
		Chat,
		GroupChat,
		ChatRoom
	}

	/**
	 * The other party: a user name, or a group or chat room id.
	 */
	private final String username;
	private final EMConversationType type;
	/**
	 * Oldest first.
	 */
	private final List<EMMessage> messages;
	private int unreadMsgCount;

	/**
	 * A conversation holding messages, of which the last unreadMsgCount are unread (null: none).
	 */
	public EMConversation(String username, List<EMMessage> messages, EMConversationType type,
			Long unreadMsgCount) {
		this.username = username;
		this.type = type;
		this.messages = messages == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(messages);
		this.unreadMsgCount = unreadMsgCount == null ? 0 : unreadMsgCount.intValue();
	}

	/**
	 * An empty conversation with a group (isGroup) or a single user.
	 */
	public EMConversation(String username, boolean isGroup) {
		this(username, null, isGroup ? EMConversationType.GroupChat : EMConversationType.Chat, null);
	}

	/**
	 * An empty conversation with a single user.
	 */
	public EMConversation(String username) {
		this(username, false);
	}

	public EMConversationType getType() {
		return type;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/**
	 * The other party's user name (or group or chat room id).
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * The messages, oldest first.
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * The newest message, or null when there is none.
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Marks every message read.
	 */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	/**
	 * Appends a message; unread counts it as not read yet.
	 */
	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}
}

/*
 * Stand-in for the EaseMob chat SDK's EMMessage: one chat message, its body, who sent it to whom and
 * when (the real SDK can't be had here).
 */
package com.easemob.chat;

public class EMMessage {

	private final Object body;

	/**
	 * The sender's and the receiver's user names; the sender is set when the message is sent.
	 */
	private String from;
	private String to;

	/**
	 * When the message was made, in ms since 1970.
	 */
	private final long msgTime = System.currentTimeMillis();

	public EMMessage(Object body) {
		this.body = body;
	}

	/**
	 * A text message to the user username, for EMChatManager.sendMessage.
	 */
	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage(content);
		message.to = username;
		return message;
	}

	/**
	 * The message's content; its toString() is the text shown for it.
	 */
	public Object getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}

/*
 * Stand-in for the EaseMob chat SDK's EMNotifierEvent: one chat event handed to an EMEventListener,
 * its kind and the object it is about, e.g. the EMMessage that arrived (the real SDK can't be had
 * here).
 */
package com.easemob;

public class EMNotifierEvent {

	/**
	 * Kinds of chat event.
	 */
	public enum Event {
		EventNewMessage,
		EventOfflineMessage,
		EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * The object the event is about; an EMMessage for a message event.
	 */
	public Object getData() {
		return data;
	}
}

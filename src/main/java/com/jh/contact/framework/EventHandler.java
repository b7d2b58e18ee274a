package com.jh.contact.framework;

/**
 * The chat component's events. No screen of this app listens for them, so an event ends here.
 */
public class EventHandler {

	public enum Event {
		/** A session's last message or read state changed; the data is its NewlyContactsDto. */
		onChatChanged
	}

	/**
	 * Does nothing. Callers may pass any event and any data, null included.
	 */
	public static void notifyEvent(Event event, Object data) {
	}
}

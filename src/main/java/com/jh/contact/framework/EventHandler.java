package com.jh.contact.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat component's event bus: listeners are told of each event on the thread that raised it.
 */
public class EventHandler {

	public enum Event {
		/** A session's last message or read state changed; the data is its NewlyContactsDto. */
		onChatChanged
	}

	public interface EventListener {
		void onEvent(Event event, Object data);
	}

	private static final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

	public static void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	public static void notifyEvent(Event event, Object data) {
		for (EventListener listener : listeners) {
			listener.onEvent(event, data);
		}
	}
}

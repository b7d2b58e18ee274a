/*
 * Process-wide holder, created eagerly, for the one ContactCallBack that chat packets are handed
 * to. The callback is null until setContactCallback runs, and the field is volatile so a value set
 * on one thread is seen on the others.
 */
package com.jh.contact.messageHandler;

import com.jh.publicContactinterface.callback.ContactCallBack;

/**
 * Keeps the chat component's callback for the socket's chat packets.
 */
public class InitHandlerInstance {
	private static final InitHandlerInstance instance = new InitHandlerInstance();
	private volatile ContactCallBack contactCallback;

	public static InitHandlerInstance getInstance() {
		return instance;
	}

	public ContactCallBack getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(ContactCallBack contactCallback) {
		this.contactCallback = contactCallback;
	}
}

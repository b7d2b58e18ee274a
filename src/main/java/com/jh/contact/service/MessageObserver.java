/*
 * Receiver of the message batches that MessageControler.notifyObservers pushes to it.
 */
package com.jh.contact.service;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

public interface MessageObserver {
	public boolean onMessage(List<MessageBody> messages);
}

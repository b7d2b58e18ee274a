package com.jh.contact.domain;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * One page of a square's history, oldest first; no list means there is no more history.
 */
public class ReturnHistoryChat {
	/**
	 * May be null. Callers must check it before walking the page.
	 */
	private List<MessageBody> MessageBody;

	public List<MessageBody> getMessageBody() {
		return MessageBody;
	}
}

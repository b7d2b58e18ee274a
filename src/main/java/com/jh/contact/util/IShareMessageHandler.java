package com.jh.contact.util;

/**
 * Takes the socket packets that are not square packets from SquareMessageHandler.
 */
public interface IShareMessageHandler {
	/**
	 * Receives the id of one packet that was not taken as a square packet.
	 */
	void handleShareMessage(long packId);
}

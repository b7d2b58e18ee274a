package com.jh.common.messagecenter;

/**
 * Receives the packets of the push socket; a packet's fields are read through
 * com.jh.socketc.jni_socket_api with its id.
 */
public interface IMessageHandler {
	void handleMessage(MessagePacket message);

	/**
	 * Called on the socket library's thread through SocketApi.onReceive.
	 */
	void handleMessage(long packId);
}

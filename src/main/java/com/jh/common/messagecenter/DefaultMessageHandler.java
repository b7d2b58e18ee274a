package com.jh.common.messagecenter;

import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.socketc.jni_socket_api;

/**
 * Hands each packet that is not a square packet to the chat callback kept in InitHandlerInstance,
 * with the packet's message text.
 */
public class DefaultMessageHandler implements IMessageHandler {

	/**
	 * Already-read packets are ignored.
	 */
	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {
		ContactCallBack callBack = InitHandlerInstance.getInstance().getContactCallback();
		// Case is ignored, and a packet without a command is not treated as a square packet.
		if (callBack != null && !"XNS_SQUARE_MSG".equalsIgnoreCase(jni_socket_api.GetCommand(packId, "xns"))) {
			callBack.call(packId, jni_socket_api.GetCommand(packId, "msg"));
		}
	}
}

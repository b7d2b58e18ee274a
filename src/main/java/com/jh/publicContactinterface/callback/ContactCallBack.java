package com.jh.publicContactinterface.callback;

/**
 * Called on the socket's thread for each chat packet, with the packet's text.
 */
public interface ContactCallBack {
	/**
	 * Runs off the main thread; post to it before touching views.
	 */
	void call(long packId, String json);
}

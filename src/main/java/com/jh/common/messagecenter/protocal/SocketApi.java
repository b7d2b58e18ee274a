package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.IMessageHandler;
import com.jh.socketc.jni_socket_api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push socket: gives each received packet to every registered handler, and sends packets.
 */
public class SocketApi {
	private static SocketApi instance;
	/**
	 * Copy-on-write, so handlers can be added or removed on another thread while a packet is
	 * delivered.
	 */
	private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();

	private SocketApi() {
	}

	/**
	 * The context is not used.
	 */
	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi();
		}
		return instance;
	}

	public void add(IMessageHandler handler) {
		// Registered once; adding the same handler again still delivers each packet once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void remove(IMessageHandler handler) {
		handlers.remove(handler);
	}

	/** Called by the socket library, on its thread, for each packet that arrives. */
	public void onReceive(long packId) {
		// Iterates a snapshot: a handler removed during delivery may still get this packet.
		for (IMessageHandler handler : handlers) {
			handler.handleMessage(packId);
		}
	}

	/** Sends a packet made of the given fields. */
	public void send(Map<String, String> fields) {
		jni_socket_api.SendPacket(fields);
	}
}

package com.jh.common.messagecenter;

/**
 * A packet already read off the socket.
 */
public class MessagePacket {
}

// Stand-in for the native socket library and the push server (not rebuilt): packets are kept in
// memory as text fields under an id. Receive hands a packet to the app's SocketApi, on the
// caller's thread (which plays the socket thread); SendPacket takes what the app sends, keeps it,
// and answers a square message or a square join with the server's acknowledgement.
package com.jh.socketc;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.util.CCCommonUtils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class jni_socket_api {
    private static final Map<Long, Map<String, String>> packets = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();
    /** The packets the app sent, in order. */
    public static final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    /** A text field of the packet; "" when the packet or the field is absent. */
    public static String GetCommand(long packId, String key) {
        Map<String, String> p = packets.get(packId);
        String v = p == null ? null : p.get(key);
        return v == null ? "" : v;
    }

    /** The field's bytes in GBK. */
    public static byte[] GetCommand_GBK(long packId, String key) {
        return GetCommand(packId, key).getBytes(Charset.forName("GBK"));
    }

    public static void DestroyPacket(long packId) {
        packets.remove(packId);
    }

    /** The push server delivers a packet: it is given to every handler registered with SocketApi. */
    public static long Receive(Map<String, String> fields) {
        long id = ids.incrementAndGet();
        packets.put(id, new HashMap<>(fields));
        SocketApi.getInstance(AppSystem.getInstance().getContext()).onReceive(id);
        return id;
    }

    /** The send time as the server writes it (CCCommonUtils.SEND_TIME_PATTERN). */
    private static String now() {
        return new SimpleDateFormat(CCCommonUtils.SEND_TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * The app sends a packet; a square message (SEND_MSG) and a square join (JOIN_SQUARE) are
     * acknowledged with the same command and ret "1".
     */
    public static void SendPacket(Map<String, String> fields) {
        sent.add(new HashMap<>(fields));
        String cmd = fields.get("cmd");
        if ("XNS_SQUARE_MSG".equals(fields.get("xns")) && ("SEND_MSG".equals(cmd) || "JOIN_SQUARE".equals(cmd))) {
            Map<String, String> ack = new HashMap<>();
            ack.put("xns", "XNS_SQUARE_MSG");
            ack.put("cmd", cmd);
            ack.put("appid", fields.get("appid"));
            ack.put("squareid", fields.get("squareid"));
            if ("SEND_MSG".equals(cmd)) {
                ack.put("msgid", fields.get("msgid"));
                ack.put("sendtime", now());
            }
            ack.put("ret", "1");
            Receive(ack);
        }
    }
}

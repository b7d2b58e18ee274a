/*
 * Robolectric tests that push fake socket packets through jni_socket_api.Receive and check what
 * comes out: observer calls, stored chat rows, square callbacks and notifications. The helpers
 * receive, body, chat and square build those packets. The inner Observer and Calls classes copy
 * every delivery into the shared seen and calls lists that the assertions read. Observers and
 * callbacks go onto singletons, so each test removes or resets them in a finally block to keep
 * them out of later tests. setUp must run settle before reading the user id.
 */
package com.jh.contact;

import static com.jh.contact.ContactTasksTest.APP;
import static com.jh.contact.ContactTasksTest.CONTACT;
import static com.jh.contact.ContactTasksTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.paymentcomponentinterface.MainActivity;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactMessagingTest {
    /**
     * Thread-safe list, so deliveries can be appended from any thread while the test reads it.
     */
    final List<MessageBody> seen = new CopyOnWriteArrayList<MessageBody>();
    /**
     * Argument arrays of square callbacks, in arrival order; the square test expects join, then
     * send, then quit.
     */
    final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    String me;

    class Observer implements MessageObserver {
        /**
         * Copies the whole batch, so one packet with two bodies adds two entries.
         */
        public boolean onMessage(List<MessageBody> messages) {
            seen.addAll(messages);
            return true;
        }
    }

    class Calls extends SquareMessageHandler.CallBack {
        public void callBack(Object... objects) {
            calls.add(objects);
        }
    }

    /**
     * Turns alternating key/value arguments into the packet map. An odd argument count throws at
     * kv[i + 1]. The returned handle is later passed to GetCommand.
     */
    static long receive(String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return jni_socket_api.Receive(p);
    }

    /**
     * Builds one message body from the fixed sender u-2. An empty scene makes it a plain contact
     * chat, which arrives with sceneType CONTACT; the scene "system_msg" arrives with fromid
     * "system_msg".
     */
    static String body(String id, int type, String text, String scene) {
        JsonObject b = new JsonObject();
        b.addProperty("msgId", id);
        b.addProperty("type", type);
        b.addProperty("message", text);
        b.addProperty("fromid", "u-2");
        b.addProperty("userName", "韩梅梅");
        b.addProperty("sceneType", scene);
        return b.toString();
    }

    /** The send time as the server writes it. */
    static String now() {
        // Locale.US keeps the text independent of the device locale, so CCCommonUtils.parseDate
        // can read it back.
        return new SimpleDateFormat(CCCommonUtils.SEND_TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Wraps the List.toString form of the bodies in another bracket pair to build one XNS_CHAT_MSG
     * packet from APP.
     */
    static long chat(String sendtime, String... bodies) {
        return receive("xns", "XNS_CHAT_MSG", "fromAppid", APP, "sendtime", sendtime, "msg", "[" + List.of(bodies) + "]");
    }

    static long square(String cmd, String... kv) {
        // Every square packet targets square sq-books of APP with ret "1"; the extra pairs are
        // appended after these.
        List<String> all = new ArrayList<String>(List.of("xns", "XNS_SQUARE_MSG", "cmd", cmd, "appid", APP, "squareid", "sq-books", "ret", "1"));
        Collections.addAll(all, kv);
        return receive(all.toArray(new String[0]));
    }

    @Before
    public void setUp() {
        // Waits for the start-up status fetch first, so it can't write into the user id read next.
        ContactTasksTest.settle();
        me = ContextDTO.getCurrentUserId();
    }

    @Test
    public void chatPacketsAreStoredAndObservedRepeatsAndUnsupportedMessagesDropped() {
        Observer observer = new Observer();
        MessageControler.getInstance().addObserver(observer);
        try {
            String sent = now();
            // One packet carries a contact message and a system message, and the observer gets
            // both before chat returns, which is why the next line needs no await.
            chat(sent, body("m1", 1, "你好[大笑]", ""), body("s1", 1, "维护通知", "system_msg"));
            assertEquals(2, seen.size());
            assertEquals(CONTACT, seen.get(0).getSceneType());
            // The delivered date comes from the packet's sendtime, not from the time it was
            // received.
            assertEquals(CCCommonUtils.parseDate(sent).getTime(), seen.get(0).getDate());
            assertEquals("system_msg", seen.get(1).getFromid());
            // Storage happens later than delivery, so the test polls until both rows exist and the
            // contact scene is unread.
            TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE loginUserId=?", me) == 2
                    && !SceneDBHelper.getInstance().isRead(CONTACT));
            assertEquals("你好[大笑]", NewlyContactsHelper.getInstance().queryLast(me, CONTACT).getMsgContent());
            assertEquals("维护通知", NewlyContactsHelper.getInstance().queryLast(me, "system_msg").getMsgContent());

            // A repeated msgId (m1) and an unsupported type (10) are not delivered. Only m2 gets
            // through, so seen reaches 3 and contact_detail holds m1, s1 and m2.
            chat(now(), body("m1", 1, "你好[大笑]", ""));
            chat(now(), body("m2", 1, "新的", ""), body("m3", 10, "不支持", ""));
            assertEquals("m2", seen.get(seen.size() - 1).getMsgId());
            assertEquals(3, seen.size());
            TestSupport.await(() -> count("SELECT count(*) FROM contact_detail") == 3);
        } finally {
            MessageControler.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void squareJoinPushSendAndQuit() {
        SquareMessageHandler handler = SquareMessageHandler.getInstance();
        Observer observer = new Observer();
        handler.addObserver(observer);
        handler.setJoinCallBack(new Calls());
        handler.setSendCallBack(new Calls());
        handler.setQuitCallBack(new Calls());
        List<Long> shared = new ArrayList<Long>();
        // Collects the handles of packets that the square handler passes on instead of handling
        // them itself.
        handler.setHandler(shared::add);
        try {
            String push = body("p1", 1, "大家好", "");
            // Before joining, a push reaches no observer.
            long dropped = square("PUSH_MSG", "sendtime", now(), "msg", push);
            assertTrue(seen.isEmpty());
            assertEquals("", jni_socket_api.GetCommand(dropped, "xns")); // destroyed
            // The join callback fires before square returns, with the square id as its first
            // argument.
            square("JOIN_SQUARE");
            assertEquals("sq-books", calls.get(0)[0]);
            assertTrue(AdvertiseSetting.getInstance().isJoinedSquare(me, "sq-books"));
            square("PUSH_MSG", "sendtime", now(), "msg", push);
            assertEquals("sq-books", seen.get(0).getSquareId());
            // Even after joining, a body of unsupported type 10 is not kept: its handle yields an
            // empty command.
            assertEquals("", jni_socket_api.GetCommand(square("PUSH_MSG", "sendtime", now(), "msg", body("p0", 10, "?", "")), "xns"));
            assertEquals("大家好", NewlyContactsHelper.getInstance().querySquareNewlyContacts(me).get(0).getMsgContent());
            TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE squareId='sq-books'") == 1);

            // Sending an own message through ContactDetailThread fires the send callback with the
            // msgId, "1" and a Date at indexes 1 to 3, and stores a second row for the square.
            ChatMsgEntity own = ContactTasksTest.msg("o1", "", "", 1, "我来了", 0);
            own.setOurSelf(true);
            own.setSquareId("sq-books");
            own.setSquareAppId(APP);
            ConcurrenceExcutor.getInstance().appendTask(new ContactDetailThread(own));
            TestSupport.await(() -> calls.size() == 2);
            assertEquals("o1", calls.get(1)[1]);
            assertEquals("1", calls.get(1)[2]);
            assertTrue(calls.get(1)[3] instanceof Date);
            assertEquals(2, count("SELECT count(*) FROM contact_detail WHERE squareId='sq-books'"));

            // Quit fires the third callback at once. Pushes after it are ignored, so seen stays at
            // one entry.
            square("QUIT_SQUARE");
            assertEquals(3, calls.size());
            square("PUSH_MSG", "sendtime", now(), "msg", body("p2", 1, "还在吗", ""));
            assertEquals(1, seen.size());
            // A share packet is handed unchanged to the handler set by setHandler.
            long other = receive("xns", "XNS_SHARE_MSG");
            assertEquals(List.of(other), shared);
        } finally {
            handler.removeObserver(observer);
            handler.setHandler(null);
        }
    }

    @Test
    public void inTheBackgroundANotificationShowsAndAfterDestroyNothingArrives() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks this process as cached, so incoming chat counts as arriving in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String sent = now();
        // The notification is posted before chat returns. Its title is the sender's userName, its
        // text is the message and its sub text is the formatted send time.
        chat(sent, body("n1", 1, "晚上见", ""));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("韩梅梅", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上见", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DateUtil.getNotificationDate(CCCommonUtils.parseDate(sent)), n.extras.getString(Notification.EXTRA_SUB_TEXT));

        // After destroy, neither chat nor join has any effect: no notification, no join, no new
        // session.
        ContactComponentService.getInstance().destoryContactHandler(app);
        try {
            chat(sent, body("n2", 1, "没人收", ""));
            square("JOIN_SQUARE");
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            assertFalse(AdvertiseSetting.getInstance().isJoinedSquare(me, "sq-books"));
            assertEquals(1, NewlyContactsHelper.getInstance().query(me, CONTACT).size());
        } finally {
            // Restarts the component so later tests have handlers again. The await below shows
            // that restarting stores APP's two scenes again.
            ContactComponentService.getInstance().initInApplicationOnCreate(app, MainActivity.class, 0);
        }
        TestSupport.await(() -> count("SELECT count(*) FROM scenes WHERE appId=?", APP) == 2);
    }
}

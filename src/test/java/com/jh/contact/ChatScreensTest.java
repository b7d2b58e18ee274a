/*
 * Drives the chat screens through real activities. It covers starting chats and lists via the
 * contact component's start interface, and paging, sending, copying and clearing a single chat. It
 * also covers voice and picture messages, square history online and from cache, joining a square
 * when its chat opens, and the service, square and advertiser lists. Fixtures come from
 * ContactTasksTest (ids, scene types, the message builder, the count query, and settle, which
 * setUp calls first) and from ContactMessagingTest (incoming packets). Outgoing packets are read
 * from jni_socket_api.sent and started activities from the application's shadow; every wait goes
 * through TestSupport.await so main-looper work runs.
 */
package com.jh.contact;

import static com.jh.contact.ContactTasksTest.AD;
import static com.jh.contact.ContactTasksTest.APP;
import static com.jh.contact.ContactTasksTest.APP_B;
import static com.jh.contact.ContactTasksTest.CONTACT;
import static com.jh.contact.ContactTasksTest.S1;
import static com.jh.contact.ContactTasksTest.S2;
import static com.jh.contact.ContactTasksTest.count;
import static com.jh.contact.ContactTasksTest.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jh.TestSupport;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.component.getImpl.ImplerControl;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.StartActivityUtils;
import com.jh.contact.view.ContactDetailView;
import com.jh.contact.view.SoundRecordingView;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.redpaper.activity.RedpaperActivity;
import com.jh.socketc.jni_socket_api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    Context app;
    /**
     * The signed-in user at setup; the newest-contacts lookup in the single-chat test is scoped to
     * this id.
     */
    String me;

    @Before
    public void setUp() {
        ContactTasksTest.settle();
        app = RuntimeEnvironment.getApplication();
        me = ContextDTO.getCurrentUserId();
    }

    /**
     * await with an always-true condition idles the main looper once, so starts posted there are
     * recorded; the result is null if nothing was started.
     */
    static Intent next() {
        TestSupport.await(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Needs an explicit intent, one that carries a component.
     */
    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * setup takes the activity through create, start and resume with the given intent.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The chat screen's root view, the ContactDetailView, is the first child of the content frame.
     */
    static ContactDetailView chat(ContactDetailActivity a) {
        return (ContactDetailView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * One pointer at x 10 and the given y; the event is recycled once it has been dispatched.
     */
    static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags down from y 10 to 400 on the pull-to-refresh view and lets go; the tests use this to
     * load older messages.
     */
    static void pullDown(Activity a) {
        View pull = a.findViewById(R.id.pull_refresh_view);
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 200);
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        touch(pull, MotionEvent.ACTION_UP, 400);
    }

    /**
     * Clearing the active network info makes the app see no connection from this point in the
     * test.
     */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void startActivityUtilsStartsTheChatListsAdListAndRedEnvelopePage() {
        // The contact component's implementation of the start interface, looked up by component
        // name and key.
        CCStartChatInterface start = (CCStartChatInterface) ImplerControl.getInstance()
                .getImpl("contact", CCStartChatInterface.CCStartChatInterface, null);
        // The five-argument single chat opens ContactDetailActivity with the contact's id and the
        // CONTACT scene.
        start.startSingleChat(app, "u-2", APP, "韩梅梅", "http://127.0.0.1:18080/head/u2.png");
        Intent i = next();
        assertEquals(ContactDetailActivity.class.getName(), started(i));
        assertEquals("u-2", ((ContactDTO) i.getSerializableExtra("ContactDTO")).getUserid());
        assertEquals(CONTACT, i.getStringExtra("scene_type"));
        start.startSingleChat(app, "u-staff1", APP, "王敏", "敏敏", "经理", "", "售前客服", S1);
        i = next();
        // The shown name is the title in brackets, a space, then the nickname argument, not the
        // real-name argument.
        assertEquals("[经理] 敏敏", ((ContactDTO) i.getSerializableExtra("ContactDTO")).getName());
        assertEquals(S1, i.getStringExtra("scene_type"));
        start.startGroupChat(app, "sq-books", "读书会");
        i = next();
        // getBooleanExtra defaults to true here, so this passes whether the extra is true or
        // absent; the next check needs an explicit false.
        assertEquals(Arrays.asList("sq-books", "读书会", true), Arrays.asList(i.getStringExtra("squareid"),
                i.getStringExtra("squareName"), i.getBooleanExtra("isSpecialAppSquare", true)));
        start.startGroupChat(app, "sq-run", "跑步群", false);
        assertFalse(next().getBooleanExtra("isSpecialAppSquare", true));

        List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        // Results come through the callback; APP has two scenes, so the scene chooser opens with
        // both in its list.
        start.startServiceList(APP, codes::add);
        TestSupport.await(() -> codes.size() == 1);
        i = next();
        assertEquals(CustomerServiceSceneActivity.class.getName(), started(i));
        assertEquals(2, ((List<?>) i.getSerializableExtra("scene_list")).size());
        // APP_B opens the staff list straight away, under the scene name "咨询" and its own app id.
        start.startServiceList(APP_B, codes::add);
        TestSupport.await(() -> codes.size() == 2);
        i = next();
        assertEquals(CustomerServiceListActivity.class.getName(), started(i));
        assertEquals(Arrays.asList("咨询", APP_B), Arrays.asList(i.getStringExtra("scene_name"), i.getStringExtra("app_id")));
        offline();
        start.startServiceList(APP, codes::add);
        // Both online calls reported 3; offline the callback got 1 before the call returned, since
        // nothing was awaited after it.
        assertEquals(Arrays.asList(3, 3, 1), codes);

        start.startAdList();
        i = next();
        assertEquals(AdvertisiterListActivity.class.getName(), started(i));
        assertEquals(AD, i.getStringExtra("scene_type"));
        // The red-envelope intent carries FLAG_ACTIVITY_NEW_TASK, which lets it be started from a
        // non-activity context such as the application.
        i = StartActivityUtils.getInstance().getStartRedPacketInstent("rp-1001", "notice");
        assertEquals(RedpaperActivity.class.getName(), started(i));
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chatShowsStoredPagesSendsTextShowsIncomingCopiesAndClears() {
        // Twelve stored messages, m0 to m11, with times 1000 to 12000 ms, oldest first.
        for (int n = 0; n < 12; n++) {
            ContactDetailHelper.getInstance().insert(msg("m" + n, "u-2", CONTACT, 1, "旧" + n, 1000 * (n + 1)));
        }
        ContactDetailActivity.startActivity(app, "u-2", APP, "韩梅梅", "");
        ContactDetailActivity a = open(ContactDetailActivity.class, next());
        ContactDetailView view = chat(a);
        // The first page holds the newest ten, m2 to m11, and its top row shows a time.
        TestSupport.await(() -> view.mAdapter.getCount() == 10);
        assertEquals("m2", view.mAdapter.getList().get(0).getMsgid());
        assertTrue(view.mAdapter.getList().get(0).isShowTime());

        pullDown(a);
        // One pull loads the two older ones, putting m0 on top; a second pull finds none left and
        // says so in a toast.
        TestSupport.await(() -> view.mAdapter.getCount() == 12);
        assertEquals("m0", view.mAdapter.getList().get(0).getMsgid());
        pullDown(a);
        TestSupport.await(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) a.findViewById(R.id.et_sendmessage)).setText("你好[大笑]");
        // Sending appends the message as row 12, clears the input, stores it with ourSelf=1 and
        // sends a packet to u-2 carrying the row's msgid.
        a.findViewById(R.id.btn_send).performClick();
        ChatMsgEntity sent = view.mAdapter.getList().get(12);
        assertTrue(sent.isOurSelf());
        // The face code in the first six characters becomes one image span.
        assertEquals(1, sent.getSpannableString().getSpans(0, 6, ImageSpan.class).length);
        assertEquals("", ((TextView) a.findViewById(R.id.et_sendmessage)).getText().toString());
        TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE message='你好[大笑]' AND ourSelf=1") == 1);
        // The msgid is compared with the newest packet, so this waits until the send has gone out.
        TestSupport.await(() -> sent.getMsgid().equals(jni_socket_api.sent.get(jni_socket_api.sent.size() - 1).get("msgid")));
        assertEquals("u-2", jni_socket_api.sent.get(jni_socket_api.sent.size() - 1).get("toid"));

        // Two incoming packets, a text with a face code and one marked system_msg; both are shown,
        // taking the count to 14.
        ContactMessagingTest.chat(ContactMessagingTest.now(), ContactMessagingTest.body("in1", 1, "收到[大笑]", ""));
        ContactMessagingTest.chat(ContactMessagingTest.now(), ContactMessagingTest.body("in2", 1, "系统", "system_msg"));
        TestSupport.await(() -> view.mAdapter.getCount() == 14);
        assertEquals("in1", view.mAdapter.getList().get(13).getMsgid());
        assertTrue(view.mAdapter.getList().get(13).getSpannableString() instanceof Spanned);

        ListView list = (ListView) a.findViewById(R.id.contactlistview);
        // Long-pressing row 13 opens the options dialog; its top item copies that message's raw
        // text, face code included.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 13, 13);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_top).performClick();
        assertEquals("收到[大笑]", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Long-pressing row 0, choosing delete and confirming empties the whole conversation: the
        // list, the stored rows for u-2 in this scene, and the last-message text of the
        // newest-contacts entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        options.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        assertEquals(0, view.mAdapter.getCount());
        TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE otherUserId='u-2' AND sceneType=?", CONTACT) == 0);
        assertEquals("", NewlyContactsHelper.getInstance().queryLast(me, CONTACT).getMsgContent());
    }

    @Test
    public void voiceNeedsASecondAndAPictureFromTheCameraIsShrunkAndSent() throws Exception {
        ContactDetailActivity.startActivity(app, "u-2", APP, "韩梅梅", "", CONTACT);
        ContactDetailActivity a = open(ContactDetailActivity.class, next());
        ContactDetailView view = chat(a);
        // Waits for the loading dialog to close before using the screen.
        TestSupport.await(() -> !view.getProgressDialog().isShowing());
        // The toggle shows the press-to-talk button in place of typing.
        a.findViewById(R.id.btn_voice_toggle).performClick();
        View talk = a.findViewById(R.id.btn_press_talk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        touch(talk, MotionEvent.ACTION_DOWN, 5);
        TestSupport.await(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recordingview).getVisibility());
        touch(talk, MotionEvent.ACTION_UP, 5);
        // Releasing at once gives a too-short toast and adds no message.
        TestSupport.await(() -> "说话时间太短".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, view.mAdapter.getCount());
        touch(talk, MotionEvent.ACTION_DOWN, 5);
        // Advancing the main looper clock by 3 s makes this recording long enough; the message
        // later reports 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String recorded = ((SoundRecordingView) a.findViewById(R.id.recordingview)).getAudioPath();
        // Writes bytes into the file the recorder named, so the upload has content that can be
        // fetched back.
        Files.write(Paths.get(recorded), "#!AMR\n".getBytes()); // what the microphone gives
        touch(talk, MotionEvent.ACTION_UP, 5);
        TestSupport.await(() -> view.mAdapter.getCount() == 1);
        ChatMsgEntity voice = view.mAdapter.getList().get(0);
        // Type 2 with a length of 3, and the message text is the local file path.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(voice.getType(), voice.getSoundTime()));
        assertEquals(recorded, voice.getMessage());
        // The packet's message field holds the upload address, which must give back the recorded
        // bytes.
        assertFetchedBack(voice, "message");

        a.findViewById(R.id.btn_picture).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser starts the camera with an output file given in EXTRA_OUTPUT.
        shadowOf(choose).clickOnItem(1);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // 700 by 700 pixels of seeded random colour, made opaque by the 0xff000000 alpha, compress
        // poorly, so the PNG exceeds 150 KB; seed 1 gives the same picture on every run.
        int[] noise = new int[700 * 700];
        Random random = new Random(1);
        for (int p = 0; p < noise.length; p++) noise[p] = 0xff000000 | random.nextInt();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(photo.length() > 150 * 1024);
        // The result carries no data, so the picture is read from the output file the app chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.await(() -> view.mAdapter.getCount() == 2);
        ChatMsgEntity picture = view.mAdapter.getList().get(1);
        assertEquals(3, picture.getType());
        File shrunk = new File(picture.getMessage());
        // The sent picture is type 3, a new file of at most 150 KB, and the camera's original file
        // has been removed.
        assertTrue(shrunk.exists() && shrunk.length() <= 150 * 1024 && !photo.exists());
        TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE type=3 AND ourSelf=1 AND message=?",
                shrunk.getPath()) == 1);
        // For pictures the address is under imageUrl rather than message.
        assertFetchedBack(picture, "imageUrl");

        // A gallery pick whose provider gives no file path is copied and sent.
        a.findViewById(R.id.btn_picture).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.example.photos/picked/7");
        // The cursor gives null for the path column, so the app has no file path and must copy the
        // bytes from the input stream registered below.
        shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return null; }
            public void close() { }
        });
        byte[] image = Files.readAllBytes(shrunk.toPath());
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.await(() -> view.mAdapter.getCount() == 3);
        // The third row's file holds exactly the registered bytes.
        assertTrue(Arrays.equals(image, Files.readAllBytes(Paths.get(view.mAdapter.getList().get(2).getMessage()))));

        // A file that can't be uploaded ends the task in fail, and nothing is sent.
        ChatMsgEntity lost = ContactTasksTest.msg("lost", "u-2", CONTACT, 3, recorded + ".gone", 0);
        lost.setOurSelf(true);
        boolean[] failed = new boolean[1];
        // Only fail(String) is overridden, so the flag shows the failure reached it; no packet
        // with msgid "lost" may have been sent.
        ConcurrenceExcutor.getInstance().appendTask(new ContactDetailThread(lost) {
            public void fail(String message) { failed[0] = true; }
        });
        TestSupport.await(() -> failed[0]);
        assertFalse(jni_socket_api.sent.stream().anyMatch(p -> "lost".equals(p.get("msgid"))));
    }

    /** The packet sent for the message carries an address that gives back the file's bytes. */
    static void assertFetchedBack(ChatMsgEntity own, String field) throws Exception {
        // Waits for the packet with the message's msgid, then reads its msg JSON: an array whose
        // first element is an array whose first object holds the address under field.
        TestSupport.await(() -> jni_socket_api.sent.stream().anyMatch(p -> own.getMsgid().equals(p.get("msgid"))));
        String msg = jni_socket_api.sent.stream().filter(p -> own.getMsgid().equals(p.get("msgid"))).findFirst().get().get("msg");
        String address = JsonParser.parseString(msg).getAsJsonArray().get(0).getAsJsonArray().get(0)
                .getAsJsonObject().get(field).getAsString();
        // Addresses point at the local backend's /files/ path; downloading one must return the
        // local file's bytes exactly.
        assertTrue(address, address.startsWith("http://127.0.0.1:18080/files/"));
        try (InputStream in = new URL(address).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(own.getMessage())), in.readAllBytes()));
        }
    }

    @Test
    public void squareHistoryComesByPullingCacheWhenOfflineAndAGuestIsAskedToSignIn() {
        ContactDetailActivity.startActivity(app, "sq-books", "读书会");
        ContactDetailActivity a = open(ContactDetailActivity.class, next());
        ContactDetailView view = chat(a);
        // Opening the square shows no progress dialog, and the list starts with one row of type
        // 50.
        assertFalse(view.getProgressDialog().isShowing());
        assertEquals(50, view.mAdapter.getList().get(0).getType());
        pullDown(a);
        // A pull adds five history rows after that first row, ending with h-5; only those five are
        // stored, the type-50 row is not.
        TestSupport.await(() -> view.mAdapter.getCount() == 6);
        assertEquals("h-5", view.mAdapter.getList().get(5).getMsgid());
        TextView row = view.mAdapter.getView(5, null, (ListView) a.findViewById(R.id.contactlistview))
                .findViewById(R.id.tv_chatcontent);
        // The history row's text view holds one image span.
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);
        assertEquals(5, count("SELECT count(*) FROM contact_detail WHERE squareId='sq-books'"));

        // Sending while not signed in shows a sign-in prompt, and its confirm starts the login
        // activity.
        a.findViewById(R.id.btn_send).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请登录后发布信息", ((TextView) prompt.findViewById(R.id.tv_alert_content)).getText().toString());
        prompt.findViewById(R.id.btn_alert_ok).performClick();
        assertEquals("com.jh.common.login.LoginActivity", started(next()));

        // Offline, a reopened chat's pull still shows the same six rows from stored history, plus
        // a check-network toast.
        offline();
        ContactDetailActivity.startActivity(app, "sq-books", "读书会");
        ContactDetailActivity b = open(ContactDetailActivity.class, next());
        pullDown(b);
        TestSupport.await(() -> chat(b).mAdapter.getCount() == 6);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingASquareChatJoinsItThenItsPushesShowAndAreStored() {
        ContactDetailActivity.startActivity(app, "sq-chess", "象棋社");
        ContactDetailActivity a = open(ContactDetailActivity.class, next());
        // Opening a square chat sends a join command as the newest packet and records the square
        // as joined for this user.
        Map<String, String> join = jni_socket_api.sent.get(jni_socket_api.sent.size() - 1);
        assertEquals(Arrays.asList("XNS_SQUARE_MSG", "JOIN_SQUARE", "sq-chess", APP),
                Arrays.asList(join.get("xns"), join.get("cmd"), join.get("squareid"), join.get("appid")));
        assertTrue(AdvertiseSetting.getInstance().isJoinedSquare(me, "sq-chess"));
        // A message pushed for the square appears as the second row and is stored.
        ContactMessagingTest.receive("xns", "XNS_SQUARE_MSG", "cmd", "PUSH_MSG", "appid", APP, "squareid", "sq-chess",
                "sendtime", ContactMessagingTest.now(), "msg", ContactMessagingTest.body("p-1", 1, "将军", ""));
        TestSupport.await(() -> chat(a).mAdapter.getCount() == 2);
        assertEquals("将军", chat(a).mAdapter.getList().get(1).getMessage());
        TestSupport.await(() -> count("SELECT count(*) FROM contact_detail WHERE squareId='sq-chess'") == 1);

        // Reopening sends nothing more, because the square is already marked joined.
        int sent = jni_socket_api.sent.size();
        ContactDetailActivity.startActivity(app, "sq-chess", "象棋社");
        open(ContactDetailActivity.class, next());
        assertEquals(sent, jni_socket_api.sent.size()); // joined already
    }

    @Test
    public void listsShowTheirItemsAndOpenTheirScreens() {
        SceneDTO s1 = new SceneDTO();
        s1.setSceneType(S1);
        s1.setSceneName("售前客服");
        // With only scene S1 stored, the staff list opened with no extras shows two entries.
        SceneDBHelper.getInstance().insertAllAndClearDB(Collections.singletonList(s1));
        ListView list = (ListView) open(CustomerServiceListActivity.class, new Intent()).findViewById(R.id.lv_list);
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("赵强", ((ContactDTO) list.getAdapter().getItem(1)).getName());
        // Tapping the first starts a chat with u-staff1 in scene S1.
        list.performItemClick(null, 0, 0);
        Intent i = next();
        assertEquals("u-staff1", ((ContactDTO) i.getSerializableExtra("ContactDTO")).getUserid());
        assertEquals(S1, i.getStringExtra("scene_type"));

        SceneDTO s2 = new SceneDTO();
        s2.setSceneType(S2);
        s2.setSceneName("售后客服");
        // The scene list shows the scenes passed in its extra; tapping the second opens the staff
        // list for S2 with its name and APP.
        ListView scenes = (ListView) open(CustomerServiceSceneActivity.class, new Intent()
                .putExtra("scene_list", new ArrayList<SceneDTO>(Arrays.asList(s1, s2)))).findViewById(R.id.lv_list);
        assertEquals(2, scenes.getAdapter().getCount());
        scenes.performItemClick(null, 1, 1);
        i = next();
        assertEquals(CustomerServiceListActivity.class.getName(), started(i));
        assertEquals(Arrays.asList(S2, "售后客服", APP), Arrays.asList(i.getStringExtra("scene_type"),
                i.getStringExtra("scene_name"), i.getStringExtra("app_id")));

        // Signed in as u-1 with one stored square that the fetched list does not contain.
        ContextDTO.login("u-1");
        SquareDTO old = new SquareDTO();
        old.setUserId("u-1");
        old.setSquareName("旧群");
        SquareDBHelper.getInstance().addAllSquare(Collections.singletonList(old));
        ListView squares = (ListView) open(SquareListActivity.class, new Intent()).findViewById(R.id.lv_list);
        TestSupport.await(() -> squares.getAdapter().getCount() == 2 && "读书会".equals(((SquareDTO) squares.getAdapter().getItem(0)).getSquareName()));
        // The fetched list replaces what was stored: two rows remain in all, and neither is the
        // old square.
        assertEquals(2, count("SELECT count(*) FROM squares WHERE userId='u-1' AND squareName<>'旧群'"));
        assertEquals(2, count("SELECT count(*) FROM squares"));
        squares.performItemClick(null, 1, 1);
        assertEquals("sq-run", next().getStringExtra("squareid"));

        // Two advertiser messages; the list orders them by time, so rp-1002 at 2000 comes after
        // rp-1001 at 1000.
        ContactDetailHelper.getInstance().insert(msg("rp-1002", "ad-2", AD, 1, "感谢关注", 2000));
        ContactDetailHelper.getInstance().insert(msg("rp-1001", "ad-1", AD, 1, "新店开张", 1000));
        ListView ads = (ListView) open(AdvertisiterListActivity.class, new Intent()).findViewById(R.id.lv_list);
        TestSupport.await(() -> ads.getAdapter().getCount() == 2);
        assertEquals("rp-1002", ((ChatMsgEntity) ads.getAdapter().getItem(1)).getMsgid());
        // Tapping rp-1002 opens the red-envelope page with a url carrying its msgId.
        ads.performItemClick(null, 1, 1);
        i = next();
        assertEquals(RedpaperActivity.class.getName(), started(i));
        assertNotNull(i.getStringExtra("url"));
        assertTrue(i.getStringExtra("url").contains("msgId=rp-1002"));
    }
}

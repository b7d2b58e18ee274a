/*
 * Shared fixtures and tests for the contact background tasks, run against the local BackendServer.
 * Each task is queued on ConcurrenceExcutor and reports through an ICallBack. run wraps a task
 * factory in a Box, waits for the callback and checks that it came on the main looper. count,
 * asked and pref read the database, the server's request log and the advertise_setting
 * preferences. msg builds stored messages for the current user. ContactMessagingTest imports the
 * ids, count, msg and settle from here. settle is run before every test.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jh.TestSupport;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.*;
import com.jh.contact.model.db.ContactDatabase;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.task.*;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.function.Function;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTasksTest {
    static final String APP = "8f5c1b32-5c2e-4d7a-9b1e-2f6a3c4d5e01", APP_B = "3b7e9d20-1a4f-4c86-8e52-7d0f6b9a2c14";
    static final String S1 = "5d2e8a41-7c3b-4f90-a6d1-3e8b2c7f9a10", S2 = "9a4c1e73-2b8d-4e65-b0f2-6d1a8c3e5b27", S3 = "c1f7e2a9-4d3b-48c6-9e05-7b2a1d8f6c34";
    static final String CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455", AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";

    /**
     * Callback that records one result. The fields are volatile because the callback thread writes
     * them while await polls done. done is written last, so the value and ok are already visible
     * once done reads true.
     */
    static class Box<T> implements ICallBack<T> {
        volatile boolean done, ok, onMain;
        T value;
        public void success(T t) { end(t, true); }
        public void fail(T t) { end(t, false); }
        void end(T t, boolean ok) { value = t; this.ok = ok; onMain = Looper.myLooper() == Looper.getMainLooper(); done = true; }
    }

    /**
     * The factory receives the Box as its callback. Failures still count as done, so callers check
     * ok themselves.
     */
    static <T> Box<T> run(Function<ICallBack<T>, BaseTask> task) {
        Box<T> box = new Box<T>();
        ConcurrenceExcutor.getInstance().appendTask(task.apply(box));
        TestSupport.await(() -> box.done);
        assertTrue(box.onMain);
        return box;
    }

    static long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(ContactDatabase.get(), sql, args);
    }

    /**
     * Copies the kept request list before streaming it and counts the entries whose text contains
     * the service name.
     */
    static long asked(String service) {
        return new ArrayList<>(BackendServer.start().kept("requests")).stream().filter(r -> r.toString().contains(service)).count();
    }

    /**
     * String.valueOf turns a missing key into "null", which is what settle waits to change.
     */
    static String pref(String key) {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("advertise_setting", Context.MODE_PRIVATE).getAll().get(key));
    }

    /**
     * The message belongs to the current user; the other side gets the name "name-" plus its id
     * and app APP; date is in epoch milliseconds.
     */
    static ChatMsgEntity msg(String id, String other, String scene, int type, String text, long date) {
        ContactDTO c = new ContactDTO();
        c.setUserid(other);
        c.setName("name-" + other);
        c.setUserAppId(APP);
        ChatMsgEntity e = new ChatMsgEntity();
        e.setMsgid(id);
        e.setUserid(ContextDTO.getCurrentUserId());
        e.setContactDTO(c);
        e.setSceneType(scene);
        e.setType(type);
        e.setMessage(text);
        e.setDate(new Date(date));
        return e;
    }

    /** Lets the start-up's status fetch for the visitor end, so it can't write for a user a test signs in. */
    static void settle() {
        BackendServer.start();
        String visitor = ContextDTO.getCurrentUserId();
        // The status code key is per user id, so it waits on the visitor's own key.
        TestSupport.await(() -> !"null".equals(pref(visitor + ".userStatusCode")));
    }

    @Before
    public void setUp() {
        settle();
    }

    @Test
    public void scenesOfAnAppAndTheOwnAppsReplaceTheStoredOnes() {
        SceneDTO old = new SceneDTO();
        old.setSceneType("old");
        // Seeds a stale scene that the fetch below must replace.
        SceneDBHelper.getInstance().insertAllAndClearDB(Collections.singletonList(old));
        Box<List<SceneDTO>> own = run(cb -> new GetSceneTask(APP, "org-4711", cb));
        assertEquals(Arrays.asList("售前客服", "售后客服"), Arrays.asList(own.value.get(0).getSceneName(), own.value.get(1).getSceneName()));
        assertEquals(APP, own.value.get(1).getAppId());
        TestSupport.await(() -> count("SELECT count(*) FROM scenes WHERE sceneType<>'old'") == 2 && count("SELECT count(*) FROM scenes") == 2);
        // Another app's scenes don't replace APP's two stored rows.
        Box<List<SceneDTO>> other = run(cb -> new GetSceneTask(APP_B, "u-creator-b", cb));
        assertEquals(1, other.value.size());
        assertEquals(2, count("SELECT count(*) FROM scenes WHERE appId=?", APP));

        // Clearing with null empties the table, so the await shows that getScenes alone refetches
        // and stores APP's scenes.
        SceneDBHelper.getInstance().insertAllAndClearDB(null);
        GetSceneTask.getScenes(); // the owner is organisation org-4711, whose scenes are the two above
        TestSupport.await(() -> count("SELECT count(*) FROM scenes WHERE appId=?", APP) == 2);
    }

    @Test
    public void sceneUsersAreNamedAndStored() {
        GetUserInfosReq req = new GetUserInfosReq();
        req.setAppId(APP);
        req.setSceneType(S1);
        // Users come back with display names built by getUserName and tagged with APP.
        Box<List<ContactDTO>> users = run(cb -> new GetSceneUserTask(req, "售前客服", cb));
        assertEquals("[经理] 敏敏", users.value.get(0).getName());
        assertEquals("赵强", users.value.get(1).getName());
        assertEquals(APP, users.value.get(1).getUserAppId());
        Box<List<ContactDTO>> byIndex = run(cb -> new GetSceneUserByIndexTask(1, "售后客服", cb));
        assertEquals("u-staff3", byIndex.value.get(0).getUserid());
        assertEquals("售后客服", byIndex.value.get(0).getName());

        // Stores the scene users for the current owner; three rows are expected.
        ConcurrenceExcutor.getInstance().appendTask(new GetAllSceneUserTask());
        TestSupport.await(() -> count("SELECT count(*) FROM contacts WHERE owner=?", ContextDTO.getCurrentUserId()) == 3);
        assertEquals(1, count("SELECT count(*) FROM contacts WHERE name='[经理] 敏敏' AND userAppId=?", APP));
    }

    @Test
    public void userNamePrefersDisplayNameWithThePositionAndFallsBackToTheScene() {
        // Columns are name, display name, position and expected result. The display name wins over
        // the name, and a position is prefixed in brackets. With none of them and a null fallback,
        // the fixed service label is used; the last line shows that an empty fallback yields "".
        String[][] cases = { { "A", "B", "P", "[P] B" }, { "A", null, "P", "[P] A" }, { "A", "B", null, "B" },
                { null, null, "P", "[P]" }, { null, null, null, "客服" }, { "A", null, null, "A" } };
        for (String[] c : cases) {
            ContactDTO d = new ContactDTO();
            d.setName(c[0]);
            d.setDisplayName(c[1]);
            d.setPosition(c[2]);
            assertEquals(c[3], GetSceneUserTask.getUserName(d, null));
        }
        assertEquals("", GetSceneUserTask.getUserName(new ContactDTO(), ""));
    }

    @Test
    public void theUsersServiceEntryAndStatus() {
        String anonymous = ContextDTO.getCurrentUserId();
        // With preferences cleared, the anonymous user's status is refetched and comes back as
        // "4".
        RuntimeEnvironment.getApplication().getSharedPreferences("advertise_setting", Context.MODE_PRIVATE).edit().clear().commit();
        ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
        TestSupport.await(() -> "4".equals(pref(anonymous + ".userStatusCode")));

        ContextDTO.login("u-staff1");
        // A staff member's own scene user is found, and its scene S1 is saved for that user; the
        // status then becomes "2".
        Box<ContactDTO> staff = run(GetSingleSceneUserTask::new);
        assertEquals("[经理] 敏敏", staff.value.getName());
        assertEquals(S1, AdvertiseSetting.getInstance().getUserSceneType("u-staff1"));
        ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
        TestSupport.await(() -> "2".equals(pref("u-staff1.userStatusCode")));

        ContextDTO.login("u-1");
        AdvertiseSetting.getInstance().setUserSceneType("u-1", S2);
        // For u-1 with a preset scene S2 the task succeeds with null and clears the saved scene.
        // The status then becomes "3", and the visitor name and head are saved.
        Box<ContactDTO> none = run(GetSingleSceneUserTask::new);
        assertTrue(none.ok);
        assertNull(none.value);
        assertEquals("", AdvertiseSetting.getInstance().getUserSceneType("u-1"));
        ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
        TestSupport.await(() -> "3".equals(pref("u-1.userStatusCode")) && "李雷".equals(pref("u-1.visitorName")));
        assertEquals("http://127.0.0.1:18080/head/u1.png", pref("u-1.visitorHead"));
    }

    @Test
    public void usersTheirPlacesAndThePeopleNearby() throws Exception {
        // Results keep the requested order; users without a name get the default label and scene
        // CONTACT.
        Box<List<ContactDTO>> infos = run(cb -> new GetUserInfoTask(Arrays.asList("u-1", "u-4", "u-3"), cb));
        assertEquals(Arrays.asList("李雷", "手机网友", "手机网友"), Arrays.asList(infos.value.get(0).getName(),
                infos.value.get(1).getName(), infos.value.get(2).getName()));
        assertEquals(CONTACT, infos.value.get(2).getSceneType());

        // Only two of the three users have a place, so the list is shorter than the request.
        Box<List<GetUserLocationTask.Location>> places = run(cb -> new GetUserLocationTask(APP, Arrays.asList("u-1", "u-2", "u-3"), cb));
        assertEquals(2, places.value.size());
        assertEquals("北京市朝阳区", places.value.get(1).getLocation());
        Box<List<GetUserLocationTask.Location>> refused = run(cb -> new GetUserLocationTask(APP, null, cb));
        assertFalse(refused.ok); // the service refuses the request: fail(null)
        assertNull(refused.value);

        GetNearUUserDTO near = new GetNearUUserDTO();
        near.setAppId(APP);
        near.setLx(116.40);
        near.setLy(39.95);
        near.setuId("u-1");
        // Results are sorted by distance, nearest first; the nearest is over 5000 away.
        List<ContactDTO> people = ContactTasksTest.<List<ContactDTO>>run(cb -> new GetNearUUserTask(near, cb)).value;
        assertEquals(Arrays.asList("u-2", "u-3"), Arrays.asList(people.get(0).getUserid(), people.get(1).getUserid()));
        assertTrue(people.get(0).getDistance() > 5000 && people.get(0).getDistance() < people.get(1).getDistance());
        assertEquals("手机网友", people.get(1).getName());

        Thread.sleep(300); // the start-up's own requests are done by now
        long asked = asked("GetAppUserInfos");
        // An empty id list succeeds with an empty result and sends no GetAppUserInfos request, as
        // the unchanged count shows.
        Box<List<ContactDTO>> empty = run(cb -> new GetUserInfoTask(new ArrayList<String>(), cb));
        assertTrue(empty.ok && empty.value.isEmpty());
        assertEquals(asked, asked("GetAppUserInfos"));
    }

    @Test
    public void squaresTopicsAndSquareHistory() {
        ContextDTO.login("u-1");
        List<SquareDTO> squares = ContactTasksTest.<List<SquareDTO>>run(cb -> new GetAllSqareTask(APP, "u-1", cb)).value;
        assertEquals(Arrays.asList("读书会", "跑步群"), Arrays.asList(squares.get(0).getSquareName(), squares.get(1).getSquareName()));
        assertEquals(APP_B, squares.get(1).getSquareAppId());

        ReqTopicDTO topics = GsonUtil.parseMessage("{\"appId\":\"" + APP + "\",\"uId\":\"u-1\"}", ReqTopicDTO.class);
        // Fetching topics also stores them as two square sessions, including a group welcome text.
        Box<List<ReturnTopicDTO>> got = run(cb -> new GetAllFromTopicTask(topics, cb));
        assertEquals(2, got.value.size());
        List<NewlyContactsDto> groups = NewlyContactsHelper.getInstance().querySquareNewlyContacts("u-1");
        assertEquals(2, groups.size());
        assertEquals("欢迎来聊电影", NewlyContactsHelper.getInstance().getGroupChatWelDes("u-1", "tp-film"));

        ReqHistoryChatDTO page = new ReqHistoryChatDTO();
        page.setSquareId("sq-books");
        // Paging before h-4 with a page size of 2 yields h-2 and h-3 in ascending order.
        page.setPageCount(2);
        page.setMsgId("h-4");
        List<MessageBody> before = ContactTasksTest.<List<MessageBody>>run(cb -> new GetSquareHistoryChatTask(page, cb)).value;
        assertEquals(Arrays.asList("h-2", "h-3"), Arrays.asList(before.get(0).getMsgId(), before.get(1).getMsgId()));
        page.setMsgId("h-1");
        // Nothing before h-1: the task still succeeds, with a null value, and shows a toast.
        Box<List<MessageBody>> none = run(cb -> new GetSquareHistoryChatTask(page, cb));
        assertTrue(none.ok);
        assertNull(none.value);
        assertEquals("亲~没有更多历史聊天记录了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedChatIsPagedBeforeADateWithEmojiAsImages() {
        // Loads the emoji table first, otherwise no image spans would be built.
        FaceConversionUtil.getInstace().getFileText(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {
            ContactDetailHelper.getInstance().insert(msg("m" + i, "u-2", CONTACT, 1, "第" + i + "条[大笑]", 1000L * i));
        }
        // The cut-off is exclusive: m3, dated exactly 3000, is left out.
        Box<List<ChatMsgEntity>> page = run(cb -> new LoadMoreTask(APP, "u-2", CONTACT, new Date(3000), 10, cb));
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(page.value.get(0).getMsgid(), page.value.get(1).getMsgid()));
        SpannableString text = page.value.get(1).getSpannableString();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void theVisitorsSessionList() throws Exception {
        ContextDTO.login("u-1");
        NewlyContactsHelper store = NewlyContactsHelper.getInstance();
        SceneDTO s1 = new SceneDTO();
        s1.setSceneType(S1);
        SceneDBHelper.getInstance().insertAllAndClearDB(Collections.singletonList(s1));
        store.insert(msg("a", "u-2", CONTACT, 1, "你好", 1000));
        store.insert(msg("b", "adv-1", AD, 7, "红包来了", 2000));
        store.insert(msg("c", "adv-2", AD, 1, "领取了吗", 3000));
        store.insert(msg("d", "system_msg", "system_msg", 1, "系统", 4000));
        store.insert(msg("e", "u-staff1", S1, 1, "客服您好", 5000));
        store.insert(msg("f", "u-9", S3, 1, "访客一", 6000));
        store.insert(msg("g", "u-8", S3, 1, "访客二", 7000));
        ChatMsgEntity square = msg("h", "u-2", "", 1, "大家好", 8000);
        square.setSquareId("sq-books");
        square.setSquareName("读书会");
        square.setSquareAppId(APP);
        store.insert(square);
        // Marks the advertisement scene unread and makes S3 the visitor's own scene.
        SceneDBHelper.getInstance().updateRead(AD, false);
        AdvertiseSetting.getInstance().setUserSceneType("u-1", S3);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // Expected order: the contact, both advertisement senders, the system session, the square,
        // the S1 staff member, and only the newest S3 visitor (u-8 at 7000; u-9 at 6000 is folded
        // into it).
        List<NewlyContactsDto> all = ContactTasksTest.<List<NewlyContactsDto>>run(cb -> new GetLocalVisitorMessageTask(activity, cb, 2)).value;
        List<String> ids = new ArrayList<String>();
        for (NewlyContactsDto d : all) {
            ids.add(d.getSquareId().isEmpty() ? d.getOthersideuserid() : d.getSquareId());
        }
        assertEquals(Arrays.asList("u-2", "adv-1", "adv-2", "system_msg", "sq-books", "u-staff1", "u-8"), ids);
        assertFalse(all.get(1).isRead());
        List<String> names = new ArrayList<String>();
        for (NewlyContactsDto d : all.subList(0, 5)) {
            names.add(d.getSquareId().isEmpty() ? d.getName() : d.getSquareName() + " " + d.getSquareAppId());
        }
        // Advertisement and system sessions get fixed names; the square shows its name and app id.
        assertEquals(Arrays.asList("name-u-2", "红包", "红包助手", "系统消息", "读书会 " + APP), names);
        assertEquals("8239b3e5-1875-e97d-718e-f148cb510b58", all.get(6).getSceneType()); // the service helper's

        // The S3 visitor list keeps every visitor, newest first.
        List<NewlyContactsDto> cs = ContactTasksTest.<List<NewlyContactsDto>>run(cb -> new GetCSMsgListTask(activity, 2, cb)).value;
        assertEquals(Arrays.asList("u-8", "u-9"), Arrays.asList(cs.get(0).getOthersideuserid(), cs.get(1).getOthersideuserid()));

        // Gives visitor f a stored chat row so the deletion below can be checked.
        ContactDetailHelper.getInstance().insert(msg("f", "u-9", S3, 1, "访客一", 6000));
        boolean[] done = new boolean[1];
        // The success override is the only sign that this deletion finished.
        ConcurrenceExcutor.getInstance().appendTask(new DeleteNewlyContactsTask(activity, "u-1", 3) {
            public void success() { done[0] = true; }
        });
        TestSupport.await(() -> done[0]);
        // Deletion with argument 3 leaves both S3 sessions.
        assertEquals(2, ContactComponentService.getInstance().queryNewlyContacts("u-1", S3).size());
        // Argument 2 removes the S3 sessions together with their chat rows.
        ConcurrenceExcutor.getInstance().appendTask(new DeleteNewlyContactsTask(activity, "u-1", 2));
        TestSupport.await(() -> store.query("u-1", S3).isEmpty());
        assertEquals(0, count("SELECT count(*) FROM contact_detail WHERE msgid='f'"));
    }

    @Test
    public void storeKeepsTheLastMessagePerSessionAndDeletes() throws Exception {
        NewlyContactsHelper store = NewlyContactsHelper.getInstance();
        String me = ContextDTO.getCurrentUserId();
        store.insert(msg("1", "u-2", CONTACT, 1, "早", 1000));
        store.insert(msg("2", "u-3", CONTACT, 1, "中", 3000));
        // A second message for u-2 replaces its first, so there are two sessions, with the newest
        // (u-3 at 3000) first.
        store.insert(msg("3", "u-2", CONTACT, 1, "晚", 2000));
        List<NewlyContactsDto> sessions = store.query(me, CONTACT);
        assertEquals(2, sessions.size());
        assertEquals("晚", sessions.get(1).getMsgContent());
        assertEquals("u-3", store.queryLast(me, CONTACT).getOthersideuserid());

        ContactDetailHelper.getInstance().insert(msg("3", "u-2", CONTACT, 1, "晚", 2000));
        // Deleting a contact removes the session and its stored chat; u-3's session remains.
        ContactComponentService.getInstance().deleteContact(me, APP, "u-2", CONTACT);
        assertEquals("u-3", ContactComponentService.getInstance().queryNewlyContacts(me, CONTACT).get(0).getOthersideuserid());
        assertEquals(1, store.query(me, CONTACT).size());
        assertEquals(0, count("SELECT count(*) FROM contact_detail"));
    }

    @Test
    public void sessionsSortPinnedFirstThenNewest() {
        NewlyContactsDto[] d = new NewlyContactsDto[4]; // pinned at 2, pinned at 1, newest, older
        for (int i = 0; i < 4; i++) {
            d[i] = new NewlyContactsDto();
            d[i].setTop(i < 2);
            // Pinned items get topTimes 2 and 1, and unpinned items get dates 7 and 6. The sort
            // puts pinned items first by topTime, newest first, then the rest by date, newest
            // first, which restores d0 to d3.
            d[i].setTopTime(i < 2 ? new Date(2 - i) : null);
            d[i].setDate(i < 2 ? null : new Date(9 - i));
        }
        List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>(Arrays.asList(d[3], d[1], d[2], d[0]));
        Collections.sort(list, new SessionsComparator());
        assertEquals(Arrays.asList(d), list);
    }

    @Test
    public void chatTimesAndEmojiTags() {
        Date now = new Date();
        // A message only 30 seconds old gets no time label.
        assertEquals("", DateUtil.getChatMsgDate(new Date(now.getTime() - 30000), now));
        Date nine = new Date(now.getYear(), now.getMonth(), now.getDate(), 9, 5);
        assertEquals("上午09:05", DateUtil.getNotificationDate(nine));
        assertEquals("2001年02月03日下午14:00", DateUtil.getNotificationDate(new Date(101, 1, 3, 14, 0)));

        FaceConversionUtil faces = FaceConversionUtil.getInstace();
        faces.getFileText(RuntimeEnvironment.getApplication());
        // The table holds 60 entries. Each page holds 20 emoji and then a delete button, so page 2
        // starts with emoji 41 and page 0's index 20 is the button.
        assertEquals(60, faces.getEmojiMap().size());
        assertEquals(21, faces.emojiLists.get(2).size());
        assertEquals(R.drawable.cc_express_41, faces.emojiLists.get(2).get(0).getId());
        assertEquals(R.drawable.cc_delete_button, faces.emojiLists.get(0).get(20).getId());
        // Known tags [大笑] and [OK] become two spans, the first at index 1. The unknown tag
        // covering indexes 6 to 10 keeps its text, so there are no spans within 7 to 10.
        SpannableString s = faces.getExpressionString(RuntimeEnvironment.getApplication(), "我[大笑]你[不存在][OK]");
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(1, s.getSpanStart(spans[0]));
        assertEquals(0, s.getSpans(7, 10, ImageSpan.class).length);
    }
}

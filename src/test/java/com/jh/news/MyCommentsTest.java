/*
 * Robolectric tests of the comments screen, MyCommentAndFavouriteActivity_new, with a
 * BackendServer started before each test. open() logs a user in, builds the screen, waits for its
 * expandable list adapter and lays the list out at a fixed size. That layout makes the rows exist
 * as child views, so helpers can read their visible texts, find views by text and look for image
 * spans. The tests cover listing with replies and emoji, images dropped while flinging, taps on
 * titles, deleting, posting a reply and the copy kept in NewsMyCommentsDBHelper for offline use.
 */
package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity_new;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.mycommentandfavourite.MyCommentAdapterNew_new1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

    /**
     * Kept so tests can read the server's data and check what was stored or deleted there.
     */
    private BackendServer server;
    private MyCommentAndFavouriteActivity_new screen;
    private ExpandableListView list;

    @Before
    public void startServer() {
        server = BackendServer.start();
    }

    private void open(String userId) {
        // Login precedes building the screen, which lists comments for the current user.
        ContextDTO.login(userId);
        screen = Robolectric.buildActivity(MyCommentAndFavouriteActivity_new.class).setup().get();
        list = screen.findViewById(R.id.my_comments_list);
        TestSupport.await(() -> list.getExpandableListAdapter() != null);
        layout();
    }

    private void layout() {
        TestSupport.await(() -> true);
        // A ListView makes child views only during layout; without measure and layout, the child
        // loops and findViewWithTag calls would see no rows. The 4000-pixel height is tall enough
        // to lay out all the rows these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private MyCommentAdapterNew_new1 adapter() {
        return (MyCommentAdapterNew_new1) list.getExpandableListAdapter();
    }

    /** The visible texts of the list rows, in order. */
    private List<String> texts(View view, List<String> out) {
        // A hidden view hides its whole subtree, and empty texts are skipped, so out holds only
        // visible text in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private View find(String text) {
        return find(list, text);
    }

    private static View find(View view, String text) {
        // Depth-first search: the first TextView whose text equals the argument wins, and null
        // means none matched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasImage(View view) {
        CharSequence text = ((TextView) view).getText();
        // True only for a Spanned text holding at least one ImageSpan; the view must be a
        // TextView.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.my_comments_title)).getText().toString();
    }

    private JsonObject serverComment(String content) {
        // The first comment in the server's newsComments array with exactly this content is
        // returned, or null when none has it.
        for (JsonElement e : server.data().getAsJsonArray("newsComments")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void showsTheUsersCommentsWithRepliesNamesAndEmoji() {
        open("news-u1");
        assertEquals("我的评论（2）", title());
        List<String> shown = texts(list, new ArrayList<String>());
        // The expected timestamp is formatted with DateUtils, so the comparison follows the
        // default time zone rather than a fixed offset.
        String time = DateUtils.dealDate2String(
                Date.from(OffsetDateTime.parse("2024-05-01T09:00:00+08:00").toInstant()), "yyyy/MM/dd HH:mm");
        // The first group's time follows its four heading texts and the news title.
        assertEquals(time, shown.get(5));
        // Every text starting with four digits and a slash is dropped, which removes the
        // timestamps before the order is compared.
        shown.removeIf(t -> t.matches("\\d{4}/.*"));
        // Each group lists the writer, the action, the delete label, the comment and the news
        // title, then numbered replies as replier, "回复", the one answered, the quoted text and the
        // reply. A long replier name is cut with "..." in one row yet appears in full as a reply
        // target, and emoji codes stay in the raw text.
        assertEquals(Arrays.asList("我", " 评论了", "删除", "新线路很方便[大笑]", "城市地铁新线路开通",
                "1", " 欧阳长名字... ", "回复", " 我  ", "新线路很方便[大笑]", "同意，上班快多了",
                "2", " 北京网友 ", "回复", "欧阳长名字先生", "同意，上班快多了", "[强]",
                "我", " 评论了|| ", "李华 ", "删除", "花真美", "想去看看", "春日花海图集",
                "1", " 李华 ", "回复", " 我  ", "想去看看", "一起去吧"), shown);
        // The rows tagged 0_t and 2_t carry their emoji as image spans.
        assertTrue(hasImage(list.findViewWithTag("0_t")) && hasImage(list.findViewWithTag("2_t")));

        // While flinging the rows show the raw text; at rest the images come back.
        adapter().onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // Rebinding while the state is fling, and the relayout after it, rebuild the rows under
        // that state.
        adapter().notifyDataSetChanged();
        layout();
        assertFalse(hasImage(list.findViewWithTag("0_t")) || hasImage(list.findViewWithTag("2_t")));
        adapter().onScroll(0, list.getChildCount(), list.getChildCount());
        // Going idle, after onScroll reports the rows on screen, restores the images without
        // another layout.
        adapter().onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(hasImage(list.findViewWithTag("0_t")) && hasImage(list.findViewWithTag("2_t")));
    }

    private Intent tapTitle(String title) {
        find(title).performClick();
        // Waits for either a started screen or a toast, then requires a screen started for result
        // with request code 100.
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null
                || ShadowToast.getLatestToast() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        return started.intent;
    }

    private void assertShowsNews(Intent intent, Class<? extends Activity> screenClass, String title, String text) {
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        // The news screen is built from the same intent; its content text arrives later, hence the
        // wait.
        Activity news = Robolectric.buildActivity(screenClass, intent).setup().get();
        TextView content = news.findViewById(R.id.news_content_text);
        TestSupport.await(() -> content.getText().length() > 0);
        assertEquals(text, content.getText().toString());
        assertEquals(title, ((TextView) news.findViewById(R.id.news_content_title)).getText().toString());
    }

    @Test
    public void aTitleOpensTheAtlasScreenForAnAtlasAndTheContentScreenOtherwise() {
        open("news-u1");
        // A plain news title opens NewsContentActivity and the atlas title opens
        // AtlasContentActivity, each showing that item's title and text.
        assertShowsNews(tapTitle("城市地铁新线路开通"), NewsContentActivity.class, "城市地铁新线路开通",
                "新线路今天上午开通运营，全长二十公里，设站十二座。");
        assertShowsNews(tapTitle("春日花海图集"), AtlasContentActivity.class, "春日花海图集",
                "郊外的花海进入最佳观赏期，一组照片带你看春色。");

        open("news-u3");
        // For news the service no longer has, a failure toast appears and no screen starts.
        find("已下线的新闻").performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("获取内容失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    private void confirmDelete(int group) {
        List<View> deletes = new ArrayList<View>();
        // The group argument indexes the delete_news views in row order among the rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View d = list.getChildAt(i).findViewById(R.id.delete_news);
            if (d != null) deletes.add(d);
        }
        // Cleared so the toast awaited below comes from this delete.
        ShadowToast.reset();
        deletes.get(group).performClick();
        // The dialog's left button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void deleteRemovesTheCommentFromListStoreAndService() {
        open("news-u2");
        // u2 starts with three groups; the third holds comment c7.
        assertEquals(3, adapter().getGroupCount());
        assertNotNull(serverComment("路过"));
        confirmDelete(2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The title's count changes after the toast, hence the wait.
        TestSupport.await(() -> title().equals("我的评论（2）"));
        assertEquals(2, adapter().getGroupCount());
        // The deleted comment must be gone from the local store as well as from the service's
        // data.
        for (ReturnCommentDTO kept : NewsMyCommentsDBHelper.getInstance().getComments("news-u2")) {
            assertFalse(kept.getCommentId().equals("c7"));
        }
        assertEquals(2, NewsMyCommentsDBHelper.getInstance().getComments("news-u2").size());
        assertNull(serverComment("路过"));

        // The service refuses to delete someone else's comment: nothing leaves the list.
        ContextDTO.login("news-u1");
        // The screen still lists u2's comments, but the delete now goes out as u1; the relayout
        // refreshes the rows confirmDelete collects.
        layout();
        confirmDelete(0);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter().getGroupCount());
    }

    @Test
    public void aReplyIsPostedComesBackUnderTheReplyItAnswersAndOfflineTheLastRowsStay() {
        open("news-u3");
        ((View) find("我也记得").getParent()).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NewsCommentActivity.class.getName(), started.intent.getComponent().getClassName());
        NewsCommentActivity writer = Robolectric.buildActivity(NewsCommentActivity.class, started.intent)
                .setup().get();
        ((TextView) writer.findViewById(R.id.news_comment_text)).setText("谢谢支持[玫瑰]");
        writer.findViewById(R.id.news_comment_send).performClick();
        TestSupport.await(writer::isFinishing);
        // Once sending finishes the writer, its result intent is handed to the list screen through
        // receiveResult.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
        layout();

        // Group 1 now holds two replies.
        assertEquals(2, adapter().getChildrenCount(1));
        List<String> shown = texts(list, new ArrayList<String>());
        // The new reply is numbered 2 and answers the first reply's writer, quoting its text.
        assertEquals(Arrays.asList("2", " 我 ", "回复", " 上海网友 ", "我也记得", "谢谢支持[玫瑰]"),
                shown.subList(shown.size() - 6, shown.size()));
        JsonObject posted = serverComment("谢谢支持[玫瑰]");
        assertEquals("news-u3", posted.get("userId").getAsString());
        // On the server, the new comment's parentId is c9 and its grandpaId is c8.
        assertEquals("c9", posted.get("parentId").getAsString());
        assertEquals("c8", posted.get("grandpaId").getAsString());

        // Offline, the kept copy shows the same rows: the comment answered, and the reply added since.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Reopened offline, the screen shows exactly the texts seen online, the new reply
        // included, from the local store.
        open("news-u3");
        assertEquals(shown, texts(list, new ArrayList<String>()));
        assertTrue(shown.containsAll(Arrays.asList(" 评论了|| ", "张小明 ", "新线路很方便[大笑]")));
    }

    @Test
    public void withoutNetworkTheToastShowsAndTheKeptCommentsAreListed() {
        open("news-u1");
        // The network is cut only after the screen has loaded, so it is the tap that meets the
        // missing network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String noNet = screen.getString(R.string.no_net_check_network_please);
        ShadowToast.reset();
        find("城市地铁新线路开通").performClick();
        // The no-network toast shows and no screen starts.
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        ShadowToast.reset();
        open("news-u1");
        // Reopened offline, the screen shows the same toast yet still lists both kept groups with
        // their replies.
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter().getGroupCount());
        assertNotNull(find("想去看看"));
    }
}

/*
 * Tests the share panel against the local backend and a set of installed packages. Setup waits for
 * the start-up fetch of share app ids, installs packages whose activities accept ACTION_SEND, and
 * builds a plain activity to host each ShareView. The tests cover which targets the panel lists
 * and what tapping a target sends and uploads. They also cover the short-link path when the upload
 * is refused, asking for content when a tap comes before any is set, and the cancel button and the
 * link under the panel. Helpers find the panel's grid, tap an item by label, wait for the next
 * started activity and look up what the backend kept.
 */
package com.jh.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.app.activity.R;
import com.jh.common.share.Control.ShareAppIdController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    /**
     * Page address on the local backend; a random message id is appended where kept records are
     * looked up by address, so any match belongs to this test.
     */
    private static final String PAGE = "http://127.0.0.1:18080/Wallet/WalletDetail?msgId=";
    private Application app;
    private Activity activity;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(); // before the Application, whose start asks for the share app ids
    }

    @Before
    public void installShareApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits for the start-up fetch to store its ids, which the first test reads back.
        TestSupport.await(() -> ShareAppIdController.getShareAppId(app, "rrSecretKey") != null);
        // Each listed activity gets an ACTION_SEND filter; only the one whose name ends in
        // SampleTextUI takes text, the others take images.
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mm.ui.tools.SampleTextUI");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SampleShareActivity", "com.tencent.mobileqq.activity.SampleFileActivity");
        install("com.sina.weibo", "com.sina.weibo.SampleShareActivity");
        install("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        install("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        // install labels this package "App contact", from "App " plus the last dotted segment.
        install("com.jh.APPteam7.contact", "com.jh.APPteam7.contact.ShareActivity");
        // The gallery and bluetooth packages accept a send too, yet neither appears in the
        // expected target list, so accepting a send is not enough to be listed.
        install("org.sample.gallery", "org.sample.gallery.ShareActivity");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theShareAppIdsFetchedAtStartAreThePanelsIds() {
        // These are the values the backend serves; the first is the same one FetchFromServerTest
        // receives.
        assertEquals("wx7d3a91c2e5f04b68", ShareAppIdController.getShareAppId(app, "wxAppId"));
        assertEquals("238451", ShareAppIdController.getShareAppId(app, "rrAppId"));
    }

    @Test
    public void theTargetsAreTheInstalledShareAppsByTheNamingRulesPlusRenren() {
        ShareView view = new ShareView(activity);
        List<String> names = new ArrayList<String>();
        GridView grid = grid(view);
        // Each item view is built through the adapter, as the grid would build it, and its label
        // is read.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.share_item_name)).getText().toString());
        }
        Collections.sort(names);
        // Six labels come from installed packages, including the one named by install's "App "
        // rule, and one is an entry that no installed package provides.
        assertEquals("[App contact, 人人网, 信息, 微信好友, 微信朋友圈, 新浪微博, 腾讯QQ]", names.toString());
        // With targets present the panel reports that sharing is supported.
        assertTrue(view.checkSupportShare());
    }

    @Test
    public void aTapUploadsTheShareThenOpensTheTargetWithItsOwnTextAndPostsToTheSquare() {
        BackendServer server = BackendServer.start();
        String page = PAGE + UUID.randomUUID();
        ShareView view = new ShareView(activity);
        HashMap<Integer, String> texts = new HashMap<Integer, String>();
        // Texts keyed by type code 2000 to 2004; the expected results show the tapped target took
        // 2001's text and the square post took 2004's.
        texts.put(2000, "plain text");
        texts.put(2001, "qq and wx text");
        texts.put(2002, "weibo text");
        texts.put(2003, "other text");
        texts.put(2004, "base text");
        view.setShareContentMap(page, "红包", texts, "http://127.0.0.1:18080/red.png", "message", "action", 3);
        tap(view, "腾讯QQ");

        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("红包", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The sent text is the target's own text, a space, then the page address.
        assertEquals("qq and wx text " + page, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The upload the backend kept for this page and target records the target's text without
        // the address.
        JsonObject upload = kept(server, "shareUploads", "Url", page, "ShareTo", "com.tencent.mobileqq");
        assertEquals("qq and wx text", upload.get("Content").getAsString());

        // The square post and its upload come after the target has been opened, so both are
        // awaited; the square upload is matched by the page address and the target "square".
        TestSupport.await(() -> kept(server, "squareShares", "Title", "红包", "Content", "base text") != null
                && page.equals(kept(server, "shareUploads", "Url", page, "ShareTo", "square").get("Url").getAsString()));
        JsonObject square = kept(server, "squareShares", "Title", "红包", "Content", "base text");
        // The square gets a short link, which has a /s/ path, and the app type android.
        assertTrue(square.get("ShareUrl").getAsString().contains("/s/"));
        assertEquals("android", square.get("AppType").getAsString());
    }

    @Test
    public void aRefusedUploadSharesTheShortLinkOfTheLongLink() throws Exception {
        BackendServer server = BackendServer.start();
        // Without scheme and host the backend refuses the upload, and the text sent then carries a
        // short link made for this long link.
        String page = "Wallet/WalletDetail?msgId=" + UUID.randomUUID(); // no absolute address: refused
        ShareView view = new ShareView(activity);
        view.setGetShortUrlContent((shortUrl, image, title, content, message, action, key) -> key + " " + shortUrl);
        view.setShareContent(page, "红包", "share text", null, "message", "action", 3);
        tap(view, "新浪微博");

        Intent sent = nextStarted();
        assertEquals("com.sina.weibo", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("2002 http://127.0.0.1:18080/s/"));
        // substring(5) drops the five characters of "2002 ", leaving the short link itself.
        HttpURLConnection link = (HttpURLConnection) new URL(text.substring(5)).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        // The short link points at /S with the long link Base64-encoded on one line, the same form
        // Base64Util produces.
        assertEquals("http://127.0.0.1:18080/S?link=" + Base64.encodeToString(page.getBytes(), Base64.NO_WRAP),
                link.getHeaderField("Location"));
        // The refused upload leaves no record for this target.
        assertEquals(null, kept(server, "shareUploads", "Url", page, "ShareTo", "com.sina.weibo"));
    }

    @Test
    public void aTapBeforeContentAsksForItAndSharesAtTheTappedTarget() {
        ShareView view = new ShareView(activity);
        // No content is set before the tap; the tap raises this event, whose handler sets content
        // and asks the panel to share it to the target already tapped.
        view.setShareContentEvent(() -> {
            view.setShareContent(PAGE + "9", "红包", "text asked for", null, null, null, 3);
            view.shareContentToOthers();
        });
        tap(view, "信息");
        Intent sent = nextStarted();
        assertEquals("com.android.mms", sent.getPackage());
        // This target's text is the plain text alone, with no page address appended.
        assertEquals("text asked for", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelAndTheLinkUnderThePanel() {
        ShareView view = new ShareView(activity);
        List<String> calls = new ArrayList<String>();
        view.setCancleButton(() -> calls.add("cancel button"));
        view.setShareContent(PAGE + "1", "红包", "text", null, null, null, new ShareView.shareResult() {
            public void success(String type) {
            }

            public void faild() {
            }

            public void cancle() {
                calls.add("result cancle");
            }
        }, 3);
        // The cancel button runs the listener from setCancleButton first, then the share result's
        // cancle.
        view.findViewById(R.id.shareview_cancel).performClick();
        assertEquals("[cancel button, result cancle]", calls.toString());

        // The link's text is the given title followed by " >>", and a click opens the given
        // address with ACTION_VIEW.
        view.skipToWebContent(activity, PAGE + "2", "红包说明");
        TextView link = (TextView) view.findViewById(R.id.share_text_link);
        assertEquals("红包说明 >>", link.getText().toString());
        link.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PAGE + "2", open.getDataString());
    }

    /**
     * Registers a package labelled "App " plus its last dotted segment, e.g. "org.sample.gallery"
     * becomes "App gallery", and gives each named activity an ACTION_SEND filter in the default
     * category.
     */
    private void install(String pkg, String... activities) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "App " + pkg.substring(pkg.lastIndexOf('.') + 1);
        pm.installPackage(info);
        for (String name : activities) {
            ComponentName component = new ComponentName(pkg, name);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Only activity names ending in SampleTextUI accept text; all others accept images.
            filter.addDataType(name.endsWith("SampleTextUI") ? "text/*" : "image/*");
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * The grid of targets is the last child of the panel's addview box.
     */
    private static GridView grid(ShareView view) {
        LinearLayout box = (LinearLayout) view.findViewById(R.id.shareview_addview);
        return (GridView) box.getChildAt(box.getChildCount() - 1);
    }

    /**
     * Builds each item through the adapter and clicks the first whose label equals name; a label
     * not found fails the test.
     */
    private static void tap(ShareView view, String name) {
        GridView grid = grid(view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.share_item_name)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no target " + name);
    }

    /**
     * The one-element array carries the intent out of the lambda; await keeps idling until an
     * activity start is recorded.
     */
    private Intent nextStarted() {
        Intent[] sent = new Intent[1];
        TestSupport.await(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return sent[0];
    }

    /**
     * Returns the first object in the named kept list whose two fields equal the given strings, or
     * null; the scan holds the list's lock, as additions may come from the server's threads.
     */
    private static JsonObject kept(BackendServer server, String list, String key1, String value1, String key2, String value2) {
        synchronized (server.kept(list)) {
            for (JsonObject o : server.kept(list)) {
                if (o.has(key1) && value1.equals(o.get(key1).getAsString()) && o.has(key2)
                        && value2.equals(o.get(key2).getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }
}

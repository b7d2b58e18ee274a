/*
 * Checks, under Robolectric, how the red-packet screen is launched and how it behaves. Intents
 * built by the component's IStartRedPaperHtml implementation are compared extra by extra, then
 * opened as RedpaperActivity instances whose WebView is inspected through its shadow. The tests
 * cover the page URL, title and source extras, the context header and the JavaScript bridges that
 * only pages under BASE receive, the load-failure view, the share panel, and where the back arrow
 * leads for each source. Every activity is built by open and its WebView is found by webView;
 * ContextDTO.login changes which account the following URLs carry.
 */
package com.jh.redpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.redpapercomponet.R;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.jh.paymentcomponentinterface.MainActivity;
import com.jh.redpaper.activity.RedpaperActivity;
import com.jh.redpaper.jsinterface.GotoLocalGoldMain;
import com.jh.redpaper.jsinterface.GotoLocalLoginPage;
import com.jh.redpaper.jsinterface.ShowRedpaper2Share;
import com.jh.redpaperinterface.constants.RedpaperConstants;
import com.jh.redpaperinterface.interfaces.IStartRedPaperHtml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RedpaperActivityTest {

    /**
     * Prefix of every expected page URL; pages that start with it are treated as the app's own in
     * the header and bridge checks.
     */
    private static final String BASE = "http://127.0.0.1:18080/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The implementation is looked up by component name and interface name instead of being
     * constructed, so the tests exercise whatever ImplerControl returns for that pair.
     */
    private final IStartRedPaperHtml start = (IStartRedPaperHtml) ImplerControl.getInstance()
            .getImpl(RedpaperConstants.REDPAPERCOMPONENTNAME, "IStartRedPaperHtml", null);

    @Test
    public void theIntentsOpenTheNoticeListAndGroupSalePages() {
        // isAnnon is left open because its value follows sign-in: before ContextDTO.login the
        // notice URL expects true, and after it the list URL expects false.
        String query = "userId=" + ContextDTO.getUserId() + "&appId=8f5c1b32-5c2e-4d7a-9b1e-2f6a3c4d5e01&isAnnon=";
        Intent notice = start.getStartRedPaperHtmlInstent(app, "rp-1001", "notice");
        assertEquals(RedpaperActivity.class.getName(), notice.getComponent().getClassName());
        // The notice source maps to the RemindWallet page with the message id appended as msgId; a
        // device id that was never set is expected as the literal text null, and the space in the
        // app name is URL-encoded as %20.
        assertEquals(BASE + "Wallet/RemindWallet?" + query + "true&deviceId=null&os=android&msgId=rp-1001"
                + "&curChangeOrg=00000000-0000-0000-0000-000000000000&appName=JH%20App", notice.getStringExtra("url"));
        // Name and source are joined with a bar so one assertion checks both extras; the
        // three-argument call, which takes no title, expects a default name.
        assertEquals("红包|notice", notice.getStringExtra("name") + "|" + notice.getStringExtra("from"));

        // Signs in as u-2001, so the intents below must carry that id instead of the earlier user
        // id.
        ContextDTO.login("u-2001");
        Intent list = start.getStartRedPaperHtmlInstent(app, "rp-1001", "web", "我的红包");
        // Only the prefix is compared, so the parameters after isAnnon are free to vary; the web
        // source with a title leads to WalletList.
        assertTrue(list.getStringExtra("url").startsWith(BASE + "Wallet/WalletList?userId=u-2001&appId=8f5c1b32-5c2e-4d7a-9b1e-2f6a3c4d5e01&isAnnon=false&"));
        assertEquals("我的红包|web", list.getStringExtra("name") + "|" + list.getStringExtra("from"));

        Intent group = start.getStartGroupSaleRedPaperInstent(app, "ad");
        // The group-sale page carries the session id and os, but no isAnnon or message id.
        assertEquals(BASE + "ShareRedEnvelope/ShareRedEnvelopesList?userId=u-2001&appId=8f5c1b32-5c2e-4d7a-9b1e-2f6a3c4d5e01"
                + "&sessionId=" + ContextDTO.getCurrentSessionId() + "&os=android", group.getStringExtra("url"));
        assertEquals("众销红包|ad", group.getStringExtra("name") + "|" + group.getStringExtra("from"));
    }

    @Test
    public void anOwnPageGetsTheContextHeaderAndBridgesAForeignOneNeither() {
        Intent notice = start.getStartRedPaperHtmlInstent(app, "rp-1001", "notice");
        // The notice intent points under BASE, so this page counts as the app's own.
        RedpaperActivity own = open(notice);
        ShadowWebView web = shadowOf(webView(own));
        assertEquals(notice.getStringExtra("url"), web.getLastLoadedUrl());
        // The first load must send exactly one extra header, ApplicationContext, which holds
        // ContextDTO's encoded form.
        assertEquals(Collections.singletonMap("ApplicationContext", ContextDTO.getEncodedString()), web.getLastAdditionalHttpHeaders());
        assertTrue(web.getJavascriptInterface("redpaper_gold") instanceof GotoLocalGoldMain);
        assertEquals("红包", ((TextView) own.findViewById(R.id.tv_title)).getText().toString());
        // Following a link to a host outside BASE must remove the share bridge registered under
        // redpaper.
        web.getWebViewClient().shouldOverrideUrlLoading(webView(own), "http://pages.example.test/");
        assertNull(web.getJavascriptInterface("redpaper"));
        // Returning to a BASE page registers the bridges again; the sign-in bridge shows this.
        web.getWebViewClient().shouldOverrideUrlLoading(webView(own), BASE + "Wallet/WalletList?");
        assertTrue(web.getJavascriptInterface("redpaper_login") instanceof GotoLocalLoginPage);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. A failed load must reveal the failure view, and
        // tapping that view must hide it and show the WebView again.
        web.getWebViewClient().onReceivedError(webView(own), -2, "no host", notice.getStringExtra("url"));
        assertEquals(View.VISIBLE, own.findViewById(R.id.redpaper_content_loading_faild).getVisibility());
        own.findViewById(R.id.redpaper_content_loading_faild).performClick();
        assertEquals(View.GONE, own.findViewById(R.id.redpaper_content_loading_faild).getVisibility());
        assertEquals(View.VISIBLE, webView(own).getVisibility());

        // A URL outside BASE is given directly, so from the first load on there must be no context
        // header and no share bridge.
        RedpaperActivity foreign = open(new Intent(app, RedpaperActivity.class).putExtra("url", "http://pages.example.test/Wallet/WalletList")
                .putExtra("from", "web"));
        assertTrue(shadowOf(webView(foreign)).getLastAdditionalHttpHeaders().isEmpty());
        assertNull(shadowOf(webView(foreign)).getJavascriptInterface("redpaper"));
    }

    @Test
    public void theBridgesShowTheSharePanelOpenTheMainScreenAndTheSignIn() {
        RedpaperActivity page = open(start.getStartRedPaperHtmlInstent(app, "rp-1001", "notice"));
        View panel = page.findViewById(R.id.redpaper_content_share_ll_addview);
        // The share bridge is fetched through the shadow and called as the page's JavaScript would
        // call it; its last argument is passed empty.
        ShowRedpaper2Share share = (ShowRedpaper2Share) shadowOf(webView(page)).getJavascriptInterface("redpaper");
        share.showShare(BASE + "Wallet/WalletDetail?msgId=rp-1001", "店长的红包", "新店开张", "");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the panel open, back must be consumed (onKeyDown returns true), close only the
        // panel and leave the activity running.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(page.isFinishing());
        share.showShare(BASE + "Wallet/WalletDetail?msgId=rp-1001", "店长的红包", "新店开张", "");
        // The cancel button's id comes from the common share view's R class, not from this
        // component's.
        panel.findViewById(com.jh.common.app.activity.R.id.shareview_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        ((GotoLocalGoldMain) shadowOf(webView(page)).getJavascriptInterface("redpaper_gold")).gotoGoldMain();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // sign-in launch.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ((GotoLocalLoginPage) shadowOf(webView(page)).getJavascriptInterface("redpaper_login")).gotoLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheNoticePageClosesItAndFromAppPagesGoesBackOrRelaunches() {
        RedpaperActivity notice = open(start.getStartRedPaperHtmlInstent(app, "rp-1001", "notice"));
        // iv_retu is the back arrow of the title bar; on the notice source it finishes the
        // activity at once.
        notice.findViewById(R.id.iv_retu).performClick();
        assertTrue(notice.isFinishing()); // and the ad list opens through app.properties' CCStartChatInterface
        assertEquals("com.jh.market.contact.activity.AdvertisiterListActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The web source with its url replaced by a RemindWallet page: when the WebView has
        // history, back must call goBack exactly once and keep the activity open.
        RedpaperActivity web = open(start.getStartRedPaperHtmlInstent(app, "rp-1001", "web").putExtra("url", BASE + "Wallet/RemindWallet?msgId=rp-1001"));
        shadowOf(webView(web)).setCanGoBack(true);
        web.findViewById(R.id.iv_retu).performClick();
        assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // The history is the same as above but the source is notice, so back must finish the
        // activity without going back in the WebView.
        RedpaperActivity noticeDetail = open(start.getStartRedPaperHtmlInstent(app, "rp-1001", "notice")
                .putExtra("url", BASE + "Wallet/WalletDetail?msgId=rp-1001"));
        shadowOf(webView(noticeDetail)).setCanGoBack(true);
        noticeDetail.findViewById(R.id.iv_retu).performClick();
        assertTrue(noticeDetail.isFinishing());
        assertEquals(0, shadowOf(webView(noticeDetail)).getGoBackInvocations());

        // A task record holding one activity makes the activity see itself as the last screen of
        // its task; this setting stays in place for the rest of this test.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        String detailUrl = BASE + "Wallet/WalletDetail?msgId=rp-1001";
        // With no from extra, back must finish the activity and start the same url again with from
        // set to web, and must start nothing else.
        RedpaperActivity detail = open(new Intent(app, RedpaperActivity.class).putExtra("url", detailUrl)); // no "from"
        detail.findViewById(R.id.iv_retu).performClick();
        assertTrue(detail.isFinishing());
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(detailUrl + "|web", again.getStringExtra("url") + "|" + again.getStringExtra("from"));
        assertNull(shadowOf(detail).getNextStartedActivity()); // and no relaunched main screen

        // The list from the web source has no history and is alone in its task, so back finishes
        // it and opens MainActivity.
        RedpaperActivity list = open(start.getStartRedPaperHtmlInstent(app, "rp-1001", "web", "我的红包"));
        list.findViewById(R.id.iv_retu).performClick();
        assertTrue(list.isFinishing()); // the last screen of its task relaunches the app
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private static RedpaperActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so the WebView has been
        // asked to load its first URL before any assertion runs.
        return Robolectric.buildActivity(RedpaperActivity.class, intent).setup().get();
    }

    private static WebView webView(RedpaperActivity activity) {
        // The WebView is found by id; the cast relies on redpaper_webview in the layout being a
        // WebView.
        return (WebView) activity.findViewById(R.id.redpaper_webview);
    }
}

/*
 * Tests FetchFromServer.getAppId against the local backend. With a network, the callback delivers
 * the app keys the backend serves. With no active network, there is no callback and no share-id
 * request reaches the backend. The backend is started before the Application, because the app's
 * start-up already asks for these ids.
 */
package com.jh.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jh.TestSupport;
import com.jh.common.dto.AppKey;
import com.jh.common.share.Control.ShareAppIdController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FetchFromServerTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(); // before the Application, whose start asks for the ids too
    }

    @Test
    public void theAppsShareIdsComeBackFromTheService() {
        BackendServer.start();
        List<AppKey> keys = new ArrayList<AppKey>();
        // keys::add collects each AppKey the callback delivers; await idles the main looper until
        // one arrives.
        FetchFromServer.getInstance().getAppId(RuntimeEnvironment.getApplication(), keys::add);
        TestSupport.await(() -> !keys.isEmpty());
        // The expected values are the ones the local backend serves for this app.
        assertEquals("wx7d3a91c2e5f04b68", keys.get(0).getWxAppId());
        assertEquals("9fe3a51b3b5877a351dea6cac54e62fe", keys.get(0).getRrSecretKey());
    }

    @Test
    public void withoutNetworkNothingIsAskedAndNoCallbackRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Letting the start-up request finish first means it can't land between the two counts and
        // isn't affected by cutting the network.
        TestSupport.await(() -> ShareAppIdController.getShareAppId(app, "wxAppId") != null); // start-up ask done
        // With no active network info the app sees no connection from here on in this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The share-id requests are counted now and again at the end, so an unchanged count shows
        // the call made none; the list is copied before filtering because the chat start-up can
        // still be adding to it.
        BackendServer server = BackendServer.start();
        // the chat start-up asks its own services meanwhile: count the share-id requests only
        long asked = new ArrayList<>(server.kept("requests")).stream().filter(r -> r.toString().contains("GetShareAppIds")).count();
        List<AppKey> keys = new ArrayList<AppKey>();
        FetchFromServer.getInstance().getAppId(app, keys::add);
        // The sleep leaves time for a background request or reply, and the await idles the main
        // looper so any posted callback would already have run.
        Thread.sleep(200);
        TestSupport.await(() -> true);
        assertFalse(keys.size() > 0);
        assertEquals(asked, new ArrayList<>(server.kept("requests")).stream().filter(r -> r.toString().contains("GetShareAppIds")).count());
    }
}

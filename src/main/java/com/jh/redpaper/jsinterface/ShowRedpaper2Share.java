package com.jh.redpaper.jsinterface;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jh.publicshareinterface.interfaces.IshareView;

import java.util.HashMap;

/**
 * The page's "redpaper" object: shows the share panel with what the page shares.
 */
public class ShowRedpaper2Share {

    /** The square share's source type for a share from a red-envelope page. */
    private static final int SOURCE = 0;

    private final View shareView;
    private final boolean hasShare;
    private final Activity activity;
    private final LinearLayout shareContainer;

    public ShowRedpaper2Share(View shareView, boolean hasShare, WebView webView, Activity activity,
            LinearLayout shareContainer) {
        this.shareView = shareView;
        this.hasShare = hasShare;
        this.activity = activity;
        this.shareContainer = shareContainer;
    }

    /**
     * Shows the panel to share the page's link, title, text and image (the same text for every
     * platform). Without the share component there is no panel to show.
     */
    @JavascriptInterface
    public void showShare(final String url, final String title, final String content, final String imageUrl) {
        // With hasShare false, shareView is never touched and the call does nothing.
        if (!hasShare) {
            return;
        }
        // Script calls arrive off the main thread, and the panel's views may only change on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IshareView panel = (IshareView) shareView;
                // Clears what an earlier call set before the new content goes in.
                panel.clearTags();
                HashMap<Integer, String> texts = new HashMap<Integer, String>();
                // Keys 2000 to 2004, five in all, each given the same text.
                for (int key = 2000; key <= 2004; key++) {
                    texts.put(key, content);
                }
                panel.setShareContentMap(url, title, texts, imageUrl, content, title, SOURCE);
                // The panel and its container must both be shown for the panel to appear.
                shareView.setVisibility(View.VISIBLE);
                shareContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}

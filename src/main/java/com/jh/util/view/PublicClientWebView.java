package com.jh.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view for service pages: their scripts run (they call the app's page bridges).
 */
public class PublicClientWebView extends WebView {

    public PublicClientWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without JavaScript, the pages' calls into the app's bridges would never run.
        getSettings().setJavaScriptEnabled(true);
    }
}

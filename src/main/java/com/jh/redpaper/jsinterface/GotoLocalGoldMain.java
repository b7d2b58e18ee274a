package com.jh.redpaper.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The page's "redpaper_gold" object: opens the app's own main screen (its launcher activity).
 */
public class GotoLocalGoldMain {

    private final Activity activity;

    public GotoLocalGoldMain(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from page script on the WebView's background thread, not the main thread.
     */
    @JavascriptInterface
    public void gotoGoldMain() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // With CLEAR_TOP, when the main screen is already in the task, the screens above it close
        // rather than a second copy stacking up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}

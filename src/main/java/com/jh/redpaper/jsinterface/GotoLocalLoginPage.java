/*
 * Gives a web page a JavaScript method that opens the sign-in screen through
 * LoginActivity.startLogin, using the activity it was built with.
 */
package com.jh.redpaper.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.jh.common.login.LoginActivity;

/**
 * The page's "redpaper_login" object: opens the sign-in screen.
 */
public class GotoLocalLoginPage {

    private final Activity activity;

    public GotoLocalLoginPage(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without this annotation, the page cannot call the method on newer Android releases.
     */
    @JavascriptInterface
    public void gotoLogin() {
        LoginActivity.startLogin(activity);
    }
}

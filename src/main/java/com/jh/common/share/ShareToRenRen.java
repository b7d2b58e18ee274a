package com.jh.common.share;

import android.content.Context;

/**
 * Shares to renren through its app's share screen. No SDK is used, so the client ids, the message
 * and the app name are not needed.
 */
public class ShareToRenRen {

    private static ShareToRenRen instance;
    private Context context;

    public static ShareToRenRen getInstance(Context context) {
        if (instance == null) {
            instance = new ShareToRenRen();
        }
        // Unlike the other share classes, every call replaces the context, so the latest caller's
        // context is the one used.
        instance.context = context;
        return instance;
    }

    /**
     * Does nothing; callers may still call it.
     */
    public void initRennClient(String appId, String apiKey, String secretKey) {
        // Nothing to set up without the SDK.
    }

    public void doShareEdit(String message, String title, String content, String appName,
            String imageUrl, String url) {
        // message and appName are not passed on.
        ShareUtil.share(context, "com.renren.mobile.android", null, title, content, url, imageUrl);
    }
}

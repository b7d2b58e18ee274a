package com.jh.common.share;

import android.content.Context;

/**
 * Shares to Sina Weibo through its share screen (no SDK, so the app key is not needed).
 */
public class ShareToSinaWB {

    private static ShareToSinaWB instance;
    private Context context;

    /**
     * sinaAppKey is unused. Only the first call's context is kept; later callers must use
     * setContext.
     */
    public static ShareToSinaWB getInstance(Context context, String sinaAppKey) {
        if (instance == null) {
            instance = new ShareToSinaWB();
            instance.context = context;
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void doShareToSinaWB(String url, String title, String content, String imageUrl) {
        // No activity is named, so the system chooses among Weibo's share screens.
        ShareUtil.share(context, "com.sina.weibo", null, title, content, url, imageUrl);
    }
}

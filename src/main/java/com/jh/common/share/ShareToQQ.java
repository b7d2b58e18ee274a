package com.jh.common.share;

import android.content.Context;

/**
 * Shares to QQ through its share screen (no SDK, so the app id and app name are not needed).
 */
public class ShareToQQ {

    private static ShareToQQ instance;
    private Context context;

    /**
     * qqAppId is unused. The context is kept only from the first call; later callers must pass
     * theirs through setContext.
     */
    public static ShareToQQ getInstance(Context context, String qqAppId) {
        if (instance == null) {
            instance = new ShareToQQ();
            instance.context = context;
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void doShareToQQ(String title, String content, String imageUrl, String url, String appName) {
        // appName is not passed on.
        ShareUtil.share(context, "com.tencent.mobileqq", null, title, content, url, imageUrl);
    }
}

package com.jh.common.share;

import android.content.Context;

/**
 * Shares to YiXin through the share screen named by className (friends or moments). The app id
 * only chose the listed screens; no SDK is used.
 */
public class ShareToYX {

    private static ShareToYX instance;
    private Context context;

    /**
     * yxAppId is unused. Only the first call's context is kept; later callers must use setContext.
     */
    public static ShareToYX getInstance(Context context, String yxAppId) {
        if (instance == null) {
            instance = new ShareToYX();
            instance.context = context;
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void doShareToYX(String className, String url, String title, String content, String imageUrl) {
        // An empty or null className lets the system choose among YiXin's share screens.
        ShareUtil.share(context, "im.yixin", className, title, content, url, imageUrl);
    }
}

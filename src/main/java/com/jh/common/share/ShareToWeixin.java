package com.jh.common.share;

import android.content.Context;

/**
 * Shares to WeChat through its share screens: the friend screen (ShareImgUI) or the moments
 * screen (ShareToTimeLineUI). The app id only chose the listed screens; no SDK is used.
 */
public class ShareToWeixin {

    private static ShareToWeixin instance;
    private Context context;

    /**
     * wxAppId is unused. Only the first call's context is kept; later callers must use setContext.
     */
    public static ShareToWeixin getInstance(Context context, String wxAppId) {
        if (instance == null) {
            instance = new ShareToWeixin();
            instance.context = context;
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * className picks the friend or moments screen. An empty or null one leaves the choice to the
     * system among WeChat's screens.
     */
    public void doShareToWeiXin(String className, String url, String title, String content, String imageUrl) {
        ShareUtil.share(context, "com.tencent.mm", className, title, content, url, imageUrl);
    }
}

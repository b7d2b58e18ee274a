package com.jh.common.share;

import android.content.Context;

/**
 * Shares text to Tencent Weibo through its share screen.
 */
public class ShareToTencentWB {

    public static void doShareToTencentWB(String title, String content, Context context) {
        // No activity is named, so the system chooses among the package's share screens.
        ShareUtil.share(context, "com.tencent.WBlog", null, title, content, null, null);
    }
}

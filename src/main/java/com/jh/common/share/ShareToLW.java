package com.jh.common.share;

import android.content.Context;

/**
 * Shares text to Laiwang through its share screen.
 */
public class ShareToLW {

    public static void doShareToLW(String title, String content, Context context) {
        // No activity is named, so the system chooses among the package's share screens.
        ShareUtil.share(context, "com.alibaba.android.babylon", null, title, content, null, null);
    }
}

package com.jh.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;

/**
 * Opens a target app's share screen with an ACTION_SEND intent. No platform SDK is used: every
 * platform gets its app's own share screen.
 */
public class ShareUtil {

    /**
     * Shares text to the app of the package (the caller names it className): the title as subject,
     * the text as body.
     */
    public static void initShareIntent(Context context, String className, String title, String text) {
        // className is used as the package name; no activity is named.
        share(context, className, null, title, text, null, null);
    }

    /**
     * Starts the share screen of the package, or of its activity className when one is given. The
     * URL is added to the text unless the text holds it already. The image's http address is not
     * attached: a receiving app can open only a content stream.
     */
    static void share(Context context, String packageName, String className, String title,
            String text, String url, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // With only a package, the system may offer each of its share screens. With an activity,
        // that exact screen opens, and it must exist and take ACTION_SEND.
        if (TextUtils.isEmpty(className)) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, className);
        }
        String body = text == null ? "" : text;
        if (!TextUtils.isEmpty(url) && !body.contains(url)) {
            body = body.length() == 0 ? url : body + " " + url;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes startActivity
        // throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The target app is not installed (renren is listed from its ids, not from the device).
            BaseToastV.getInstance(context).showToastLong("分享失败");
        }
    }
}

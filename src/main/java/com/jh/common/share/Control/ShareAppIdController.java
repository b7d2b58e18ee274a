package com.jh.common.share.Control;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.dto.AppKey;

/**
 * The app's ids on the share platforms, kept on the device as the share-app-id service last gave
 * them (FetchFromServer.getAppId, asked at start).
 */
public class ShareAppIdController {

    /**
     * The ids live in this preferences file alone, so renaming it makes every id kept so far
     * unreadable.
     */
    private static final String PREFERENCES = "share_app_ids";

    /** The id kept under the key (an AppKey field name), or null when none is known. */
    public static String getShareAppId(Context context, String key) {
        // Keys are the names written by saveShareAppIds; any other key reads null.
        return preferences(context).getString(key, null);
    }

    /** Keeps the ids of the service's answer; without an answer (null) the ids kept before stay. */
    public static void saveShareAppIds(Context context, AppKey appKey) {
        if (appKey == null) {
            return;
        }
        // A null field is written as null, which removes the key, so it reads back as none.
        preferences(context).edit()
                .putString("wxAppId", appKey.getWxAppId())
                .putString("qqAppId", appKey.getQqAppId())
                .putString("sinaWBAppId", appKey.getSinaWBAppId())
                .putString("yxAppId", appKey.getYxAppId())
                .putString("rrAppId", appKey.getRrAppId())
                .putString("rrApiKey", appKey.getRrApiKey())
                .putString("rrSecretKey", appKey.getRrSecretKey())
                .apply();
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

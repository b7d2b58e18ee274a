/*
 * Writes messages to the platform log: println at info level under one fixed tag, the instance
 * methods under the caller's tag.
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "JH";

    public static LogUtil newInstance(Context context) {
        return new LogUtil();
    }

    public static void println(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

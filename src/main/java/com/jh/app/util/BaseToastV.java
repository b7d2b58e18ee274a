/*
 * Shows short or long toasts from any thread by posting each one to a handler on the main looper;
 * each getInstance call builds a new instance.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: each one is posted to the main looper.
 */
public class BaseToastV {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BaseToastV(Context context) {
        // Only the application context is kept, so a screen passed in is not held by toasts still
        // waiting in the queue.
        this.context = context.getApplicationContext();
    }

    public static BaseToastV getInstance(Context context) {
        return new BaseToastV(context);
    }

    public void showToastShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void showToastLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private void show(String message, int duration) {
        handler.post(() -> Toast.makeText(context, message, duration).show());
    }
}

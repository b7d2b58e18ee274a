/*
 * Reads the screen width in pixels from the context's display metrics and returns it in a small
 * Screen holder.
 */
package com.jh.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CellphonePropertiesUtils {

    public static class Screen {
        public int widthPixels;
    }

    public static Screen getScreenPix(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Screen screen = new Screen();
        screen.widthPixels = metrics.widthPixels;
        return screen;
    }
}

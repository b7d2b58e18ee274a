/*
 * Reads string settings of the statistics collection from the "collect_config" preferences. These
 * are opened through AppSystem's context, so AppSystem.setContext must have run first.
 */
package com.jh.common.collect;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

/**
 * The settings of the statistics collection, kept on the device.
 */
public class CollectConfig {

    private static final CollectConfig INSTANCE = new CollectConfig();

    public static CollectConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        // Gives defValue for a missing key.
        return AppSystem.getInstance().getContext()
                .getSharedPreferences("collect_config", Context.MODE_PRIVATE).getString(key, defValue);
    }
}

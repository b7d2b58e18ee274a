package com.jh.common.collect;

import android.content.Context;

/**
 * Uploads the collected statistics.
 */
public class CollectService {

    /**
     * Uploads what was collected of the type. No screen of this app records statistics, so nothing
     * is ever collected and there is nothing to send.
     */
    public static void startCollectService(Context context, DBCollectOperation.UploadInfoType type) {
    }
}

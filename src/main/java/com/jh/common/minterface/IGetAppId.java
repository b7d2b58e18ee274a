package com.jh.common.minterface;

import com.jh.common.dto.AppKey;

/**
 * Receives the share app ids on the main thread; the key is null when the request failed.
 */
public interface IGetAppId {

    /**
     * Check for null before reading the ids.
     */
    void getAppId(AppKey appKey);
}

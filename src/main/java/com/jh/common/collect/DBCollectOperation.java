package com.jh.common.collect;

/**
 * The collected statistics.
 */
public class DBCollectOperation {

    /** Which collected statistics to upload. */
    public enum UploadInfoType {
        /**
         * The only type, covering everything collected.
         */
        all
    }
}

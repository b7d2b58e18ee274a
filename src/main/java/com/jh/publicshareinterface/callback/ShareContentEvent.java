package com.jh.publicshareinterface.callback;

/**
 * Asked by the share panel when a target is tapped before any content was set: the listener sets
 * the content and then calls IshareView.shareContentToOthers().
 */
public interface ShareContentEvent {

    /**
     * Must end by calling IshareView.shareContentToOthers(), or nothing is shared.
     */
    void getShareContent();
}

package com.jh.publicshareinterface.callback;

/**
 * Told when the share panel's cancel button is tapped.
 */
public interface cancleButton {

    /**
     * Called on each tap of the cancel button.
     */
    void click();
}

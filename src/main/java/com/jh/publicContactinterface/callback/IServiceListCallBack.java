package com.jh.publicContactinterface.callback;

/**
 * Told how opening the customer-service list ended.
 */
public interface IServiceListCallBack {

    /** 1: no network, 2: the list could not be had, 3: done. */
    void finish(int status);
}

package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * A unit of background work. ConcurrenceExcutor calls prepareTask on the queuing thread, doTask on a
 * pool thread, then success() or fail(JHException) on the main looper.
 */
public abstract class BaseTask {

    public BaseTask() {
    }

    public void prepareTask(Void... params) {
    }

    /**
     * Runs on a pool thread; a thrown JHException leads to fail instead of success.
     */
    public abstract void doTask() throws JHException;

    public void success() {
    }

    public void fail(String errorMessage) {
    }

    /**
     * A null exception reaches fail(String) as a null message.
     */
    public void fail(JHException e) {
        fail(e == null ? null : e.getMessage());
    }
}

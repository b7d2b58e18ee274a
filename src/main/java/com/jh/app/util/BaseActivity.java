package com.jh.app.util;

import android.app.Activity;

/**
 * The app's base screen: runs its tasks on the shared executor.
 */
public class BaseActivity extends Activity {

    /**
     * Queues the task on the shared pool; its prepareTask runs on this thread before that.
     */
    public void excuteTask(BaseTask task) {
        ConcurrenceExcutor.getInstance().appendTask(task);
    }
}

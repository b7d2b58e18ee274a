package com.jh.app.util;

import com.jh.common.dialog.ProgressDialog;

/**
 * A task bound to a screen: shows a progress dialog with its message while it runs (none when the
 * message is null).
 */
public abstract class BaseActivityTask extends BaseTask {

    private final BaseActivity activity;
    private final String loadingMessage;
    private ProgressDialog dialog;

    public BaseActivityTask(BaseActivity activity, String loadingMessage) {
        this.activity = activity;
        this.loadingMessage = loadingMessage;
    }

    @Override
    public void prepareTask(Void... params) {
        // No dialog when the message is null or the screen is already finishing.
        if (loadingMessage != null && activity != null && !activity.isFinishing()) {
            // prepareTask runs on the queuing thread, so the dialog is built and shown on the UI
            // thread.
            activity.runOnUiThread(() -> {
                dialog = new ProgressDialog(activity, loadingMessage);
                dialog.show();
            });
        }
    }

    @Override
    public void success() {
        hideLoading();
    }

    @Override
    public void fail(String errorMessage) {
        hideLoading();
    }

    /**
     * success and fail run on the main looper; a dialog whose posted creation has not run yet is
     * still null and left alone.
     */
    private void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

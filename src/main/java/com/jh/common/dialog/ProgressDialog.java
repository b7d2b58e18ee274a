/*
 * Builds a dialog from a spinner and a text laid side by side in a horizontal LinearLayout; the
 * text can be changed while the dialog shows.
 */
package com.jh.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinner and a message.
 */
public class ProgressDialog extends Dialog {

    private final TextView messageView;

    public ProgressDialog(Context context) {
        this(context, false);
    }

    public ProgressDialog(Context context, boolean cancelable) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // These are raw pixels, not dp, on every side.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(cancelable);
    }

    public ProgressDialog(Context context, String message) {
        this(context, false);
        // The text is set after the two-argument constructor has built the layout.
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}

/*
 * Wraps the cc_alert_view layout in a Dialog with the process_dialog style. Its title, body,
 * confirm text and confirm callback are all set after construction.
 */
package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.contact.R;

/**
 * A confirm dialog: title, text, cancel and confirm. Either button closes it; confirm first tells
 * its listener.
 */
public class AlertView extends Dialog {
	private final TextView title;
	private final TextView content;
	private final Button ok;
	/**
	 * Null until set; a confirm click with no listener only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener confirmListener;

	public AlertView(Context context) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.cc_alert_view);
		title = (TextView) findViewById(R.id.tv_alert_title);
		content = (TextView) findViewById(R.id.tv_alert_content);
		ok = (Button) findViewById(R.id.btn_alert_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, and the listener receives
				// BUTTON_POSITIVE as its which argument.
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(AlertView.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		findViewById(R.id.btn_alert_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Sends resource titles to the layout's own title view rather than to the window title that
	 * Dialog.setTitle would use.
	 */
	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setOkText(String text) {
		ok.setText(text);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}
}

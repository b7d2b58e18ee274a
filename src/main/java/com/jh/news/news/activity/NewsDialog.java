/*
 * A dialog with no title bar that shows a message and two buttons whose click listeners the caller
 * sets; a click never closes the dialog by itself.
 */
package com.jh.news.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

/**
 * A question with two buttons: the left one confirms, the right one declines. The listeners
 * dismiss the dialog themselves.
 */
public class NewsDialog extends Dialog {

	private final Button leftButton;
	private final Button rightButton;

	public NewsDialog(Context context, String message, boolean cancelable) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_dialog);
		((TextView) findViewById(R.id.news_dialog_message)).setText(message);
		leftButton = (Button) findViewById(R.id.news_dialog_left);
		rightButton = (Button) findViewById(R.id.news_dialog_right);
		// With cancelable false, the back key does not close the dialog.
		setCancelable(cancelable);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
}

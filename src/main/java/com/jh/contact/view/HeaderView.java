package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture at the start of a list header row.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This only calls setImageResource.
	 */
	public void setImageResId(int resId) {
		setImageResource(resId);
	}
}

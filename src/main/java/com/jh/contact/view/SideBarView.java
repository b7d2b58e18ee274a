/*
 * Draws an index column of A–Z plus '#', optionally headed by a "top" entry, with each entry in an
 * equal vertical slot. Touch height is mapped to a slot. The chosen index is kept in choose, which
 * drives both the highlight when drawing and the skipping of repeat reports while dragging.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jh.contact.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The A–Z index at the side of a contact list: touching or sliding over an entry reports it and
 * shows it in the overlay TextView until the finger lifts.
 */
public class SideBarView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final List<String> letters = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	/**
	 * -1 means no entry is being touched.
	 */
	private int choose = -1;

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		letters.add("#");
	}

	/** Puts the "top" entry (R.string.str_top_contact) above the letters. */
	public void addTopIcon() {
		letters.add(0, getResources().getString(R.string.str_top_contact));
		invalidate();
	}

	public void setTextView(TextView textView) {
		mTextDialog = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = getHeight() / (float) letters.size();
		// The text is 80% of the slot height but at most 14 sp, so a short view shrinks the
		// letters.
		paint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.rgb(0x55, 0x55, 0x55));
			paint.setFakeBoldText(i == choose);
			String s = letters.get(i);
			float x = (getWidth() - paint.measureText(s)) / 2;
			// The baseline sits a third of the text size below the slot's centre, which roughly
			// centres the glyph vertically.
			float y = slot * i + slot / 2 + paint.getTextSize() / 3;
			canvas.drawText(s, x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Gives the slot under the finger. For example, 27 entries in a 540 px view make 20 px
		// slots, so y = 105 maps to index 5 ('F'). Points below the view give out-of-range
		// indexes, which are ignored. Points slightly above the top truncate to 0.
		int index = (int) (event.getY() / getHeight() * letters.size());
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.argb(0x30, 0, 0, 0));
			// The listener and overlay fire only when the slot changes, so sliding within one
			// letter reports it once.
			if (index != choose && index >= 0 && index < letters.size()) {
				String s = letters.get(index);
				if (listener != null) {
					listener.onTouchingLetterChanged(s);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(s);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
			}
			break;
		}
		invalidate();
		// Returns true to keep receiving the rest of the gesture.
		return true;
	}
}

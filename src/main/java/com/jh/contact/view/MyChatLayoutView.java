package com.jh.contact.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The chat screen's root: a touch outside the input bar (on the messages) closes its emoji panel
 * and the keyboard.
 */
public class MyChatLayoutView extends RelativeLayout {
	private FaceRelativeView faceRelativeView;

	public MyChatLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFaceRelativeView(FaceRelativeView faceRelativeView) {
		this.faceRelativeView = faceRelativeView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so each gesture hides at most once. The hit rect is in this
		// layout's coordinates, like ev here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && faceRelativeView != null) {
			Rect bar = new Rect();
			faceRelativeView.getHitRect(bar);
			if (!bar.contains((int) ev.getX(), (int) ev.getY())) {
				faceRelativeView.hideFaceAndKeyboard();
			}
		}
		// Always returns false, so touches still reach the messages and this layout never takes
		// them.
		return false;
	}
}

/*
 * Stacks a hidden header, the wrapped AdapterView and a footer in a vertical column, and turns a
 * downward drag that starts with the list at its top into a pull-to-refresh gesture.
 * onInterceptTouchEvent takes the gesture from the list. onTouchEvent then moves the header by
 * changing its top margin. Releasing with the header fully shown sets refreshing and calls the
 * listener, and touches are ignored until onHeaderRefreshComplete hides the header again.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.utils.DateUtils;
import com.jh.contact.R;
import com.jh.util.DensityUtil;

import java.util.Date;

/**
 * Wraps a list: pulling it down past the header's height while it shows its first row and letting
 * go starts a header refresh, which lasts until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private final View header;
	private final View footer;
	private final TextView hint;
	private final TextView time;
	private final int headerHeight;
	private final int touchSlop;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean noAddMore;
	private boolean footVisible = true;
	/**
	 * Stays true from the release that starts a refresh until onHeaderRefreshComplete, and blocks
	 * both intercepting and dragging.
	 */
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = DensityUtil.dip2px(context, 60);
		header = LayoutInflater.from(context).inflate(R.layout.cc_refresh_header, this, false);
		hint = (TextView) header.findViewById(R.id.tv_refresh_hint);
		time = (TextView) header.findViewById(R.id.tv_refresh_time);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the header's height puts the whole header just above the
		// view's top edge.
		params.topMargin = -headerHeight;
		// Added in the constructor, before the inflater adds the layout file's children, so the
		// header is always the first child.
		addView(header, params);
		footer = LayoutInflater.from(context).inflate(R.layout.cc_refresh_footer, this, false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
				// Height 0 with weight 1 makes the list fill the space the header and footer
				// leave. The footer is added after it, so it sits below.
				adapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		addView(footer);
		updateFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
		updateFooter();
	}

	public void setFootViewVisible(boolean visible) {
		footVisible = visible;
		updateFooter();
	}

	private void updateFooter() {
		// The footer shows only when visible is set and noAddMore is not.
		footer.setVisibility(footVisible && !noAddMore ? View.VISIBLE : View.GONE);
	}

	public void onHeaderRefreshComplete(Date lastUpdated) {
		refreshing = false;
		setHeaderMargin(-headerHeight);
		hint.setText(R.string.cc_pull_refresh);
		if (lastUpdated != null) {
			time.setText(getContext().getString(R.string.cc_updated_at,
					DateUtils.getDateToString("HH:mm", lastUpdated)));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes the gesture only for a downward move beyond the touch slop, measured from the
			// ACTION_DOWN above, while the list shows its top, no refresh runs and a listener is
			// set.
			return !refreshing && headerRefreshListener != null && e.getY() - downY > touchSlop && atTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger's distance, capped at headerHeight. With
			// headerHeight 120 px, a 200 px drag gives -120 + 100 = -20 (pull hint), 300 px gives
			// 30 (release hint), and 600 px gives 180, capped to 120.
			int margin = Math.min(-headerHeight + (int) ((e.getY() - downY) / 2), headerHeight);
			setHeaderMargin(margin);
			hint.setText(margin >= 0 ? R.string.cc_release_refresh : R.string.cc_pull_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A margin of 0 or more means the header was fully shown at release. Otherwise the
			// header snaps back out of sight and no refresh starts.
			if (((LayoutParams) header.getLayoutParams()).topMargin >= 0 && headerRefreshListener != null) {
				refreshing = true;
				setHeaderMargin(0);
				hint.setText(R.string.cc_refreshing);
				headerRefreshListener.onHeaderRefresh(this);
			} else {
				setHeaderMargin(-headerHeight);
			}
			break;
		}
		return true;
	}

	private boolean atTop() {
		// A missing or empty list counts as being at its top.
		if (adapterView == null || adapterView.getCount() == 0) {
			return true;
		}
		View first = adapterView.getChildAt(0);
		// The first row must be position 0 with its top not above the list's top padding. A null
		// first child also counts as the top.
		return adapterView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= adapterView.getPaddingTop());
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = margin;
		header.setLayoutParams(params);
	}
}

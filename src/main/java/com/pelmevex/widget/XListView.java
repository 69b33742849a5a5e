/*
 * Every gesture runs through dispatchTouchEvent, which resizes the header's content view, counts
 * how far the end of the list is pushed up, and on release either starts a refresh or a load.
 * Three flags share the state: refreshing and loadingMore stay set until the owner calls
 * stopRefresh or stopLoadMore, and while they are set no new refresh or load can start. pulling
 * marks a gesture the header has taken over, so the rows get one cancel and no release.
 */
package com.pelmevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevex.hulu.R;

/**
 * A ListView whose first row is a header: pulled down past its full height it refreshes
 * (IXListViewListener.onRefresh). Its footer loads more (onLoadMore) when tapped, or when the end
 * of the list is pulled up, while loading more is enabled.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How much of a finger's move the header follows. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private final View headerContent, footerContent;
	private final TextView headerHint, headerTime, footerHint;
	private final ProgressBar headerProgress, footerProgress;
	/**
	 * The pull a header or footer needs before it triggers: 60 dp in pixels, so 120 px at a
	 * density of 2.
	 */
	private final int readyHeight;
	private boolean pullLoadEnable, refreshing, loadingMore, pulling;
	/**
	 * lastY is the raw Y of the previous event, so each move gives the distance of one step.
	 * pulledUp totals the upward travel while the list shows its last row.
	 */
	private float lastY, pulledUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		readyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts fully collapsed; only its content view changes height.
		setHeaderHeight(0);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// The footer stays hidden, and startLoadMore does nothing, until loading more is enabled.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * The owner calls this when the refresh is done. Until then a pull doesn't move the header and
	 * no new refresh starts.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * Until this is called, startLoadMore returns at once, so taps and pulls don't load again.
	 */
	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * Watches every touch before the rows get it, so that a pull also starts on a row or on the
	 * footer; while the header follows the finger, the rows get a cancel instead.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger while the list is at its top and no refresh runs, on a
			// downward move, or on any move while the header is open, so pushing back up shrinks
			// it.
			if (getFirstVisiblePosition() == 0 && !refreshing
					&& (deltaY > 0 || headerContent.getLayoutParams().height > 0)) {
				if (!pulling) {
					pulling = true;
					// Sent once per gesture, on its first pulling move, so a row that took the
					// press doesn't also act on it.
					cancel(ev);
				}
				// The header grows by the move divided by the ratio: 18 px down adds 10 px. Upward
				// moves shrink it, and setHeaderHeight stops it at 0.
				setHeaderHeight(headerContent.getLayoutParams().height + (int) (deltaY / PULL_RATIO));
				headerHint.setText(headerContent.getLayoutParams().height >= readyHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Consumed here, so the list doesn't scroll under the growing header.
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative on an upward move, so the total grows.
				pulledUp -= deltaY;
				if (pullLoadEnable && !loadingMore) {
					// With readyHeight 120 px, the hint turns to ready after 216 px of upward
					// travel.
					footerHint.setText(pulledUp / PULL_RATIO >= readyHeight
							? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released at or past readyHeight: the header snaps to exactly that height to show the
			// progress, and stays there until stopRefresh.
			if (!refreshing && headerContent.getLayoutParams().height >= readyHeight) {
				refreshing = true;
				setHeaderHeight(readyHeight);
				headerProgress.setVisibility(VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				// A short pull springs back; during a refresh the header keeps its height.
				setHeaderHeight(0);
			}
			if (pulledUp / PULL_RATIO >= readyHeight) {
				// startLoadMore itself refuses when loading more is disabled or already running.
				startLoadMore();
			}
			pulledUp = 0;
			if (pulling) {
				pulling = false;
				// The rows had a cancel when the pull began, so they must not get this release.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Tells the rows that the touch they began is no longer theirs. */
	private void cancel(MotionEvent ev) {
		// A copy is changed, so the caller's event keeps its action; recycle returns the copy to
		// the pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Goes to the superclass so that this class's own handling doesn't see the cancel.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Negative heights from upward moves are clamped to 0.
		params.height = Math.max(height, 0);
		headerContent.setLayoutParams(params);
	}
}

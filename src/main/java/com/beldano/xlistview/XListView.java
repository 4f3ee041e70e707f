/*
 * The header's height is the pull state. While the list is at its top, onTouchEvent grows the
 * header content by each move's vertical distance. On release it either starts a refresh, if the
 * header is taller than its layout height, or collapses it. Upward pulls at the last row add up in
 * mPullUp and start a load once they pass that same height. mRefreshing and mLoading block repeat
 * requests until the owner calls stopRefresh or stopLoadMore.
 */
package com.beldano.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.slidingmenu.R;

/**
 * A ListView whose header, pulled down past its full height, asks the listener to refresh, and
 * whose footer, tapped or pulled up at the end of the list, asks it to load more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private int mHeaderHeight; // the pull that triggers a refresh, taken from the header layout
	/**
	 * -1 means no gesture is being tracked; up and cancel events set it back to -1.
	 */
	private float mLastY = -1;
	/**
	 * Total upward distance dragged while the last row shows in the current gesture; it is
	 * compared with mHeaderHeight to decide a load.
	 */
	private float mPullUp;
	private boolean mRefreshing, mLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// Read before the header is collapsed: the layout's fixed height becomes the refresh
		// threshold, and setHeaderHeight(0) then hides the header until it is pulled.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden, and startLoadMore refuses while it is hidden, so neither taps
		// nor pulls load more until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * The owner calls this when its refresh is done. It clears the flag that made onTouchEvent
	 * ignore header pulls and collapses the header.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * The owner calls this when a load is done. It re-enables startLoadMore and brings back the
	 * hint that the loading state had hidden.
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// A drag upward past the collapsed header would give a negative height; it is clamped to
		// 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// The pull count is cleared even when the load is refused, so the next gesture counts from
		// zero.
		mPullUp = 0;
		if (mLoading || mFooterContent.getVisibility() != View.VISIBLE) {
			return;
		}
		mLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event may have gone to a row, so the first move can start the pull as well.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a move from raw y 300 to raw y 340 gives dy 40, a downward pull.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// While the header is open (height above 0), upward moves shrink it as well. Returning
			// true consumes the move, so ListView does not scroll during the pull.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || getHeaderHeight() > 0)) {
				// The header grows by the pull; the list does not scroll meanwhile.
				setHeaderHeight(getHeaderHeight() + (int) dy);
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			// Only upward moves with the last row showing count. dy is negative, so subtracting it
			// adds its size. Example: moves of -30 and then -40 give mPullUp 70.
			if (!mLoading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				mPullUp -= dy;
				mFooterHint.setText(mPullUp > mHeaderHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A released header above the threshold refreshes and is held at exactly
			// mHeaderHeight; a shorter one collapses. Header handling comes first, so a gesture
			// that opened the header never also loads more.
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp > mHeaderHeight) {
				startLoadMore();
			} else if (!mLoading) {
				mPullUp = 0;
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			break;
		}
		// Moves not consumed above still reach ListView, so ordinary scrolling and row taps keep
		// working.
		return super.onTouchEvent(ev);
	}
}

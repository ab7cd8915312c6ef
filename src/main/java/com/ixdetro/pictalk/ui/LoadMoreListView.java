/*
 * All scroll callbacks lead to checkLoadMore. When it fires, it raises isLoadingMore, shows the
 * footer and calls the listener once. Later callbacks are ignored until the caller runs
 * onLoadMoreComplete. The footer row is added once in the constructor, before any adapter can be
 * set, and stays in the list; only its inner view is shown or hidden.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdetro.pictalk.R;

/**
 * ListView that asks its listener for the next page when the user scrolls the last data row into
 * view. A footer with a progress bar is shown while that load runs; onLoadMoreComplete hides it
 * and allows the next request. A tag of "false" means the last page was reached, so nothing more
 * is requested.
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;

	/** load_more_foot; hidden except while a load runs */
	private View footView;

	private boolean isLoadingMore = false;

	/**
	 * The last state reported to onScrollStateChanged. While it is idle, checkLoadMore does
	 * nothing, so layout passes alone never start a load.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer sits in a wrapper, so that when it is GONE the footer row takes no height.
		LinearLayout footer = new LinearLayout(context);
		// The footer is inflated with the wrapper as its parent but not attached, so it gets
		// LinearLayout params and is added explicitly on the next line.
		footView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, footer, false);
		footer.addView(footView);
		footView.setVisibility(View.GONE);
		// The footer is added with no data and as not selectable, so tapping it does nothing as an
		// item.
		addFooterView(footer, null, false);
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				// A drag on a list too short to scroll still counts as reaching the end.
				checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Fires only while the user scrolls or flings (not on layout alone), when the last data row is
	 * visible, no load is running and the tag is not "false".
	 */
	private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The tag must be exactly the String "false" to stop loading; any other tag, or no tag,
		// leaves loading on.
		if (onLoadMoreListener == null || isLoadingMore || "false".equals(getTag())
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// The footer row is left out, so "last row" means the last data row.
		if (visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
			// For example, 20 data rows plus the footer give totalItemCount 21. With first 12 and
			// count 8 visible, 12 + 8 = 20 reaches 21 - 1, so a load starts. The flag is set
			// before the listener runs, so a scroll callback raised during onLoadMore cannot send
			// a second request.
			isLoadingMore = true;
			footView.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * 加载完成：隐藏footer，允许再次加载
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footView.setVisibility(View.GONE);
	}
}

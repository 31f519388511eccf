/*
 * Builds a ListView that asks a Pagingable for more items once the last row scrolls into view,
 * with a LoadingView footer. init installs an internal scroll listener through super. The
 * overridden setOnScrollListener only stores the caller's listener, which that internal one
 * forwards to. After each request, the caller must call setIsLoading(false) and setHasMoreItems to
 * allow the next one.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时自动加载更多的列表
 */
public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private LoadingView loadinView;
	private boolean isLoading;
	private Pagingable pagingableListener;
	/**
	 * Starts false, so no loads are requested until setHasMoreItems(true) is called.
	 */
	private boolean hasMoreItems;
	private OnScrollListener onScrollListener;

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (!this.hasMoreItems) {
			removeFooterView(loadinView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(loadinView);
		}
	}

	public boolean hasMoreItems() {
		return hasMoreItems;
	}

	private void init() {
		setFadingEdgeLength(0);
		isLoading = false;
		loadinView = new LoadingView(getContext());
		addFooterView(loadinView);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The footer counts as a row, so this fires when it becomes visible. isLoading is
				// set before the callback, so scroll events during the load don't fire it again.
				if (totalItemCount > 0 && !isLoading && hasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount
						&& pagingableListener != null) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The internal listener set in init stays installed; this only changes where scroll events
		// are forwarded.
		onScrollListener = l;
	}

	public void hide() {
		// LoadingView measures as 0x0 when GONE, so the footer row collapses without being
		// removed.
		loadinView.setVisibility(View.GONE);
	}

	public void show() {
		loadinView.setVisibility(View.VISIBLE);
	}
}

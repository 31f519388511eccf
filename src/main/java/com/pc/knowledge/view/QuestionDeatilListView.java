/*
 * ListView with endless paging. An internal scroll listener calls the Pagingable callback when the
 * last row is on screen, more items remain and no load is running. It then sets isLoading, so it
 * fires once until the caller calls setIsLoading(false). A LoadingView footer added in init is
 * removed or re-added by setHasMoreItems. Touch events also feed a GestureDetector built by
 * BuileGestureExt, whose result callback is set through setDirectionResult.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pc.knowledge.util.BuileGestureExt;

public class QuestionDeatilListView extends ListView {
	private int item = 0;

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private LoadingView loadinView;
	private boolean isLoading;
	private Pagingable pagingableListener;
	private boolean hasMoreItems;
	private BuileGestureExt mBuileGestureExt;

	/**
	 * Relies on init having created mBuileGestureExt, which every constructor does.
	 */
	public void setDirectionResult(BuileGestureExt.OnGestureResult onGestureResult) {
		mBuileGestureExt.setResult(onGestureResult);
	}

	public QuestionDeatilListView(Context context) {
		super(context);
		init();
	}

	public QuestionDeatilListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuestionDeatilListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector only observes; its return value is ignored, so normal list scrolling and
		// clicks still run.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public boolean isLoading() {
		return isLoading;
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
		} else {
			// If any other footer is present, the loading view is not re-added.
			if (getFooterViewsCount() == 0) {
				addFooterView(loadinView);
			}
		}
	}

	public boolean hasMoreItems() {
		return hasMoreItems;
	}

	private OnScrollListener onScrollListener;

	private void init() {
		// 去除黑边
		setFadingEdgeLength(0);
		mBuileGestureExt = new BuileGestureExt(getContext());
		gestureDetector = mBuileGestureExt.Build();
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				if (totalItemCount > 0) {
					// Example: first visible 10, 5 visible, total 15 gives 15. The footer row
					// counts in the total, so it is on screen and a load is requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if (!isLoading && hasMoreItems
							&& (lastInScreen == totalItemCount)) {
						if (pagingableListener != null) {
							isLoading = true;
							pagingableListener.onLoadMoreItems();
						}
					}
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Kept aside instead of passed to super, so the paging listener installed in init stays
		// active and forwards each event to it.
		onScrollListener = l;
	}

	public void hide() {
		loadinView.setVisibility(View.GONE);
	}

	public void show() {
		loadinView.setVisibility(View.VISIBLE);
	}
}

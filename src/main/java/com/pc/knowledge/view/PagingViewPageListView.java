/*
 * Provides a PagingListView subclass that adds only constructors, so its paging behavior is the
 * same.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ViewPager页面中的分页列表，与PagingListView共用Pagingable
 */
public class PagingViewPageListView extends PagingListView {

	public PagingViewPageListView(Context context) {
		super(context);
	}

	public PagingViewPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

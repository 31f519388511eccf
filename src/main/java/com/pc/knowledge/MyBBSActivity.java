/*
 * Shows the user's own posts in a tabbed pager. BBSAdapter builds the pages, and
 * PagerSlidingTabStrip keeps the tab highlight in step with them. On each tab change a BBSPager
 * event holding the tab index goes out on EventBus. For the first tab the same event is sent once,
 * after layout.
 */
package com.pc.knowledge;

import android.support.v4.view.ViewPager;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.pc.knowledge.adapter.BBSAdapter;
import com.pc.knowledge.entity.BBSPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_search)
public class MyBBSActivity extends CommonActivity {

	private class Views {
		public ViewPager pager;
		public PagerSlidingTabStrip hs_menu;
	}

	@InjectAll
	private Views views;
	/**
	 * Static, so it is shared by every instance. init resets it so each new screen sends its
	 * first-tab event once.
	 */
	private static boolean isLoading = false;

	private BBSAdapter adapter;

	@InjectInit
	void init() {
		hideRight();
		hideRightText();
		setTopTitle("我的帖子");
		isLoading = false;
		adapter = new BBSAdapter(getSupportFragmentManager());
		views.pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive.
		views.pager.setOffscreenPageLimit(3);
		views.hs_menu.setViewPager(views.pager);
		views.hs_menu.setOnPageChangeListener(changeListener);
		views.hs_menu.changeSelectTextColor(0);
		// Runs after the pager is attached and laid out. The first tab gets no onPageSelected call
		// by itself, so this sends it.
		views.pager.post(new Runnable() {

			@Override
			public void run() {
				if (!isLoading) {
					isLoading = true;
					changeListener.onPageSelected(0);
				}
			}
		});
	}

	ViewPager.OnPageChangeListener changeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			views.hs_menu.changeSelectTextColor(position);
			BBSPager entity = new BBSPager();
			entity.index = position;
			EventBus.getDefault().post(entity);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}

/*
 * Shows the question home screen: a tab strip bound to a ViewPager with one question-list page per
 * job entry whose typeId is "0", plus a right-hand drawer of filter rows. It drives the pages only
 * through EventBus, by posting QuestionPager events that carry a page index. Selecting a page, the
 * first layout pass and unhiding the fragment each post an index-only event. A drawer row click
 * also sets a filter type and isSelect. QuestionMenuStatus events received from the bus open or
 * close the drawer.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.QuestionPagerAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.QuestionMenuStatus;
import com.pc.knowledge.entity.QuestionPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionFragment extends BaseFragment {

	/**
	 * Filled by Handler_Inject.injectFragment in onCreateView; the five filter rows are bound to
	 * rightClick.
	 */
	@InjectAll
	private Views views;

	private class Views {

		@InjectBinder(listeners = OnClick.class, method = "rightClick")
		public RelativeLayout all_lay;
		@InjectBinder(listeners = OnClick.class, method = "rightClick")
		public RelativeLayout progress_lay;
		@InjectBinder(listeners = OnClick.class, method = "rightClick")
		public RelativeLayout closed_lay;
		@InjectBinder(listeners = OnClick.class, method = "rightClick")
		public RelativeLayout jinghua_lay;
		@InjectBinder(listeners = OnClick.class, method = "rightClick")
		public RelativeLayout gold_lay;
		public PagerSlidingTabStrip  hs_menu;
		public ViewPager pager;
		public LinearLayout right_menu;
		public DrawerLayout drawer;

	}

	private QuestionPagerAdapter adapter;
	/**
	 * Static, so every instance shares it; init clears it and the first posted runnable sets it,
	 * so page 0's event is posted once after each init.
	 */
	private static boolean isLoading = false;

	private EventBus bus = EventBus.getDefault();

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view hierarchy reuses it and injection (and
		// thus init) runs only once per instance.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_question_home, null);
			Handler_Inject.injectFragment(this, view);
		}
		return view;
	}

	@InjectInit
	private void init() {
		isLoading = false;
		
		// Only entries with typeId "0" become pages; the list comes from the shared settings that
		// QuestionPagerFragment.ok refills when a response carries "jobs".
		ArrayList<HashMap<String,Object>> jobs = new ArrayList<HashMap<String,Object>>();
		for(HashMap<String,Object> hashMap : App.app.getSetting().getAllJob()) {
			if(hashMap.get("typeId").toString().equals("0")) {
				jobs.add(hashMap);
			}
		}
		
		adapter = new QuestionPagerAdapter(getChildFragmentManager(),jobs,activity);

		views.pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive, so their lists are not
		// rebuilt on every swipe.
		views.pager.setOffscreenPageLimit(3);
		
		views.hs_menu.setViewPager(views.pager);
		views.hs_menu.setOnPageChangeListener(changeListener);
		
		// ViewPager does not call the listener for the page shown first, so page 0's event is
		// posted from the message queue after setup.
		views.pager.post(new Runnable() {  
            @Override  
            public void run() {  
			    if(!isLoading) {
			    	isLoading = true;
			    	changeListener.onPageSelected(0);
			    }
            } 
		});
		// ARGB value: black at 0x40 alpha (about 25%) dims content behind the open drawer.
		views.drawer.setScrimColor(0x40000000);

	}

	/**
	 * Posts a filter for the current page: all=0, resolved=1, in progress=2, essence=3, high
	 * score=4. isSelect makes the page reload even when it already has data. It then toggles the
	 * drawer, so a click on an open drawer closes it.
	 */
	private void rightClick(View view) {
		QuestionPager qp = new QuestionPager();
		qp.index = views.pager.getCurrentItem();
		switch(view.getId()) {
		case R.id.all_lay://所有的问题
			qp.type = 0;
			break;
		case R.id.closed_lay://已解决问题
			qp.type = 1;
			break;
		case R.id.progress_lay://解决中问题
			qp.type = 2;
			break;
		case R.id.jinghua_lay://精华问题
			qp.type = 3;
			break;
		case R.id.gold_lay://高分问题
			qp.type = 4;
			break;
		}
		qp.isSelect = true;//标记为用户主动筛选
		EventBus.getDefault().post(qp);
		
		if(views.drawer.isDrawerOpen(views.right_menu)){
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	/**
	 * isSelect is not set here, so the receiving page reloads only if its list is still empty.
	 */
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			QuestionPager qp = new QuestionPager();
			qp.index = position;
			EventBus.getDefault().post(qp);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	public QuestionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate until onDestroy, so drawer toggles arrive for the fragment's
		// whole life.
		bus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	public void onEventMainThread(QuestionMenuStatus s) {//切换右侧菜单的开关
		
		if(views.drawer.isDrawerOpen(views.right_menu)){
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept in the inherited activity field, which init hands to the pager adapter.
		this.activity = (FragmentActivity) activity;
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			QuestionPager qp = new QuestionPager();
			qp.index = views.pager.getCurrentItem();
			EventBus.getDefault().post(qp);
			
		}
	}

}

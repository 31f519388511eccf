/*
 * Hosts a tab strip and pager of paper lists, one page per job whose typeId is "0", plus a
 * right-side drawer of filter choices. It never requests data itself; it posts PaperPager events
 * on the default EventBus, and the child fragment whose position matches the event's index does
 * the loading. Events go out when a tab is selected, once for tab 0 after init, when the fragment
 * is shown again, and with a filter type and isSelect set when a drawer item is clicked. A
 * PaperMenuStatus event opens or closes the drawer.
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
import com.pc.knowledge.adapter.PaperPagerAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.PaperMenuStatus;
import com.pc.knowledge.entity.PaperPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperFragment extends BaseFragment {
    
    @InjectAll
    private Views views;
    private PaperPagerAdapter adapter;
    private View view;
    /**
     * Static, so shared by every instance: init clears it and the posted runnable sets it, letting
     * tab 0 be announced once per init.
     */
    private static boolean isLoading = false;
	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,
   			Bundle savedInstanceState) {
		if(view==null){
	       	view = inflater.inflate(R.layout.activity_paper_home, null);
	   		Handler_Inject.injectFragment(this, view);
		
		}
       	return view;  
    }
    @InjectInit
    private void init() {
    	isLoading = false;
    	ArrayList<HashMap<String, Object>> jobs = new ArrayList<HashMap<String,Object>>();
		for(HashMap<String, Object> hashMap:App.app.getSetting().getAllJob()){
			// Only jobs whose typeId prints as "0" get a tab; their list order becomes the tab
			// order.
			if(hashMap.get("typeId").toString().equals("0")){
				jobs.add(hashMap);
			}
		}
		adapter = new PaperPagerAdapter(getChildFragmentManager(), jobs, activity);
        views.pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so their list fragments
        // stay built and registered for events.
        views.pager.setOffscreenPageLimit(3);
        views.hs_menu.setViewPager(views.pager);
        views.hs_menu.setOnPageChangeListener(changeListener);
        // ViewPager does not report its first page as selected, so page 0 is announced by hand
        // once the queued layout work has run.
        views.pager.post(new Runnable() {
			
			@Override
			public void run() {
				if(!isLoading){
					isLoading = true;
					changeListener.onPageSelected(0);
				}
			}
		});
        views.drawer.setScrimColor(0x40000000);
	}    
    
    /**
     * Filled by InjectAll; the four filter layouts send their clicks to rightClick.
     */
    private class Views{
        public PagerSlidingTabStrip hs_menu;
        public ViewPager pager;
        public DrawerLayout drawer;
        public LinearLayout right_menu;
        @InjectBinder(listeners = {OnClick.class}, method = "rightClick")
        public RelativeLayout all_lay;
        @InjectBinder(listeners = {OnClick.class}, method = "rightClick")
        public RelativeLayout free_lay;
        @InjectBinder(listeners = {OnClick.class}, method = "rightClick")
        public RelativeLayout charge_lay;
        @InjectBinder(listeners = {OnClick.class}, method = "rightClick")
        public RelativeLayout jinghua_lay;
        
    }
    private EventBus bus = EventBus.getDefault();// 事件总线
    
    /**
     * Shared by the tab strip and the initial post; each selection posts only an index, leaving
     * isSelect false so a child reloads only while its list is empty.
     */
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
        	PaperPager paperPager = new PaperPager();
            paperPager.index = index;
            EventBus.getDefault().post(paperPager);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registered here and unregistered in onDestroy, so drawer toggle events are handled only
    	// between those calls.
    	bus.register(this);
    }
    
    public void onEventMainThread(PaperMenuStatus menuStatus) {
    	if(views.drawer.isDrawerOpen(views.right_menu)){
    		views.drawer.closeDrawer(views.right_menu);
    	}else{
    		views.drawer.openDrawer(views.right_menu);
    	}
	}


    /**
     * Maps the clicked layout to a filter type: all 0, charge 1, free 2, jinghua 3. isSelect
     * forces the current tab's list to reload even when it already has rows. Example: free_lay on
     * tab 2 posts index 2, type 2, and that child then sends free as 1. The drawer is then
     * toggled.
     */
    private void rightClick(View view) {
    	PaperPager paperPager = new PaperPager();
        paperPager.index = views.pager.getCurrentItem(); 
        paperPager.isSelect = true;
        switch (view.getId()) {
		case R.id.all_lay:
			paperPager.type = 0;
			break;
		case R.id.free_lay:
			paperPager.type = 2;
			break;
		case R.id.charge_lay:
			paperPager.type = 1;
			break;
		case R.id.jinghua_lay:
			paperPager.type = 3;
			break;
		}
        EventBus.getDefault().post(paperPager);
        if(views.drawer.isDrawerOpen(views.right_menu)){
    		views.drawer.closeDrawer(views.right_menu);
    	}else{
    		views.drawer.openDrawer(views.right_menu);
    	}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}
	/**
	 * On becoming visible again the current tab is re-announced without isSelect, so it reloads
	 * only if its list is empty.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			PaperPager paperPager = new PaperPager();
			paperPager.index = views.pager.getCurrentItem();
			EventBus.getDefault().post(paperPager);
		}
	}
}

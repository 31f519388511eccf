/*
 * Hosts a tabbed pager of paper pages and posts a MyPaperPager event with the page index on the
 * default EventBus whenever a page is selected. init wires the adapter, tab strip and listener,
 * then posts a runnable that sends the page-0 event once the pager has been laid out.
 */
package com.pc.knowledge;

import android.support.v4.view.ViewPager;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.pc.knowledge.adapter.MyPaperAdapter;
import com.pc.knowledge.entity.MyPaperPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

/**
 * 我的套题界面
 *
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_search)
public class MyPaperActivity extends CommonActivity {

    /**
     * Static, so every instance shares it. init clears it and the posted runnable sets it, so the
     * page-0 event is sent at most once per init.
     */
    private static boolean isLoading = false;

    private class Views{
        public PagerSlidingTabStrip hs_menu;
        public ViewPager pager;
    }

    @InjectAll
    private Views views;

    private MyPaperAdapter adapter;

    @InjectInit
    void init(){
        hideRight();
        hideRightText();
        setTopTitle("我的套题");
        isLoading = false;
        adapter = new MyPaperAdapter(getSupportFragmentManager());
        views.pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so they are not rebuilt
        // when the user switches tabs.
        views.pager.setOffscreenPageLimit(3);
        views.hs_menu.setViewPager(views.pager);
        views.hs_menu.setOnPageChangeListener(changeListener);
        views.hs_menu.changeSelectTextColor(0);
        // A ViewPager does not report a selection for its starting page, so page 0 is announced by
        // hand.
        views.pager.post(new Runnable() {
            @Override
            public void run() {
                if(!MyPaperActivity.isLoading){
                    MyPaperActivity.isLoading = true;
                    changeListener.onPageSelected(0);
                }
            }
        });
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // The tab colour and the posted event follow the same index.
            views.hs_menu.changeSelectTextColor(position);
            MyPaperPager pager = new MyPaperPager();
            pager.index = position;
            EventBus.getDefault().post(pager);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };
}

/*
 * Hosts a tabbed pager for the "my attention" screen and reports each selected tab through the
 * default EventBus as an AttentionPager holding the page index. init wires the adapter, tab strip
 * and shared listener, then queues a single selection of page 0 on the pager, since ViewPager does
 * not call onPageSelected for its starting page.
 */
package com.pc.knowledge;

import android.support.v4.view.ViewPager;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.pc.knowledge.adapter.AttentionAdapter;
import com.pc.knowledge.entity.AttentionPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_search)
public class AttentionActivity extends CommonActivity {

    @InjectAll
    private Views views;
    private AttentionAdapter adapter;
    /**
     * Static, so it is shared by every instance; init clears it so each newly opened screen sends
     * its first event again.
     */
    private static boolean isLoading = false;

    private class Views {
        public PagerSlidingTabStrip hs_menu;
        public ViewPager pager;
    }

    @InjectInit
    void init() {
        hideRight();
        hideRightText();
        setTopTitle("我的关注");
        isLoading = false;
        adapter = new AttentionAdapter(getSupportFragmentManager());
        views.pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive rather than destroying
        // them.
        views.pager.setOffscreenPageLimit(3);
        views.hs_menu.setViewPager(views.pager);
        views.hs_menu.setOnPageChangeListener(changeListener);
        views.hs_menu.changeSelectTextColor(0);
        views.pager.post(new Runnable() {
            @Override
            public void run() {
                // The flag stops a second queued run from announcing page 0 twice.
                if (!isLoading) {
                    isLoading = true;
                    changeListener.onPageSelected(0);
                }
            }
        });
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            views.hs_menu.changeSelectTextColor(position);
            AttentionPager pager = new AttentionPager();
            pager.index = position;
            // Subscribers receive the tab index, e.g. switching to the second tab posts index 1.
            EventBus.getDefault().post(pager);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}

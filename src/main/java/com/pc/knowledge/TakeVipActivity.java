/*
 * Membership screen that reuses the search layout's tab strip and ViewPager, filled by
 * TakeVipAdapter. Selecting a page highlights its tab and posts a MyQuestionPager with that index
 * on the default EventBus. Because no selection callback fires for the first page, init() posts a
 * one-time call of onPageSelected(0). The static isLoading flag guards that call and is reset in
 * each init().
 */
package com.pc.knowledge;

import android.support.v4.view.ViewPager;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.pc.knowledge.adapter.TakeVipAdapter;
import com.pc.knowledge.entity.MyQuestionPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

@InjectLayer(value = R.layout.activity_search, parent = R.id.ll_contain)
public class TakeVipActivity extends CommonActivity {

    /**
     * Static, so it is shared by every instance; each init() sets it back to false before posting
     * the first-page call.
     */
    private static boolean isLoading = false;
    private TakeVipAdapter adapter;
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            views.hs_menu.changeSelectTextColor(position);
            MyQuestionPager myQuestionPager = new MyQuestionPager();
            myQuestionPager.index = position;
            EventBus.getDefault().post(myQuestionPager);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @InjectAll
    private Views views;

    private class Views {
        public PagerSlidingTabStrip hs_menu;
        public ViewPager pager;
    }

    @InjectInit
    void init() {
        hideRight();
        hideRightText();
        setTopTitle("成为会员");
        isLoading = false;
        adapter = new TakeVipAdapter(getSupportFragmentManager());
        views.pager.setAdapter(adapter);
        views.pager.setOffscreenPageLimit(3);
        views.hs_menu.setViewPager(views.pager);
        views.hs_menu.setOnPageChangeListener(changeListener);
        views.hs_menu.changeSelectTextColor(0);
        // The runnable runs after the current message-queue work. By then the pager is attached,
        // and the page-0 event is posted at most once while isLoading stays true.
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

}

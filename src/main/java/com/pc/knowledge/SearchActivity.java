/*
 * Search screen with a tab strip over a ViewPager of result pages, where the typed keyword is sent
 * out as a SearchPager event. The event can come from three places: releasing the Enter key,
 * tapping the right title button, or switching pages. Each of them reads the trimmed text from
 * search_et, shows a toast if it is empty, and otherwise posts a SearchPager with the page index
 * and the key on the default EventBus. A page switch hides the keyboard before the empty check;
 * the other two paths hide it only when a key is present.
 */
package com.pc.knowledge;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.adapter.SearchAdapter;
import com.pc.knowledge.entity.SearchPager;
import com.pc.knowledge.view.PagerSlidingTabStrip;

@InjectLayer(value = R.layout.activity_search, parent = R.id.ll_contain)
public class SearchActivity extends CommonActivity {

    private SearchAdapter adapter;
    /**
     * This listener is created when the activity is constructed, before views is injected. That
     * works because its callbacks only run after init() has wired the pager. Only onPageSelected
     * does any work.
     */
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            views.hs_menu.changeSelectTextColor(position);
            Handler_Ui.hideSoftKeyboard(views.search_et);
            String key = views.search_et.getText().toString().trim();
            if (key.length() == 0) {
                showAuthToast("请输入检索关键字");
            } else {
                SearchPager pager = new SearchPager();
                // The new page's position is sent, not getCurrentItem(), so the event names the
                // page just selected.
                pager.index = position;
                pager.key = key;
                EventBus.getDefault().post(pager);
            }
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
        RelativeLayout search;
        public EditText search_et;
    }

    /**
     * Runs once the views are injected. It shows the search bar, hooks the Enter key, and connects
     * the adapter, the pager and the tab strip.
     */
    @InjectInit
    void init() {
        setRight(R.drawable.home_top_search);
        views.search.setVisibility(View.VISIBLE);
        views.search_et.setHint("关键字搜索您想要的内容");
        //注册key点击事件
        views.search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, android.view.KeyEvent keyEvent) {
                // Checking ACTION_UP posts one event per key press instead of one for the press
                // and one for the release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String key = views.search_et.getText().toString().trim();
                    if (key.length() == 0) {
                        showAuthToast("请输入检索关键字");
                    } else {
                        Handler_Ui.hideSoftKeyboard(views.search_et);
                        SearchPager pager = new SearchPager();
                        pager.index = views.pager.getCurrentItem();
                        pager.key = key;
                        EventBus.getDefault().post(pager);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText's own key
                // handling still runs.
                return false;
            }
        });
        adapter = new SearchAdapter(getSupportFragmentManager());
        views.pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so they can still receive
        // posted events.
        views.pager.setOffscreenPageLimit(3);
        views.hs_menu.setViewPager(views.pager);
        views.hs_menu.setOnPageChangeListener(changeListener);
        // No page-selected callback fires for the starting page, so tab 0 is highlighted here by
        // hand.
        views.hs_menu.changeSelectTextColor(0);
    }

    @InjectMethod(value = @InjectListener(listeners = OnClick.class, ids = R.id.right_tv))
    private void rightClick(View view) {
        String key = views.search_et.getText().toString().trim();
        if (key.length() == 0) {
            showAuthToast("请输入检索关键字");
        } else {
            Handler_Ui.hideSoftKeyboard(views.search_et);
            SearchPager pager = new SearchPager();
            pager.index = views.pager.getCurrentItem();
            pager.key = key;
            EventBus.getDefault().post(pager);
        }
    }

}

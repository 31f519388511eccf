/*
 * Shows the questions returned for the current session as a paged list that can be switched
 * between two kinds (type "1" and "2") and refreshed by pulling down. getListData sends one
 * request for a page of ten. ok and err handle the outcome: they append rows to listData, which
 * the adapter displays, and decide whether the list may load more. The fields page, count and type
 * are shared by every path: a tab click or pull refresh resets page to 1, a scroll to the end
 * increments it, and a failed load rolls it back. Tapping a row opens QuestionDetailActivity with
 * that row's map.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain,value = R.layout.activity_my_question)
public class MyQuestionActivity1 extends CommonActivity {

    /**
     * Filled by the injection framework with the two tab TextViews, whose clicks are routed to
     * onClick.
     */
    @InjectAll
    private Views views;
    /**
     * Rows shown by myAdapter. The adapter is built over this same list, so it is cleared and
     * appended in place and never replaced.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    @InjectView(down = true)
    public PagingListView lv_question_list;
    /**
     * Page to request next. A response for page 1 replaces the list instead of extending it.
     */
    private int page = 1;
    /**
     * Total number of questions reported as data_count. More pages are allowed while
     * listData.size() differs from it.
     */
    private int count = 0;
    private QuestionListAdapter myAdapter;
    /**
     * Kind of list requested, "1" or "2", set by the tabs.
     */
    private String type = "1";

    @InjectInit
    private void init() {
        setTopTitle(R.string.my_question_title);
        hideRight();
        myAdapter = new QuestionListAdapter(this, listData, imageLoader);
        lv_question_list.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged(true);
        lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                false, true));
        lv_question_list.setPagingableListener(pagingableListener);
        lv_question_list.setOnItemClickListener(onItemClickListener);
        // The list stays hidden, with paging and the footer off, until the first response decides
        // whether more pages exist.
        lv_question_list.hide();
        lv_question_list.setHasMoreItems(false);
        PullToRefreshManager.getInstance().footerUnable();
        getListData(page + "",type);
        resetHeaderTitle(lv_question_list);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position at or beyond the loaded data, such as an extra footer row, opens nothing.
            if (position < listData.size()) {
                Intent intent = new Intent();
                HashMap<String, Object> data = listData.get(position);
                // The id goes as a string alongside the whole row map.
                intent.putExtra("id", data.get("id").toString());
                intent.putExtra("question", data);
                intent.setClass(activity, QuestionDetailActivity.class);
                MyQuestionActivity1.this.startActivity(intent);
            }
        }
    };

    PagingListView.Pagingable pagingableListener = new PagingListView.Pagingable() {

        @Override
        public void onLoadMoreItems() {
            // The page is advanced before the request, and err steps it back if that request
            // fails.
            page++;
            getListData(page + "",type);
        }

    };

    @Override
    protected void ok(HashMap<String, Object> data, int index) {
        // The payload sits under "data". Its own "data" entry holds the rows and "data_count"
        // holds the total.
        HashMap<String, Object> datas = (HashMap<String, Object>) data.get("data");
        if (datas.containsKey("data_count")) {
            // If the key is missing, count keeps the value from the previous response.
            count = Integer.valueOf(datas.get("data_count").toString());
        }
        // A first-page response ends any pull refresh in progress and replaces the list.
        if (page == 1) {
            PullToRefreshManager.getInstance().onHeaderRefreshComplete();
            listData.clear();
        }
        if (count == 0) {
            myAdapter.notifyDataSetChanged(false);
        } else {
            // Rows are appended only when the entry's string form is not blank, so an empty value
            // adds nothing.
            if (datas.containsKey("data") && datas.get("data").toString().trim().length() > 0) {
                listData.addAll((ArrayList<HashMap<String, Object>>) datas.get("data"));
            }
            lv_question_list.setIsLoading(false);
            // Example with count 25: pages of 10 give sizes 10 and then 20, which keep paging on.
            // The third page brings the size to 25, which equals count, so paging stops.
            if (listData.size() != count) {
                lv_question_list.show();
                lv_question_list.setHasMoreItems(true);
            } else {
                lv_question_list.setHasMoreItems(false);
            }
            myAdapter.notifyDataSetChanged(false);
        }
    }

    @Override
    protected void err(ResponseEntity r) {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        // The error text appears only when nothing has loaded yet. Rows already on screen stay
        // after a later failure.
        if (page == 1 && listData.size() == 0) {
            myAdapter.setEmptyTitle("网络出现问题，请重新加载");
            myAdapter.notifyDataSetChanged(false);
        }
        // Undoes the increment from onLoadMoreItems so the same page is asked for again. For
        // example, a failed page 3 leaves page at 2, and the next load-more requests 3.
        if (page > 1) {
            page--;
        }
        lv_question_list.setIsLoading(false);

        // Paging is re-enabled by the same size-versus-count test that ok uses.
        if (listData.size() != count) {
            lv_question_list.show();
            lv_question_list.setHasMoreItems(true);
        } else {
            lv_question_list.setHasMoreItems(false);
        }
    }

    private class Views {
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public TextView new_question;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public TextView hot_question;
    }

    /**
     * Both tabs restart from page 1 with an emptied list, so rows of the two types are never
     * mixed. The chosen tab gets the gray background and the paper_menu_title_n colour.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_question:
                type = "1";
                views.new_question.setTextColor(getResources().getColor(R.color.paper_menu_title_n));
                views.hot_question.setTextColor(getResources().getColor(R.color.paper_menu_title_p));
                views.new_question.setBackgroundResource(R.drawable.gray_bt);
                views.hot_question.setBackgroundResource(R.drawable.blue_bt);
                page = 1;
                lv_question_list.hide();
                listData.clear();
                // notifyDataSetChanged is called with true while a first request is pending, and
                // with false once ok or err has handled a response.
                myAdapter.notifyDataSetChanged(true);
                getListData(page+"",type);
                break;
            case R.id.hot_question:
                type = "2";
                views.new_question.setTextColor(getResources().getColor(R.color.paper_menu_title_p));
                views.hot_question.setTextColor(getResources().getColor(R.color.paper_menu_title_n));
                views.hot_question.setBackgroundResource(R.drawable.gray_bt);
                views.new_question.setBackgroundResource(R.drawable.blue_bt);
                page = 1;
                lv_question_list.hide();
                listData.clear();
                myAdapter.notifyDataSetChanged(true);
                getListData(page+"",type);
                break;
        }
    }

    @InjectPullRefresh
    private void call(int which) {
        // Only which == 2 is handled; any other value does nothing.
        switch (which) {
            // pull-down refresh of the header
            case 2:
                if (page == 1 && listData.size() == 0) {
                    myAdapter.notifyDataSetChanged(true);
                }
                // Marks the adapter as pulling before page 1 is fetched again.
                myAdapter.setPull(true);
                page = 1;
                getListData(page+"",type);
                break;
        }
    }

    private void getListData(String page,String type) {
        // The page arrives as a string and is parsed back to check for the first page. In that
        // case the list is hidden until the response arrives.
        if (Integer.valueOf(page) == 1) {
            lv_question_list.hide();
        }
        // Stays set until ok or err clears it.
        lv_question_list.setIsLoading(true);

        // The LinkedHashMap keeps the parameters in insertion order, and count asks for 10 rows
        // per page.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", page);
        params.put("type",type);
        params.put("count", "10");
        params.put("sessionid", App.app.getSetting().getSessionId());
        getData("https://api.example/konwledge/phone/front/question/myQuestion",
                params, Constant.getInternetConfig());
    }

}

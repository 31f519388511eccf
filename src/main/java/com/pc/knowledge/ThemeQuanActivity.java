/*
 * Paged list of circles for one theme, taken from the "themeId" and "name" intent extras.
 * getListData asks the themeQuan endpoint for ten items per page, and the results arrive in ok()
 * or err(). ok() fills the header counts and notices and appends items to quan, the list the
 * adapter shows. The shared page counter moves forward after each success, and a refresh sets it
 * back to 1. Load-more stays enabled while quan.size() differs from count, the total reported by
 * the server.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.QuanListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;
import com.pc.knowledge.view.manage.InviteQuanViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company_quan)
public class ThemeQuanActivity extends CommonActivity {
    @InjectView(down = true)
    public PagingListView lv_company_list;
    @InjectAll
    private Views views;
    /**
     * This same list object is given to QuanListAdapter, so changing it and calling notify updates
     * the rows.
     */
    private ArrayList<HashMap<String, Object>> quan = new ArrayList<HashMap<String, Object>>();
    /**
     * Notices are cached once, on the first response that contains them.
     */
    private ArrayList<HashMap<String, Object>> notes = new ArrayList<HashMap<String, Object>>();
    private QuanListAdapter myAdapter;
    private InviteQuanViewManage quanViewManage;
    /**
     * The next page number to request. It starts at 1, goes up after each successful response, and
     * goes back to 1 on refresh.
     */
    private int page = 1;
    private int count = 0;
    private String id = "";
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header view takes list position 0, so rows are shifted by one; position 1 maps
            // to quan.get(0). Clicks on the header or on any position past the items are ignored.
            if (position >= 1 && position <= quan.size()) {
                position--;
                HashMap<String, Object> map = quan.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", map.get("id").toString());
                intent.putExtra("quan", map);
                intent.putExtra("type", 4);
                intent.setClass(ThemeQuanActivity.this, QuanDetailActivity.class);
                startActivity(intent);
            }
        }
    };
    PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            // page already holds the next page number, because ok() increments it after each load.
            getListData(page + "");
        }
    };

    @InjectInit
    private void init() {
        id = getIntent().getStringExtra("themeId");
        String name = getIntent().getStringExtra("name");
        setTopTitle(name);
        setRight(R.drawable.add_company_icon);
        quanViewManage = new InviteQuanViewManage();
        myAdapter = new QuanListAdapter(this, quan, imageLoader);
        myAdapter.setLoading(true);
        lv_company_list.addHeaderView(quanViewManage.getView(this, -1, name + "圈子"));
        HashMap<String, Object> map = (HashMap<String, Object>) getIntent().getSerializableExtra("theme");
        lv_company_list.setAdapter(myAdapter);
        lv_company_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        lv_company_list.setOnItemClickListener(itemClickListener);
        myAdapter.notifyDataSetChanged(true);
        lv_company_list.setPagingableListener(pagingListener);
        // The list stays hidden until the first page arrives.
        lv_company_list.hide();
        resetHeaderTitle(lv_company_list);
        resetHeaderTitle(lv_company_list, "刚刚");
        getListData(page + "");
    }

    @Override
    protected void ok(HashMap<String, Object> map, int key) {
        lv_company_list.setIsLoading(false);
        // The reply nests its payload: the outer "data" holds day_count, data_count, notes and an
        // inner "data" item list.
        map = (HashMap<String, Object>) map.get("data");
        if (map.containsKey("day_count")) {
            quanViewManage.setData(map.get("day_count").toString(), map.get("data_count").toString());
        }
        // The notes.size() check binds the notices only once, so later pages and refreshes do not
        // add them again.
        if (map.containsKey("notes") && notes.size() == 0) {
            notes.addAll((ArrayList<HashMap<String, Object>>) map.get("notes"));
            quanViewManage.setData(notes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each notice view's tag holds its index into notes, as text.
                    HashMap<String, Object> map = notes.get(Integer.valueOf(view.getTag().toString()));
                    // A style of "0" opens the "orther" value as a URI with ACTION_VIEW. Any other
                    // style opens QuanDetailActivity with noticeId, and the type copied from
                    // typeId when it is 0 to 4; other typeIds add no type extra.
                    if (map.get("style").toString().equals("0")) {
                        Uri uri = Uri.parse(map.get("orther").toString().trim());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(it);
                    } else {
                        Intent intent = new Intent();
                        switch (Integer.valueOf(map.get("typeId").toString())) {
                            case 0:
                                intent.putExtra("type", 0);
                                break;
                            case 1:
                                intent.putExtra("type", 1);
                                break;
                            case 2:
                                intent.putExtra("type", 2);
                                break;
                            case 3:
                                intent.putExtra("type", 3);
                                break;
                            case 4:
                                intent.putExtra("type", 4);
                                break;
                        }
                        intent.putExtra("id", map.get("noticeId").toString());
                        intent.setClass(ThemeQuanActivity.this, QuanDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        //设置列表
        if (map.containsKey("data")) {
            // On the first page, the refresh indicator is stopped and quan is cleared, so a
            // refresh replaces the list instead of adding to it.
            if (page == 1) {
                PullToRefreshManager.getInstance().onHeaderRefreshComplete();
                quan.clear();
            }
            if (map.containsKey("data_count")) {
                count = Integer.valueOf(map.get("data_count").toString());
            }
            // When the server reports a total of zero, the returned items are not added.
            if (count > 0) {
                quan.addAll((ArrayList<HashMap<String, Object>>) map.get("data"));
            }
        }
        // Incremented even when the reply has no item list.
        page++;
        // Example: count is 25. After pages 1 and 2, quan holds 20, and 20 != 25 keeps load-more
        // on. Page 3 brings it to 25 and turns load-more off.
        if (quan.size() != count) {
            lv_company_list.show();
            lv_company_list.setHasMoreItems(true);
        } else {
            lv_company_list.setHasMoreItems(false);
        }
        myAdapter.notifyDataSetChanged(false);
    }

    /**
     * page is not incremented here, so the next load-more asks for the same page again.
     */
    @Override
    protected void err(ResponseEntity r) {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        // The network-error message goes in the empty view only when nothing has been loaded yet.
        if (page == 1 && quan.size() == 0) {
            myAdapter.setEmptyTitle("网络出现问题，请重新加载");
            myAdapter.notifyDataSetChanged(false);
        }
        lv_company_list.setIsLoading(false);
        if (quan.size() != count) {
            lv_company_list.show();
            lv_company_list.setHasMoreItems(true);
        } else {
            lv_company_list.setHasMoreItems(false);
        }
    }

    @InjectPullRefresh
    private void call(int direction) {
        // Only direction 2 triggers a reload; all other values are ignored.
        switch (direction) {
            case 2:
                if (page == 1 && quan.size() == 0) {
                    myAdapter.notifyDataSetChanged(true);
                }
                // Setting page to 1 makes ok() clear the old items before adding the new ones.
                page = 1;
                getListData(page + "");
                break;
        }
    }

    /**
     * page is passed as text and parsed here only to test for the first page, which hides the list
     * while it loads.
     */
    private void getListData(String page) {
        if (Integer.valueOf(page) == 1) {
            lv_company_list.hide();
        }
        lv_company_list.setIsLoading(true);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", page);
        // The page size is fixed at 10 items per request.
        params.put("count", "10");
        params.put("id", id);
        params.put("sessionid", App.app.getSetting().getSessionId());
        getData("https://api.knowledge.example/konwledge/phone/front/quan/themeQuan", params, Constant.getInternetConfig());
    }

    /**
     * The right title button opens ReleaseQuanActivity for this theme, with type 4, the same type
     * the item clicks pass.
     */
    @InjectMethod(value = @InjectListener(listeners = OnClick.class, ids = R.id.right_tv))
    private void rightClick(View view) {
        Intent intent = new Intent(this, ReleaseQuanActivity.class);
        intent.putExtra("themeId", id);
        intent.putExtra("type", 4);
        startActivity(intent);
    }

    private class Views {
    }
}

/*
 * Shows a paged company list that the user can browse, search by keyword, pull to refresh, and
 * pick from. The `page` counter and the shared `company` list drive paging. Every fresh load
 * (search, enter key, pull, return from the add screen) resets `page` to 1 and clears `company`;
 * load-more increments `page` first. A non-blank search box routes the request through `getName`,
 * otherwise through `getListData`. The response handlers `ok` and `err` adjust the list and the
 * has-more flag. What a tap does depends on the `type` extra: 0 and 2 return the chosen name and
 * id as a result, 1 opens a detail screen.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.CompanyListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company)
public class CompanyActivity extends CommonActivity {

    @InjectAll
    private Views v;

    private CompanyListAdapter myAdapter;
    /**
     * Rows as key/value maps taken from the response's "data" list; when type is 2 and at least
     * one page is loaded, index 0 is an empty placeholder map.
     */
    private ArrayList<HashMap<String, Object>> company = new ArrayList<HashMap<String, Object>>();
    /**
     * Starts at 0 and is incremented to 1 before the first request, so requests always carry a
     * 1-based page.
     */
    private int page = 0;
    /**
     * Total row count reported by the server as "data_count"; it excludes the type 2 placeholder.
     */
    private int count = 0;
    /**
     * Taken from the "type" intent extra (default 0) and selects both the tap behaviour and
     * whether a placeholder row is inserted.
     */
    private int type = 0;
    @InjectView(down = true)
    public PagingListView lv_company_list;

    @InjectInit
    private void init() {
        setTopTitle(R.string.company_list);
        setRight(R.drawable.add_company_icon);
        type = getIntent().getIntExtra("type", 0);
        v.company_search_et.setHint("请输入公司关键字");
        myAdapter = new CompanyListAdapter(this, company, imageLoader);
        myAdapter.setLoading(true);
        lv_company_list.setAdapter(myAdapter);
        lv_company_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        lv_company_list.setOnItemClickListener(itemClickListener);
        lv_company_list.setPagingableListener(loadMoreListener);
        lv_company_list.hide();
        // Moves page from 0 to 1 for the initial unfiltered load.
        page++;
        getListData(page + "");
        v.company_search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key-up, so a single enter press does not start two reloads.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == event.ACTION_UP) {
                    Handler_Ui.hideSoftKeyboard(CompanyActivity.this.v.company_search_et);
                    page = 1;
                    company.clear();
                    myAdapter.setEmptyTitle("正在加载数据......");
                    myAdapter.notifyDataSetChanged(true);
                    if (CompanyActivity.this.v.company_search_et.getText().toString().trim().length() == 0) {
                        getListData(page + "");
                    } else {
                        getName();
                    }
                }
                // Returning false leaves the key event unconsumed, so other handling of enter
                // still runs.
                return false;
            }
        });

        resetHeaderTitle(lv_company_list);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on rows past the data, such as a loading footer.
            if (position < company.size()) {
                Intent intent = new Intent();
                switch (type) {
                    case 0:
                        intent.putExtra("name", company.get(position).get("name").toString());
                        intent.putExtra("id", company.get(position).get("id").toString());
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 1:
                        intent.putExtra("company", company.get(position));
                        intent.putExtra("id", company.get(position).get("id").toString());
                        intent.setClass(CompanyActivity.this, CompanyQuanActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // Row 0 is the empty placeholder that `ok` inserts for type 2, so it
                        // returns id "-1" with an empty name rather than reading the map.
                        if (position == 0) {
                            intent.putExtra("name", "");
                            intent.putExtra("id", "-1");
                        } else {
                            intent.putExtra("name", company.get(position).get("name").toString());
                            intent.putExtra("id", company.get(position).get("id").toString());
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        }
    };
    PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            // The page is advanced before the request, and `err` steps it back on failure so the
            // same page is asked for again.
            lv_company_list.setIsLoading(true);
            page++;
            if (v.company_search_et.getText().toString().trim().length() == 0) {
                getListData(page + "");
            } else {
                getName();
            }
        }
    };

    public void click(View view) {
        Handler_Ui.hideSoftKeyboard(v.company_search_et);
        page = 1;
        company.clear();
        myAdapter.setEmptyTitle("正在加载数据......");
        myAdapter.notifyDataSetChanged(true);
        if (v.company_search_et.getText().toString().trim().length() == 0) {
            getListData(page + "");
        } else {
            getName();
        }
    }

    @Override
    protected void ok(HashMap<String, Object> hashMap, int key) {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        myAdapter.setEmptyTitle("暂无数据");
        HashMap<String, Object> mapData = (HashMap<String, Object>) hashMap.get("data");
        // Reset before parsing, so a response without "data_count" counts as empty.
        count = 0;
        if (mapData.containsKey("data_count")) {
            count = Integer.valueOf(mapData.get("data_count").toString());
        }
        if (count == 0) {
            lv_company_list.hide();
            lv_company_list.setHasMoreItems(false);
            myAdapter.notifyDataSetChanged(false);
        } else {
            PullToRefreshManager.getInstance().onHeaderRefreshComplete();
            // A blank "data" value is treated as no rows even when count is positive.
            if (count > 0 && mapData.containsKey("data") && mapData.get("data").toString().trim().length() > 0) {
                // The placeholder goes in once, on the first page of a type 2 list, ahead of the
                // real rows.
                if (type == 2 && page == 1) {
                    HashMap<String, Object> no = new HashMap<String, Object>();
                    company.add(no);
                }
                company.addAll((ArrayList<HashMap<String, Object>>) mapData.get("data"));
                lv_company_list.show();
            } else {
                lv_company_list.hide();
            }
            // Both checks subtract the placeholder before comparing with count. Example: type 2,
            // count 45, page 1 returns 30 rows, so size 31 minus 1 is 30, which is below 45 and
            // more items stay enabled; page 2 adds 15, so 46 minus 1 is 45, which equals count and
            // paging stops.
            if (count <= company.size() - (type == 2 && company.size() > 0 ? 1 : 0)) {
                lv_company_list.hide();
                lv_company_list.setHasMoreItems(false);
            }
            if (company.size() - (type == 2 && company.size() > 0 ? 1 : 0) < count) {
                lv_company_list.setHasMoreItems(true);
            }
            lv_company_list.setIsLoading(false);
            myAdapter.notifyDataSetChanged(false);
        }
    }

    @Override
    protected void err(ResponseEntity responseEntity) {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        // The network error title is shown only when a first-page load fails with nothing on
        // screen; later page failures keep the rows already shown.
        if (page == 1 && company.size() == 0) {
            myAdapter.setEmptyTitle("网络出现问题，请重新加载");
            myAdapter.notifyDataSetChanged(false);
        }
        // Undoes the increment made by load-more. Example: a failed request for page 3 leaves page
        // at 2, so the next load-more asks for 3 again.
        if (page > 1) {
            page--;
        }
        lv_company_list.setIsLoading(false);
        // Paging stays enabled while loaded rows (minus the placeholder) differ from the last
        // known count, so the user can retry.
        if (company.size() - (type == 2 && company.size() > 0 ? 1 : 0) != count) {
            lv_company_list.show();
            lv_company_list.setHasMoreItems(true);
        } else {
            lv_company_list.setHasMoreItems(false);
        }
    }

    @InjectPullRefresh
    private void call(int key) {
        switch (key) {
            // Only key 2 triggers a reload; other pull keys do nothing here.
            case 2:
                company.clear();
                myAdapter.notifyDataSetChanged(true);
                page = 1;
                myAdapter.setPull(true);
                if (v.company_search_et.getText().toString().trim().length() == 0) {
                    getListData(page + "");
                } else {
                    getName();
                }
                break;
        }
    }

    /**
     * 输入框名称获取
     */
    private void getName() {
        // Disables paging while a search request is in flight; `ok` re-enables it if the server
        // reports more rows than are loaded.
        lv_company_list.setHasMoreItems(false);
        LinkedHashMap<String, String> par = new LinkedHashMap<String, String>();
        // Sends the raw box text, although callers only test the trimmed text for emptiness.
        par.put("code", v.company_search_et.getText().toString());
        par.put("type", "c");
        par.put("sessionid", App.app.getSetting().getSessionId());
        par.put("page", page + "");
        InternetConfig config = Constant.getInternetConfig();
        // Marks the config with key 26, while the plain list request uses the default config.
        config.setKey(26);
        getData("https://mb.app.example/konwledge/phone/front/home/search", par, config);
    }

    private void getListData(String page) {
        // Parses the page string back to an int only to hide the list on a first-page load.
        if (Integer.valueOf(page) == 1) {
            lv_company_list.hide();
        }
        lv_company_list.setIsLoading(true);
        LinkedHashMap<String, String> par = new LinkedHashMap<String, String>();
        par.put("page", page);
        par.put("count", "30");
        par.put("sessionid", App.app.getSetting().getSessionId());
        getData("https://mb.app.example/konwledge/phone/front/company/companyList", par, Constant.getInternetConfig());
    }

    @InjectMethod(@InjectListener(ids = {R.id.headerbar_right_text}, listeners = OnClick.class))
    private void rightClick(View view) {
        Intent intent = new Intent(CompanyActivity.this, ReleaseCompanyActivity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful return (whatever the request code) reloads the unfiltered list from page
        // 1, even when search text is present.
        if (resultCode == RESULT_OK) {
            company.clear();
            myAdapter.notifyDataSetChanged(true);
            page = 1;
            myAdapter.setPull(true);
            getListData(page + "");
        }

    }

    private class Views {
        /**
         * A tap on the search image runs `click`, which reloads from page 1 in the same way as the
         * enter key.
         */
        @InjectBinder(listeners = OnClick.class, method = "click")
        public ImageView search_bt;
        public EditText company_search_et;
    }
}

/*
 * Shows two paged user lists, online users and followed users, and lets the user pick up to 10 of
 * them to invite, returning the picks when the screen closes. Both lists load through getListData,
 * or getName for a search, and the reply comes back asynchronously in ok or err. The request key
 * set on each InternetConfig tells those callbacks which list and which page counter to update.
 * All three adapters share the select list, so every change to the selection must be followed by
 * refreshing each adapter. The "完成" text button ends the screen and returns select as the "user"
 * extra.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.android.pc.ioc.view.PullToRefreshView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.AttentionUserAdapter;
import com.pc.knowledge.adapter.OnlineUserAdapter;
import com.pc.knowledge.adapter.SelectUserAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_user_invite, parent = R.id.ll_contain)
public class InviteUserActivity extends CommonActivity {
    /**
     * One loader instance is shared by all three adapters and by both pause-on-scroll listeners.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private OnlineUserAdapter myAdapter;
    private AttentionUserAdapter attention_adapter;
    @InjectView(down = true)
    private PagingListView lv_user_list, lv_attention_list;
    @InjectView
    public RecyclerView list;
    /**
     * Rows in the online list, each a raw response map. showUserList clears it on page 1 and
     * appends to it on later pages; the search replies fill it too.
     */
    private ArrayList<HashMap<String, Object>> usersList = new ArrayList<HashMap<String, Object>>();
    /**
     * The current picks, handed by reference to all three adapters so they read the same state.
     * Entries are the very maps from usersList or attentionList.
     */
    private ArrayList<HashMap<String, Object>> select = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> attentionList = new ArrayList<HashMap<String, Object>>();
    /**
     * Page numbers are 1-based and move up before a load-more request and back down on its
     * failure. The counts hold the server's data_count total, which decides whether more pages
     * exist.
     */
    private int page_online = 1, count_online = 0, page_attention = 1, count_attention = 0;
    private SelectUserAdapter adapter;
    private String type = "1";
    @InjectView
    public DrawerLayout drawer;
    @InjectView
    public LinearLayout right_menu;
    @InjectView
    public EditText user_search_et;
    @InjectView(binders = {@InjectBinder(method = "onClick", listeners = OnClick.class)})
    public ImageView attentoin_user;

    @InjectInit
    private void init() {
        setTopTitle(App.app.getSetting().getJobName() + "在线用户");
        hideRight();
        showRightText("完成");
        // The online adapter receives select so it can mark picked rows, and the info listener so
        // it can open a profile from a row.
        myAdapter = new OnlineUserAdapter(this, usersList, select, onlineUserInfoClickListener, imageLoader);
        myAdapter.setLoading(true);
        lv_user_list.setAdapter(myAdapter);
        // With these arguments the library keeps loading images during a normal scroll and pauses
        // only during a fling.
        lv_user_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        lv_user_list.setOnItemClickListener(onUserItemClickListener);
        lv_user_list.setPagingableListener(onlineUserPagingListener);
        lv_user_list.hide();
        // Paging stays off until the first reply shows that more rows exist than were loaded.
        lv_user_list.setHasMoreItems(false);
        myAdapter.notifyDataSetChanged(true);
        resetHeaderTitle(lv_user_list);
        resetHeaderTitle(lv_user_list, "刚刚");

        //添加关注用户列表
        attention_adapter = new AttentionUserAdapter(this, attentionList, select, attentionUserInfoClickListener, imageLoader);
        attention_adapter.setLoading(true);
        lv_attention_list.setAdapter(attention_adapter);
        lv_attention_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        lv_attention_list.setOnItemClickListener(onUserItemClickListener);
        lv_attention_list.setPagingableListener(attentionUserPagingListener);
        lv_attention_list.hide();
        attention_adapter.notifyDataSetChanged(true);
        resetHeaderTitle(lv_attention_list);
        resetHeaderTitle(lv_attention_list, "刚刚");

        // The attention list must sit directly inside a PullToRefreshView in the layout, or this
        // cast fails at start-up.
        PullToRefreshView refresh = (PullToRefreshView) lv_attention_list.getParent();
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Before the first data arrives, the adapter is switched back to its loading
                // state. Pull-to-refresh then always restarts the attention list from page 1 under
                // key 2.
                if (page_attention == 1 && attentionList.size() == 0) {
                    attention_adapter.notifyDataSetChanged(true);
                }
                page_attention = 1;
                getListData(page_attention + "", "2");
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        // Clicks in the horizontal strip of picks can change select. The callback refreshes both
        // lists so their marks stay in step with the strip.
        adapter = new SelectUserAdapter(select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAdapter.notifyDataSetChanged();
                attention_adapter.notifyDataSetChanged();
            }
        },imageLoader);
        list.setAdapter(adapter);
        // Type "0" is also used as request key 0, and the reply may carry both "online" and
        // "attention", so one call fills both lists.
        getListData("1", "0");
        drawer.setScrimColor(0x40000000);
        // With the drawer locked closed, a swipe cannot open it. Only onClick on the
        // attentoin_user image opens or closes it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        user_search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one Enter press start one search, not two,
                // since the key also sends a down event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    Handler_Ui.hideSoftKeyboard(user_search_et);
                    page_online = 1;
                    usersList.clear();
                    myAdapter.setEmptyTitle("正在加载数据......");
                    myAdapter.notifyDataSetChanged(true);
                    // With blank text, the plain online list reloads. Any other text is sent as a
                    // search through getName, starting from page 1.
                    if (user_search_et.getText().toString().trim().length() == 0) {
                        page_online = 1;
                        getListData(page_online + "", "1");
                    } else {
                        getName();
                    }
                }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // handles it as usual.
                    return false;
                }
        });
    }

    @InjectMethod(@InjectListener(ids = R.id.right_text, listeners = OnClick.class))
    private void rightClick(View v) {
        // The whole select list is put into the result intent. Its maps carry whatever fields the
        // server sent for each user.
        Intent i = new Intent();
        i.putExtra("user", select);
        setResult(RESULT_OK, i);
        finish();
    }

    private void getName() {
        // Paging is switched off while the search request is out, so scrolling cannot fire a
        // second load. showUserList turns it back on when more rows remain.
        lv_user_list.setHasMoreItems(false);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("code", user_search_et.getText().toString());
        params.put("type", "u");
        params.put("sessionid", App.app.getSetting().getSessionId());
        params.put("page", page_online + "");
        InternetConfig config = Constant.getInternetConfig();
        // Key 26 marks a search reply, so ok and err route it to the online list alone.
        config.setKey(26);
        getData("https://server.example/konwledge/phone/front/home/search", params, config);

    }

    @Override
    protected void ok(HashMap<String, Object> data, int key) {

        // Both request kinds wrap their payload in a "data" map. A reply without it makes
        // resultData null and the next lookups throw.
        HashMap<String, Object> resultData = (HashMap<String, Object>) data.get("data");
        if (key == 26) {
            showUserList(resultData);
        } else {
            // Keys 0, 1 and 2 all end here. The reply may hold one section or both, and each
            // section present is passed to its own list.
            PullToRefreshManager.getInstance().onHeaderRefreshComplete();
            if (resultData.containsKey("online") && resultData.containsKey("attention")) {
                HashMap<String, Object> attention = (HashMap<String, Object>) resultData
                        .get("attention");
                HashMap<String, Object> online = (HashMap<String, Object>) resultData
                        .get("online");
                showUserList(online);
                showAttentionList(attention);
            } else if (resultData.containsKey("attention")) {
                HashMap<String, Object> attention = (HashMap<String, Object>) resultData
                        .get("attention");
                showAttentionList(attention);
            } else if (resultData.containsKey("online")) {
                HashMap<String, Object> online = (HashMap<String, Object>) resultData
                        .get("online");
                showUserList(online);
            }
        }
    }

    private void showUserList(HashMap<String, Object> online) {
        // A missing data_count counts as zero, which shows the empty title. A value that is not a
        // whole number makes Integer.valueOf throw NumberFormatException.
        count_online = 0;
        if (online.containsKey("data_count")) {
            count_online = Integer.valueOf(online.get("data_count").toString());
        }
        if (count_online == 0) {
            myAdapter.setEmptyTitle("暂无数据");
            lv_user_list.hide();
            lv_user_list.setHasMoreItems(false);
            usersList.clear();
            myAdapter.notifyDataSetChanged(false);
        } else {
            // Page 1 replaces the list. Later pages append, so a reloaded first page cannot leave
            // stale rows behind.
            if (page_online == 1) {
                PullToRefreshManager.getInstance().onHeaderRefreshComplete();
                usersList.clear();
            }
            // The string check keeps an empty "data" value from being cast to a list. Only a
            // non-blank value is appended.
            if (count_online > 0
                    && online.containsKey("data")
                    && online.get("data").toString().trim().length() > 0) {
                usersList.addAll((ArrayList<HashMap<String, Object>>) online
                        .get("data"));
                lv_user_list.show();

            } else {
                lv_user_list.hide();
            }
            // Paging ends once the loaded rows reach the total. For example, with data_count 25
            // and 10 rows per page, the size goes 10, then 20, so hasMore stays true, and reaches
            // 25 on page 3, which turns paging off.
            if (count_online == usersList.size()) {
                lv_user_list.hide();
                lv_user_list.setHasMoreItems(false);
            } else {
                lv_user_list.setHasMoreItems(true);
            }
            lv_user_list.setIsLoading(false);
            myAdapter.notifyDataSetChanged(false);
        }
    }

    private void showAttentionList(HashMap<String, Object> attention) {
        // This mirrors showUserList for the followed-users list. When the total is zero, though,
        // existing attentionList rows are left in place and only the empty title changes.
        count_attention = 0;
        if (attention.containsKey("data_count")) {
            count_attention = Integer.valueOf(attention.get("data_count")
                    .toString());
        }
        if (count_attention == 0) {
            attention_adapter.setEmptyTitle("暂无数据");
            lv_attention_list.hide();
            lv_attention_list.setHasMoreItems(false);
            attention_adapter.notifyDataSetChanged(false);
        } else {
            if (page_attention == 1) {
                PullToRefreshManager.getInstance().onHeaderRefreshComplete();
                attentionList.clear();
            }
            if (count_attention > 0
                    && attention.containsKey("data")
                    && attention.get("data").toString().trim().length() > 0) {
                attentionList.addAll((ArrayList<HashMap<String, Object>>) attention
                        .get("data"));
                lv_attention_list.show();
            } else {
                lv_attention_list.hide();
            }
            if (count_attention == attentionList.size()) {
                lv_attention_list.hide();
                lv_attention_list.setHasMoreItems(false);
            } else {
                lv_attention_list.setHasMoreItems(true);
            }
            lv_attention_list.setIsLoading(false);
            attention_adapter.notifyDataSetChanged(false);
        }
    }

    @Override
    protected void err(ResponseEntity entity) {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        switch (entity.getKey()) {
            case 0:
                // Key 0 is the first combined load, always at page 1, so no counter is rolled
                // back. Both lists only get the error title and a paging flag based on what is
                // already loaded.
                if (page_online == 1 && usersList.size() == 0) {
                    myAdapter.setEmptyTitle("网络出现问题，请重新加载");
                    myAdapter.notifyDataSetChanged(false);
                }
                lv_user_list.setIsLoading(false);
                if (usersList.size() != count_online) {
                    lv_user_list.show();
                    lv_user_list.setHasMoreItems(true);
                } else {
                    lv_user_list.setHasMoreItems(false);
                }
                if (page_attention == 1 && attentionList.size() == 0) {
                    attention_adapter.setEmptyTitle("网络出现问题，请重新加载");
                    attention_adapter.notifyDataSetChanged(false);
                }
                lv_attention_list.setIsLoading(false);
                if (attentionList.size() != count_attention) {
                    lv_attention_list.show();
                    lv_attention_list.setHasMoreItems(true);
                } else {
                    lv_attention_list.setHasMoreItems(false);
                }
                break;
            case 1:
            // A failed online load or search undoes the page++ made by the paging listener. A
            // retry then asks for the same page again, and page 1 never goes below 1.
            case 26:
                if (page_online == 1 && usersList.size() == 0) {
                    myAdapter.setEmptyTitle("网络出现问题，请重新加载");
                    myAdapter.notifyDataSetChanged(false);
                }
                if (page_online > 1) {
                    page_online--;
                }
                lv_user_list.setIsLoading(false);
                if (usersList.size() != count_online) {
                    lv_user_list.show();
                    lv_user_list.setHasMoreItems(true);
                } else {
                    lv_user_list.setHasMoreItems(false);
                }
                break;
            // This is the same rollback for the followed-users list under key 2.
            case 2:
                if (page_attention == 1 && attentionList.size() == 0) {
                    attention_adapter.setEmptyTitle("网络出现问题，请重新加载");
                    attention_adapter.notifyDataSetChanged(false);
                }
                if (page_attention > 1) {
                    page_attention--;
                }
                lv_attention_list.setIsLoading(false);
                if (attentionList.size() != count_attention) {
                    lv_attention_list.show();
                    lv_attention_list.setHasMoreItems(true);
                } else {
                    lv_attention_list.setHasMoreItems(false);
                }
                break;
            default:
                break;
        }

    }

    @InjectPullRefresh
    private void call(int key) {
        switch (key) {
            case 2:
                if (page_online == 1 && usersList.size() == 0) {
                    myAdapter.notifyDataSetChanged(true);
                }
                page_online = 1;
                getListData(page_online + "", "1");
                break;
            default:
                break;
        }
    }

    /**
     * One listener serves both lists and tells them apart by the parent's view id. The position
     * indexes straight into the matching data list.
     */
    AdapterView.OnItemClickListener onUserItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.lv_user_list) {
                if (usersList.size() == 0) {
                    return;
                }
                // A user can be picked only when both status and online equal 1. A missing field
                // throws a NullPointerException here.
                int status = Integer.valueOf(usersList.get(position).get("status").toString());
                int online = Integer.valueOf(usersList.get(position).get("online").toString());
                if (status != 1 || online != 1) {
                    Toast.makeText(activity, "该用户不在线", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Either opt-out flag set to "0" blocks the invite.
                if (usersList.get(position).get("invite_msg").toString().equals("0") || usersList.get(position).get("isPush").toString().equals("0")) {
                    Toast.makeText(activity, "该用户拒绝接受邀请", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (usersList.get(position).get("id").toString().equals(App.app.getSetting().getId())) {
                    Toast.makeText(activity, "无法邀请自己答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (usersList.get(position).get("id").toString().equals(App.app.getSetting().getId())) {
                    Toast.makeText(activity, "无法邀请自己答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ArrayList.contains and remove use HashMap.equals, which compares entries. So a
                // map with the same contents counts as already picked, even when it is another
                // object.
                if (select.contains(usersList.get(position))) {
                    select.remove(usersList.get(position));
                } else {
                    // The cap applies only when adding, so a pick can always be removed even at
                    // 10.
                    if (select.size() >= 10) {
                        Toast.makeText(activity, "邀请人数不能超过10人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    select.add(usersList.get(position));
                }
            }
            if (parent.getId() == R.id.lv_attention_list) {
                if (attentionList.size() == 0) {
                    return;
                }
                int status = Integer.valueOf(attentionList.get(position).get("status").toString());
                int online = Integer.valueOf(attentionList.get(position).get("online").toString());
                if (status != 1 || online != 1) {
                    Toast.makeText(activity, "该用户不在线", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (attentionList.get(position).get("invite_msg").toString().equals("0") || attentionList.get(position).get("isPush").toString().equals("0")) {
                    Toast.makeText(activity, "该用户拒绝接受邀请", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (attentionList.get(position).get("id").toString().equals(App.app.getSetting().getId())) {
                    Toast.makeText(activity, "无法邀请自己答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (select.contains(attentionList.get(position))) {
                    select.remove(attentionList.get(position));
                } else {
                    if (select.size() >= 10) {
                        Toast.makeText(activity, "邀请人数不能超过10人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    select.add(attentionList.get(position));
                }
            }
            // All three adapters are refreshed because the same select list drives the marks in
            // both lists and in the strip.
            myAdapter.notifyDataSetChanged();
            attention_adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener onlineUserInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's adapter must store the position in the view tag as a value whose string
            // form is a number. A non-numeric tag throws NumberFormatException.
            int position = Integer.valueOf(v.getTag().toString());
            if (usersList.get(position).get("id").toString().equals(App.app.getSetting().getId())) {
                Toast.makeText(activity, "自己本人", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity,
                        UserInfoActivity.class);
                intent.putExtra("id", usersList.get(position).get("id").toString());
                startActivity(intent);
            }
        }
    };
    View.OnClickListener attentionUserInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the online listener, this one has no check for the current user and opens the
            // profile for any row.
            int position = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent(activity,
                    UserInfoActivity.class);
            intent.putExtra("id", attentionList.get(position).get("id").toString());
            startActivity(intent);
        }
    };
    PagingListView.Pagingable onlineUserPagingListener = new PagingListView.Pagingable() {

        @Override
        public void onLoadMoreItems() {
            // The page is advanced before the request and rolled back in err if it fails. The
            // search text decides whether the next page comes from the list or from the search.
            page_online++;
            if (user_search_et.getText().toString().trim().length() == 0) {
                getListData(page_online + "", "1");
            } else {
                getName();
            }
        }
    };
    PagingListView.Pagingable attentionUserPagingListener = new PagingListView.Pagingable() {

        @Override
        public void onLoadMoreItems() {
            // The page moves up the same way for followed users, with request key 2.
            page_attention++;
            getListData(page_attention + "", "2");
        }
    };

    /**
     * The type selects the list: "2" is followed users, while "0" or "1" use the online list's
     * view. The type is also the request key, so ok and err can route the reply.
     */
    private void getListData(String page, String type) {
        // On a first-page load, hide() is called on the target list. Every load marks the list as
        // loading so the paging view does not request again.
        if (Integer.valueOf(page) == 1) {
            (type.equals("2") ? lv_attention_list : lv_user_list).hide();
        }
        (type.equals("2") ? lv_attention_list : lv_user_list).setIsLoading(true);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", page);
        // The page size is fixed at 10, which the totals comparison in showUserList and
        // showAttentionList relies on.
        params.put("count", "10");
        params.put("type", type);
        params.put("sessionid", App.app.getSetting().getSessionId());
        InternetConfig config = Constant.getInternetConfig();
        config.setKey(Integer.valueOf(type));
        getData("https://server.example/konwledge/phone/front/user/getUserList", params, config);
    }

    /**
     * Toggles the locked drawer. Bound to the attentoin_user image by the binder on that field.
     */
    private void onClick(View v) {
        if (drawer.isDrawerOpen(right_menu)) {
            drawer.closeDrawer(right_menu);
        } else {
            drawer.openDrawer(right_menu);
        }
    }
}

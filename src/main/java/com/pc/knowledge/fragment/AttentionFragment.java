/*
 * Shows one paged list of followed entries. The fragment's position decides which list type the
 * server is asked for and which screen a tapped row opens. Each page of 30 rows is appended to the
 * shared attention list, and that list is the adapter's backing data. page, count and attention
 * are shared by the load-more listener, the pull refresh, the bus event and the ok/err callbacks.
 * A pull refresh or a matching AttentionPager event clears the list and loads from page 1 again.
 * ok and err compare attention.size() with the server's data_count to decide whether more pages
 * remain.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.CompanyQuanActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.adapter.AttentionItemAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.AttentionPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AttentionFragment extends BaseFragment {

    /**
     * 获取当前Fragment的position
     */
    private static final String ARG_POSITION = "position";

    /**
     * Fragment当前的位置
     */
    private int position;

    /**
     * Built over the attention list itself, so rows appended by ok appear once
     * notifyDataSetChanged is called.
     */
    private AttentionItemAdapter adapter;

    @InjectView(down = true)
    private PagingListView lv_home_list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Replaced wholesale whenever a response carries a "users" map, and left unchanged when it
     * does not.
     */
    private HashMap<String, Object> users = new HashMap<String, Object>();
    /**
     * Collects rows across pages and is cleared only by call(2) and by onEventMainThread.
     */
    private ArrayList<HashMap<String, Object>> attention = new ArrayList<HashMap<String, Object>>();
    /**
     * Raised before each next-page request and lowered by err when that request fails, so it names
     * the last page that was asked for.
     */
    private int page = 1;
    /**
     * The server's total row count from the last successful response, checked against
     * attention.size() to decide whether more pages exist.
     */
    private int count = 0;
    private View view;

    /**
     * Field initializers run before the constructor body, so bus is already set here even though
     * it is declared further down.
     */
    public AttentionFragment() {
        bus.register(this);
    }

    private EventBus bus = EventBus.getDefault();

    /**
     * 监听下一页数据
     */
    PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            // Example: after page 1 has loaded, page becomes 2 and "2" is requested.
            page++;
            getListData(page + "");
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores indexes that have no entry in attention. The parameter position hides the
            // field, which is why the field is reached through AttentionFragment.this.
            if (position < attention.size()) {
                // In position 2 the whole row map goes along as "company" together with its id.
                // Every other position opens the user screen with the id only.
                if (AttentionFragment.this.position == 2) {
                    Intent intent = new Intent(activity,
                            CompanyQuanActivity.class);
                    HashMap<String, Object> company = attention.get(position);
                    intent.putExtra("company", company);
                    intent.putExtra("id", attention.get(position).get("id")
                            .toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("id", attention.get(position).get("id")
                            .toString());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 此方法是使用别一种方式创建Fragment的实例的
     *
     * @param position Fragment的position
     * @return Fragment对象
     */
    public static AttentionFragment newInstance(int position) {
        AttentionFragment f = new AttentionFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and injects only the first time it runs. Later calls return the same view, so
        // the adapter and its rows survive view re-creation.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_home_pager_item, null);
            Handler_Inject.injectFragment(this, view);
        }
        return view;
    }

    @InjectInit
    private void init() {
        adapter = new AttentionItemAdapter(activity, attention, imageLoader,
                position);
        lv_home_list.setAdapter(adapter);
        adapter.notifyDataSetChanged(false);
        lv_home_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                false, true));
        lv_home_list.setOnItemClickListener(itemClickListener);
        lv_home_list.setPagingableListener(loadMoreListener);
        lv_home_list.hide();
        lv_home_list.setHasMoreItems(false);
        PullToRefreshManager.getInstance().footerUnable();
        resetHeaderTitle(lv_home_list);
    }

    @InjectPullRefresh
    private void call(int type) {
        // Only type 2 reloads the list; every other type is ignored.
        switch (type) {
            case 2:
                // Clearing the list first means ok appends page 1 to an empty list instead of to
                // stale rows.
                attention.clear();
                adapter.notifyDataSetChanged(true);
                adapter.setPull(true);
                page = 1;
                getListData(page + "");
                break;
            default:
                break;
        }
    }

    private void getListData(String page) {
        // A first-page load hides the list until ok decides whether there is anything to show.
        if (Integer.valueOf(page) == 1) {
            lv_home_list.hide();
        }
        lv_home_list.setIsLoading(true);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // 当前页码
        params.put("page", page);
        // 当前每页数量
        params.put("count", "30");
        // sessionId
        params.put("sessionid", App.app.getSetting().getSessionId());

        // Maps the fragment position to the server type: 0 sends "1", 1 sends "0" and 2 sends "2".
        // Any other position sends no type.
        switch (position) {
            case 0:
                params.put("type", "1");
                break;
            case 1:
                params.put("type", "0");
                break;
            case 2:
                params.put("type", "2");
                break;
            default:
                break;
        }
        getData("https://api.server.example/konwledge/phone/front/user/attentionList", params,
                Constant.getInternetConfig());

    }

    @Override
    protected void ok(HashMap<String, Object> data, int key) {
        // 关闭刷新条
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        adapter.setEmptyTitle("暂无数据");
        HashMap<String, Object> result = (HashMap<String, Object>) data
                .get("data");
        // Reset before parsing, so a response without data_count counts as empty and takes the
        // count == 0 branch.
        count = 0;
        if (result.containsKey("data_count")) {
            count = Integer.valueOf(result.get("data_count").toString());
        }
        if (result.containsKey("users")) {
            users.clear();
            users.putAll((HashMap<String, Object>) result.get("users"));
        }
        if (count == 0) {
            adapter.setEmptyTitle("暂无数据");
            lv_home_list.hide();
            lv_home_list.setHasMoreItems(false);
            adapter.notifyDataSetChanged(false);
        } else {

            // Rows are appended only when the "data" value's text is non-blank. If it is blank,
            // the list is hidden but the total check below still runs.
            if (count > 0 && result.containsKey("data")
                    && result.get("data").toString().trim().length() > 0) {
                attention.addAll((ArrayList<HashMap<String, Object>>) result
                        .get("data"));
                lv_home_list.show();
            } else {
                lv_home_list.hide();
            }
            // Example: with data_count 45, page 1 brings 30 rows, and 30 != 45 keeps paging on.
            // Page 2 brings 15, and 45 == 45 turns paging off.
            if (count == attention.size()) {
                lv_home_list.hide();
                lv_home_list.setHasMoreItems(false);
            } else {
                lv_home_list.setHasMoreItems(true);
            }
            lv_home_list.setIsLoading(false);
            adapter.notifyDataSetChanged(false);
        }
    }

    @Override
    protected void err(ResponseEntity entity) {
        lv_home_list.setIsLoading(false);
        // 下一页没有取到，页码退回，再次滑动时重新加载该页
        if (page > 1) {
            page--;
        }
        // 关闭刷新条
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        PullToRefreshManager.getInstance().onFooterRefreshComplete();
        // Shows the network message only when nothing has loaded yet; rows already on screen are
        // kept as they are.
        if (page == 1 && attention.size() == 0) {
            adapter.setEmptyTitle("网络出现问题，请重新加载");
            adapter.notifyDataSetChanged(false);
        }
        // Example: 30 of 45 rows are loaded and page 2 fails. page drops back to 1, 30 != 45
        // re-enables paging, and the next scroll asks for page 2 again.
        if (attention.size() != count) {
            lv_home_list.show();
            lv_home_list.setHasMoreItems(true);
        } else {
            lv_home_list.setHasMoreItems(false);
        }
    }

    /**
     * Handles only events whose index matches this fragment's position. The list is cleared and
     * page reset here, on the main thread.
     */
    public void onEventMainThread(AttentionPager pager) {
        if (position == pager.index) {
            attention.clear();
            page = 1;
            lv_home_list.setHasMoreItems(false);
            adapter.notifyDataSetChanged(true);
            // The worker thread waits 300 ms and then only posts a message, so the reload itself
            // runs on the handler's thread and not on the worker.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Created with the fragment and bound to the looper of the thread that built it. It reads page
     * when the message arrives, which after an event is 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getListData(page + "");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in the constructor, so later events no longer reach this
        // destroyed fragment.
        bus.unregister(this);
    }
}

/*
 * Shows one tab of the user's collected items, where position 0 lists questions and 1 lists
 * papers. A pull refresh or a matching CollectPager event clears the list, resets page to 1 and
 * calls getListData, which requests 30 items per page for that collect type. The ok and err
 * overrides handle the results. ok appends rows to the shared collect list and compares the
 * server's data_count with the list size to decide whether paging continues. Scrolling to the end
 * raises page and fetches again, while err moves page back so the same page is retried. The
 * EventBus registration made in the constructor lasts until onDestroy.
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
import com.pc.knowledge.PaperDetailActivity;
import com.pc.knowledge.QuestionDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.CommonAdapter;
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.CollectPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CollectFragment extends BaseFragment {
    protected ImageLoader imageLoader;
    private View view;
    private CommonAdapter adapter;
    private static final String ARG_POSITION = "position";
    /**
     * Read from the arguments in onCreate; it also picks the adapter, the detail screen and the
     * collectType parameter.
     */
    private int position;
    @InjectView(down = true)
    private PagingListView lv_home_list;
    /**
     * The adapter holds this same list, so clearing or appending here changes what it shows once
     * it is notified.
     */
    private ArrayList<HashMap<String, Object>> collect = new ArrayList<HashMap<String, Object>>();
    /**
     * One-based page number; paging raises it before each request, and err lowers it again on
     * failure.
     */
    private int page = 1;
    /**
     * Total reported by the server in data_count, or 0 if absent; collect.size() is compared
     * against it to stop paging.
     */
    private int count = 0;
    private EventBus bus;

    public CollectFragment() {
	imageLoader = ImageLoader.getInstance();
	bus = EventBus.getDefault();
	// Registering here means every instance gets CollectPager events from construction, even
	// before it has a view.
	bus.register(this);
    }

    public static CollectFragment newInstance(int position) {
	CollectFragment f = new CollectFragment();
	Bundle b = new Bundle();
	b.putInt(ARG_POSITION, position);
	f.setArguments(b);
	return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	this.activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The inflated view is cached, so injection and the @InjectInit setup run only once even when
	// the view is requested again.
	if (view == null) {
	    view = inflater.inflate(R.layout.activity_home_pager_item, null);
	    Handler_Inject.injectFragment(this, view);
	}
	return view;
    }

    /**
     * 初始化View.
     */
    @InjectInit
    private void init() {
	switch (position) {
	// Both adapters are bound to the same collect list; only the row layout and detail screen
	// differ.
	case 0:
	    adapter = new QuestionListAdapter(activity, collect, imageLoader);
	    break;
	case 1:
	    adapter = new PaperListAdapter(activity, collect, imageLoader);
	    break;
	}
	lv_home_list.setAdapter(adapter);
	adapter.notifyDataSetChanged(false);
	lv_home_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	lv_home_list.setOnItemClickListener(itemClickListener);
	lv_home_list.setPagingableListener(pagingListener);
	// The list starts hidden with paging and footer off; no request is sent until a refresh or a
	// CollectPager event arrives.
	lv_home_list.hide();
	lv_home_list.setHasMoreItems(false);
	PullToRefreshManager.getInstance().footerUnable();
	resetHeaderTitle(lv_home_list);
    }

    @InjectPullRefresh
    private void call(int type) {
	// Only type 2 reloads from page 1; any other value is ignored.
	switch (type) {
	case 2:
	    collect.clear();
	    adapter.notifyDataSetChanged(true);
	    adapter.setPull(true);
	    page = 1;
	    getListData(page + "");
	    break;
	}
    }

    private void getListData(String page) {
	// Loading the first page hides the list, so old rows do not show while the fresh set loads.
	if (Integer.valueOf(page) == 1) {
	    lv_home_list.hide();
	}
	lv_home_list.setIsLoading(true);
	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	params.put("page", page);
	params.put("collectType", position + "");
	params.put("count", "30");
	// Requires a current session id from the app settings.
	params.put("sessionid", App.app.getSetting().getSessionId());
	getData("https://api.service.example/konwledge/phone/front/collect/list", params, Constant.getInternetConfig());
    }

    @Override
    protected void ok(HashMap<String, Object> data, int key) {
	PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	adapter.setEmptyTitle("暂无数据");
	// The payload sits under "data" and carries "data_count" (the total) and its own "data" (this
	// page's rows).
	HashMap<String, Object> serverdata = (HashMap<String, Object>) data.get("data");
	count = 0;
	if (serverdata.containsKey("data_count")) {
	    count = Integer.valueOf(serverdata.get("data_count").toString());
	}
	if (count == 0) {
	    adapter.setEmptyTitle("暂无数据");
	    lv_home_list.hide();
	    lv_home_list.setHasMoreItems(false);
	    adapter.notifyDataSetChanged(false);
	} else {
	    // The row list is appended only when its string form is not blank, so an empty value adds
	    // nothing.
	    if (count > 0 && serverdata.containsKey("data") && serverdata.get("data").toString().trim().length() > 0) {
		collect.addAll((ArrayList<HashMap<String, Object>>) serverdata.get("data"));
		lv_home_list.show();
	    } else {
		lv_home_list.hide();
	    }
	    // Example: with data_count 45, page 1 leaves 30 rows, so 30 != 45 keeps paging on; page 2
	    // brings the total to 45, so paging stops.
	    if (count == collect.size()) {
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
	PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	PullToRefreshManager.getInstance().onFooterRefreshComplete();
	// The network error text appears only when nothing has loaded yet; rows already shown stay as
	// they are.
	if (page == 1 && collect.size() == 0) {
	    adapter.setEmptyTitle("网络出现问题，请重新加载");
	    adapter.notifyDataSetChanged(false);
	}
	// count holds the last successful total, so a failed page that left rows outstanding keeps
	// paging on and lets the user scroll to retry it.
	if (collect.size() != count) {
	    lv_home_list.show();
	    lv_home_list.setHasMoreItems(true);
	} else {
	    lv_home_list.setHasMoreItems(false);
	}

    }

    PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {

	@Override
	public void onLoadMoreItems() {
	    // Incremented before the request; err rolls it back if the page fails.
	    page++;
	    getListData(page + "");
	}
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Positions past the data, such as a footer row, are ignored.
	    if (position >= collect.size())
		return;

	    HashMap<String, Object> item = collect.get(position);
	    Intent intent = new Intent();
	    // The qualified field is needed because the position parameter here is the clicked row,
	    // not the tab.
	    if (CollectFragment.this.position == 0) {
		intent.putExtra("id", item.get("id").toString());
		intent.putExtra("question", item);
		intent.setClass(activity, QuestionDetailActivity.class);
	    } else {
		intent.putExtra("paper", item);
		intent.putExtra("id", item.get("id").toString());
		intent.setClass(activity, PaperDetailActivity.class);
	    }
	    startActivity(intent);
	}
    };

    public void onEventMainThread(CollectPager collectPager) {
	// Events for other tabs are ignored; the matching tab clears its rows and restarts at page 1.
	if (this.position == collectPager.index) {
	    collect.clear();
	    page = 1;
	    lv_home_list.setHasMoreItems(false);
	    adapter.notifyDataSetChanged(true);
	    // The reload waits 300 ms on a background thread and then goes back through the handler,
	    // so the request starts on the handler's thread.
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
     * Created without a Looper, so it runs on the thread that built the fragment; it fetches
     * whatever page holds then, which is 1 after a CollectPager event.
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
	// Paired with the register call in the constructor so the destroyed fragment stops receiving
	// events.
	bus.unregister(this);
    };
}

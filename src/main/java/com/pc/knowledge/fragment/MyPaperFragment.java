/*
 * Shows one tab of the user's papers as a paged list: position 0 requests type 1 and position 1
 * type 2, ten per page. Loading starts only from a matching MyPaperPager event, a pull-to-refresh
 * or a scroll for more, and each of these resets or advances page before calling getListData. ok
 * appends each page to papers and compares the size with the server's data_count to decide whether
 * more pages exist. err steps page back so the same page is requested again.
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
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.MyPaperPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyPaperFragment extends BaseFragment {

	private static final String ARG_POSITION = "position";

	private int position;

	private View view;

	@InjectView(down = true)
	private PagingListView lv_home_list;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private HashMap<String, Object> users = new HashMap<>();
	/**
	 * Shared with the adapter, so clearing or appending here changes what the list shows after a
	 * notify.
	 */
	private ArrayList<HashMap<String, Object>> papers = new ArrayList<>();
	private PaperListAdapter adapter;
	/**
	 * Page last requested, starting at 1.
	 */
	private int page = 1;
	/**
	 * Total from data_count of the last successful response, compared with papers.size to decide
	 * whether more pages exist.
	 */
	private int count = 0;

	private EventBus bus = EventBus.getDefault();

	public MyPaperFragment() {
		bus.register(this);
	}

	public static MyPaperFragment newInstance(int position) {
		MyPaperFragment f = new MyPaperFragment();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_home_pager_item, null);
			Handler_Inject.injectFragment(this, view);
		}
		return view;
	}

	@InjectInit
	private void init() {
		adapter = new PaperListAdapter(activity, papers, imageLoader);
		lv_home_list.setAdapter(adapter);
		adapter.notifyDataSetChanged(false);
		lv_home_list
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						false, true));
		lv_home_list.setOnItemClickListener(itemClickListener);
		lv_home_list.setPagingableListener(pagingListener);
		lv_home_list.hide();
		lv_home_list.setHasMoreItems(false);
		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_home_list);
	}

	@InjectPullRefresh
	private void call(int type) {
		switch (type) {
		case 2:
			papers.clear();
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
		// On page 1 the list is hidden while loading. Positions other than 0 and 1 send no type.
		if (Integer.valueOf(page) == 1) {
			lv_home_list.hide();
		}
		lv_home_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		switch (position) {
		case 0:
			params.put("type", "1");
			break;
		case 1:
			params.put("type", "2");
			break;
		}
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://mb.service.example/konwledge/phone/front/paper/myList", params, Constant.getInternetConfig());
	}

	/**
	 * Worked example: data_count 25 with ten per page gives 10, 20, then 25 papers, and paging
	 * stays on until the size equals 25. A count of 0 hides the list and turns paging off without
	 * touching papers.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		adapter.setEmptyTitle("暂无数据");
		HashMap<String, Object> data_new = (HashMap<String, Object>) data
				.get("data");
		count = 0;
		if (data_new.containsKey("data_count")) {
			count = Integer.valueOf(data_new.get("data_count").toString());
		}
		if (data_new.containsKey("users")) {
			users.clear();
			users.putAll((HashMap<String, Object>) data_new.get("users"));
		}
		if (count == 0) {
			adapter.setEmptyTitle("暂无数据");
			lv_home_list.hide();
			lv_home_list.setHasMoreItems(false);
			adapter.notifyDataSetChanged(false);
		} else {
			// A positive count with an empty data value hides the list instead of appending.
			if (count > 0 && data_new.containsKey("data")
					&& data_new.get("data").toString().trim().length() > 0) {
				papers.addAll((ArrayList<HashMap<String, Object>>) data_new
						.get("data"));
				lv_home_list.show();
			} else {
				lv_home_list.hide();
			}
			if (count == papers.size()) {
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
		// Only an empty first page shows the network error title; later pages keep what is already
		// loaded.
		if (page == 1 && papers.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}

		// count still holds the last successful total, so paging stays on while fewer papers than
		// that are loaded.
		if (papers.size() != count) {
			lv_home_list.show();
			lv_home_list.setHasMoreItems(true);
		} else {
			lv_home_list.setHasMoreItems(false);
		}
	}

	PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			// Advances the page before requesting; err steps it back if the request fails.
			page++;
			getListData(page + "");
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Clicks on rows past the loaded papers, such as a footer, are ignored.
			if (position < papers.size()) {
				HashMap<String, Object> paper = papers.get(position);
				Intent intent = new Intent(activity, PaperDetailActivity.class);
				intent.putExtra("id", paper.get("id").toString());
				intent.putExtra("paper", paper);
				startActivity(intent);
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getListData(page + "");
		}
	};

	/**
	 * Clears the list and resets to page 1 at once, then handler reloads page 1 after a 300 ms
	 * wait on a new thread.
	 */
	public void onEventMainThread(MyPaperPager pager) {
		if (position == pager.index) {
			papers.clear();
			page = 1;
			lv_home_list.setHasMoreItems(false);
			adapter.notifyDataSetChanged(true);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

}

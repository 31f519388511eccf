/*
 * Shows one pager page of questions for a job id and pages through the server list ten items at a
 * time. Requests go out through the inherited getData, and replies come back in ok or err. Every
 * instance receives every QuestionPager event but acts only on its own position: it resets the
 * filter fields and clears the list. It then reloads after a 300 ms delay, running the request on
 * the main thread through a Handler. Pull-to-refresh restarts at page 1, and reaching the list end
 * requests the next page.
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
import com.pc.knowledge.QuestionDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.QuestionPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QuestionPagerFragment extends BaseFragment {

	private static final String ARG_POSITION = "position";// 该Fragment所对应的page

	private static final String JOB = "job";// 工种id

	// 首页listview
	@InjectView(down = true)
	private PagingListView lv_home_list;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 问题列表的adapter
	private QuestionListAdapter adapter;

	// 列表数据
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * 1-based; raised before a load-more request and lowered again by err, so a failed page is
	 * requested again next time.
	 */
	private int page = 1;// 当前加载的页数

	/**
	 * Total from the server's data_count; comparing it with listData.size() decides whether more
	 * pages exist.
	 */
	private int count = 0;// 问题总个数

	private int position;// 该Fragment所对应的page

	private String type = "-1";// 问题类别

	/**
	 * -1 means any status; onEventMainThread sets 0 for filter type 2 and 1 for type 1.
	 */
	private int status = -1;// 问题的状态

	private String essence = "0";// 精华 0否

	private String job = "-1";// 工种类型
	
	private View view;
	
	// bus用于主线程和业务线程之间数据传递，本质是发布订阅模式
	private EventBus bus = EventBus.getDefault();
	
	/**
	 *  优质(1)/普通(-1)
	 */
	private int isRich = -1;

	public QuestionPagerFragment() {
		// Registering in the constructor means events arrive even before onCreate; the matching
		// unregister is in onDestroy.
		bus.register(this);
	}

	/**
	 * position and job travel in the arguments Bundle, so they survive recreation by the fragment
	 * manager; onCreate reads them back.
	 */
	public static QuestionPagerFragment newInstance(int position, String job) {
		QuestionPagerFragment f = new QuestionPagerFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(JOB, job);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		job = getArguments().getString(JOB);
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
		adapter = new QuestionListAdapter(activity, listData, imageLoader);
		lv_home_list.setAdapter(adapter);
		adapter.notifyDataSetChanged(true);
		// Pauses image loading only while the list flings, not during a touch scroll.
		lv_home_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, true));
		lv_home_list.setOnItemClickListener(itemClickListener);
		lv_home_list.setPagingableListener(loadMoreListener);
		// Hidden and with no load-more until the first reply; the pull footer is disabled, so
		// further pages come only through loadMoreListener.
		lv_home_list.hide();

		lv_home_list.setHasMoreItems(false);

		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_home_list);
		resetHeaderTitle(lv_home_list, "刚刚");

	}

	@InjectPullRefresh
	private void call(int type) {
		switch (type) {
		case 2:
			if (page == 1 && listData.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			adapter.setPull(true);
			page = 1;
			getListData(page + "", job);
			break;
		}

	}

	/**
	 * 获取列表数据的方法
	 * 
	 * @param page
	 */
	private void getListData(String page, String job) {
		// A first-page request hides the list until ok decides whether to show it.
		if (Integer.valueOf(page) == 1) {
			lv_home_list.hide();
		}
		lv_home_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("jobId", job);
		params.put("essence", essence);
		params.put("status", status + "");
		params.put("isRich", isRich + "");
		params.put("type", type);
		// Page size; with 10 per page and count 25, three requests fill the list.
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		this.getData("https://mb.app.example/konwledge/phone/front/question/list",
				params, Constant.getInternetConfig());
	}

	// PagingListView的监听
	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			// Incremented first; if the request fails, err rolls it back.
			page++;
			getListData(page + "", job);
		}
	};

	// 问题列表点击的监听
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows past the data, such as a footer row, are ignored.
			if (position >= listData.size()) {
				return;
			}
			HashMap<String, Object> data = listData.get(position);
			Intent intent = new Intent();
			intent.putExtra("id", data.get("id").toString());
			// The whole item map goes along as a Serializable extra, besides its id as a string.
			intent.putExtra("question", data);
			intent.setClass(activity, QuestionDetailActivity.class);
			startActivity(intent);
		}
	};

	public void onEventMainThread(QuestionPager pager) {
		// Only the page whose position equals the event index reacts, and only when its list is
		// empty or the user picked a filter. Filters are reset first, so type 3 gives essence "1"
		// with status -1. Type 4 gives isRich 1, and type 0 leaves everything at "any".
		if (position == pager.index) {
			if (listData.size() == 0 || pager.isSelect) {
				essence = "0";
				status = -1;
				isRich = -1;
				if (pager.type == 0) {
					status = -1;
				} else if (pager.type == 2) {
					status = 0;
				} else if (pager.type == 1) {
					status = 1;
				} else if (pager.type == 3) {
					essence = "1";
				} else if(pager.type == 4) {
					isRich = 1;
				}
				lv_home_list.setHasMoreItems(false);
				listData.clear();
				adapter.notifyDataSetChanged(true);
				page = 1;
				// Waits 300 ms off the main thread, then the handler makes the request on the
				// thread that owns it.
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
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getListData(page + "", job);
		}
	};

	@Override
	protected void ok(HashMap<String, Object> result, int action) {
		adapter.setEmptyTitle("暂无数据");
		HashMap<String, Object> datas = (HashMap<String, Object>) result
				.get("data");
		if (datas.containsKey("data_count")) {
			count = Integer.valueOf(datas.get("data_count").toString());
		}
		if(datas.containsKey("jobs")) {
			App.app.getSetting().getAllJob().clear();
			ArrayList<HashMap<String,Object>> jobs = (ArrayList<HashMap<String,Object>>) datas.get("jobs");
			HashMap<String,Object> all = new HashMap<String, Object>();
			all.put("jobName", "所有");
			all.put("id", -1);
			all.put("typeId", 0);
			jobs.add(0,all);
			App.app.getSetting().getAllJob().addAll(jobs);
		}
		// A first-page reply replaces the list instead of appending and ends the header refresh.
		if (page == 1) {
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			listData.clear();
		}
		// With a total of 0 nothing is appended and only the adapter is refreshed.
		if (count == 0) {
			adapter.notifyDataSetChanged(false);
		} else {
			// The string check skips a "data" value that is present but empty.
			if (datas.containsKey("data")
					&& datas.get("data").toString().trim().length() > 0) {
				listData.addAll((ArrayList<HashMap<String, Object>>) datas
						.get("data"));
			}
			lv_home_list.setIsLoading(false);
			// Example: count 25 with 20 rows loaded keeps load-more on; the third page brings 25
			// and turns it off.
			if (listData.size() != count) {
				lv_home_list.show();
				lv_home_list.setHasMoreItems(true);
			} else {
				lv_home_list.setHasMoreItems(false);
			}
			adapter.notifyDataSetChanged(false);

		}
	}

	@Override
	protected void err(ResponseEntity response) {
		lv_home_list.setIsLoading(false);
		// 下一页没有取到，页码退回，再次滑动时重新加载该页
		if (page > 1) {
			page--;
		}
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		// The network message replaces the empty-list text only when nothing has been loaded.
		if (page == 1 && listData.size() == 0) {

			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		// Same rule as in ok, so the user can scroll again to retry the missing page.
		if (listData.size() != count) {
			lv_home_list.show();
			lv_home_list.setHasMoreItems(true);
		} else {
			lv_home_list.setHasMoreItems(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}
}

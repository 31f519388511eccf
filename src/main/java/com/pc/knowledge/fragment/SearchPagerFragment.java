/*
 * One tab of a paged search screen. The tab index given at creation picks a search type letter and
 * a matching list adapter, both over one shared result list. A SearchPager event whose index
 * matches this tab sets the keyword and clears the results; after a 300 ms sleep on a worker
 * thread it posts to the handler, which requests page 1. Responses land in ok or err, which append
 * rows, track the server's total and switch paging on or off. Scrolling to the end requests the
 * next page, pull-to-refresh restarts at page 1, and tapping a row opens a screen chosen by the
 * row's "t" field.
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
import android.widget.Toast;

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
import com.pc.knowledge.PaperDetailActivity;
import com.pc.knowledge.QuanDetailActivity;
import com.pc.knowledge.QuestionDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.adapter.CommonAdapter;
import com.pc.knowledge.adapter.CompanyListAdapter;
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.adapter.QuanListAdapter;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.adapter.SearchUserAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.SearchPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 搜索
 */
public class SearchPagerFragment extends BaseFragment {
	private static final String ARG_POSITION = "position";
	private int position;
	private View view;
	@InjectView(down = true)
	private PagingListView lv_home_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CommonAdapter adapter;
	/**
	 * Maps a user id string to that user's info. It is replaced whenever a response carries
	 * "users", and is read on click to attach a nickName to the tapped row.
	 */
	private HashMap<String, Object> users = new HashMap<String, Object>();
	/**
	 * The single list backing whichever adapter init creates. It is cleared for a new keyword or a
	 * refresh and appended to in ok, so its size is the number of rows loaded so far.
	 */
	private ArrayList<HashMap<String, Object>> search = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sent as the "type" request parameter. onCreate overwrites it for positions 0 to 4; any other
	 * position keeps "1".
	 */
	private String type = "1";
	/**
	 * page is the last page requested, and count is the server's data_count from the latest
	 * response; comparing count with search.size() decides whether more pages exist.
	 */
	private int page = 1, count = 0;
	private EventBus bus = EventBus.getDefault();
	/**
	 * The search keyword. It stays null until the first matching SearchPager event arrives.
	 */
	private String code = null;

	/**
	 * Stores the position in the arguments bundle, which is what onCreate reads back.
	 */
	public static SearchPagerFragment newInstance(int position) {
		SearchPagerFragment f = new SearchPagerFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Registers at construction so the tab receives SearchPager events until onDestroy unregisters
	 * it.
	 */
	public SearchPagerFragment() {
		bus.register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through newInstance; getArguments() is null otherwise.
		position = getArguments().getInt(ARG_POSITION);
		// For example, position 2 sends type "c", and init gives that tab the company adapter.
		switch (position) {
		case 0:
			type = "q";
			break;
		case 1:
			type = "p";
			break;
		case 2:
			type = "c";
			break;
		case 3:
			type = "t";
			break;
		case 4:
			type = "u";
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and injected only once and then reused, so the list keeps its rows
		// when the view is requested again.
		if (view == null) {
			view = inflater
					.inflate(R.layout.activity_home_pager_item, null);
			Handler_Inject.injectFragment(this, view);
		}
		return view;
	}

	@InjectInit
	private void init() {
		// Uses the same position mapping as onCreate; the adapter is only assigned for positions 0
		// to 4.
		switch (position) {
		case 0:
			adapter = new QuestionListAdapter(activity, search, imageLoader);
			break;
		case 1:
			adapter = new PaperListAdapter(activity, search, imageLoader);
			break;
		case 2:
			adapter = new CompanyListAdapter(activity, search, imageLoader);
			break;
		case 3:
			adapter = new QuanListAdapter(activity, search, imageLoader);
			break;
		case 4:
			adapter = new SearchUserAdapter(activity, search, imageLoader);
			break;

		default:
			break;
		}
		adapter.setEmptyTitle("请输入关键字进行检索");
		lv_home_list.setAdapter(adapter);
		adapter.notifyDataSetChanged(false);
		lv_home_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, true));
		lv_home_list.setOnItemClickListener(itemClickListener);
		// Before any search, the list is hidden, has no more items and has its footer disabled.
		lv_home_list.hide();
		lv_home_list.setPagingableListener(pagingListener);
		lv_home_list.setHasMoreItems(false);
		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_home_list);
	}

	/**
	 * Hides the list only for page 1, so later pages load below the rows already shown. The
	 * loading flag set here is cleared in ok or err.
	 */
	private void getListData(String page, String code) {
		if (Integer.valueOf(page) == 1) {
			lv_home_list.hide();
		}
		lv_home_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		// Each request asks for 30 rows; the fields go in insertion order because a LinkedHashMap
		// is used.
		params.put("count", "30");
		params.put("code", code);
		params.put("type", type);
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://search-host.example/konwledge/phone/front/home/search", params,
				Constant.getInternetConfig());
	}

	/**
	 * Reads the payload map under "data", taking the total from data_count (0 if absent) and the
	 * rows from the nested "data" list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		adapter.setEmptyTitle("暂无数据");
		HashMap<String, Object> result = (HashMap<String, Object>) data
				.get("data");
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
			// The rows are only appended if the nested "data" value prints as non-blank text.
			if (count > 0 && result.containsKey("data")
					&& result.get("data").toString().trim().length() > 0) {
				search.addAll((ArrayList<HashMap<String, Object>>) result
						.get("data"));
				lv_home_list.show();
			} else {
				lv_home_list.hide();
			}
			// For example, with count 45, page 1 brings 30 rows, so 30 differs from 45 and more
			// items stay enabled; page 2 adds 15, making 45 equal 45, so paging stops.
			if (count == search.size()) {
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
		if (page == 1) {
			if (search.size() == 0) {
				adapter.setEmptyTitle("网络出现问题，请重新加载");
				adapter.notifyDataSetChanged(false);
			}
		}
		// For example, with count 45 and 30 rows loaded, a failed page 2 leaves page at 1 and
		// paging on, so the next scroll asks for page 2 again.
		if (search.size() == count) {
			lv_home_list.setHasMoreItems(false);
		} else {
			lv_home_list.show();
			lv_home_list.setHasMoreItems(true);
		}
	}

	@InjectPullRefresh
	private void call(int type) {
		// Only type 2 is acted on: it clears the rows and reloads page 1 with the current keyword.
		switch (type) {
		case 2:
			search.clear();
			adapter.notifyDataSetChanged(true);
			adapter.setPull(true);
			page = 1;
			getListData(page + "", code);
			break;
		default:
			break;
		}
	}

	/**
	 * Increments page before the request; err undoes the increment if the request fails.
	 */
	PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			page++;
			getListData(page + "", code);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows past the data, such as a footer position, are ignored.
			if (position >= search.size()) {
				return;
			}
			HashMap<String, Object> item = search.get(position);
			// Copies the matching users entry into the row under "nickName" so the next screen
			// receives it with the row.
			if (item.containsKey("userId")) {
				if (users.containsKey(item.get("userId").toString())) {
					item.put("nickName",
							(HashMap<String, Object>) users.get(item
									.get("userId").toString()));
				}
			}
			// This local shadows the field. "i" and "quan_i" both open the circle detail screen
			// with type 3, while quan_c, quan_j, quan_p and quan_t pass 0, 1, 2 and 4. A value not
			// listed starts nothing.
			String type = item.get("t").toString();
			Intent intent = new Intent();
			if (type.equals("q")) {// 问题.
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("question", item);
				intent.setClass(activity, QuestionDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("i")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 3);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("c")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("company", item);
				intent.setClass(activity, CompanyQuanActivity.class);
				startActivity(intent);
			} else if (type.equals("p")) {// 论文
				intent.putExtra("paper", item);
				intent.putExtra("id", item.get("id").toString());
				intent.setClass(activity, PaperDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("quan_u")) {// 人.
				// The row's id is compared with the logged-in user's id; the user's own entry
				// shows a toast instead of opening a profile.
				if (item.get("id").toString().equals(App.app.getSetting().getId())) {
					Toast.makeText(activity, "自己本人", Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra("id", item.get("id").toString());
					intent.setClass(activity, UserInfoActivity.class);
					startActivity(intent);
				}
			} else if (type.equals("quan_c")) {
				intent.putExtra("user", item);
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 0);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("quan_j")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 1);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("quan_p")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 2);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("quan_i")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 3);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else if (type.equals("quan_t")) {
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("quan", item);
				intent.putExtra("type", 4);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in the constructor.
		bus.unregister(this);
	}

	/**
	 * Each tab receives every SearchPager event; only the tab whose position equals the event's
	 * index resets its keyword, page and rows.
	 */
	public void onEventMainThread(SearchPager pager) {
		if (position == pager.index) {
			code = pager.key;
			search.clear();
			page = 1;
			lv_home_list.setHasMoreItems(false);
			adapter.notifyDataSetChanged(true);
			// short delay before loading the first page on the main thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The pause happens on a worker thread so the main thread is not blocked;
						// the load itself is done through handler.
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
	 * A Handler made without a Looper binds to the thread that constructs the fragment. It reads
	 * page and code when the message is handled, not when it was posted.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getListData(page + "", code);
		};
	};
}

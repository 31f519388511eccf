/*
 * Lists the session's orders ten per page with the same paging scheme as the message list: page is
 * the next page to request, count is the server total, and listData grows in ok. Requests are told
 * apart by key. Key 50 is a list page, and key 51 is a notice request sent for one order when the
 * adapter's button fires noticeClickListener. Both keys share one err, so a failed notice goes
 * through the same list-state handling as a failed page load. Pull refresh and onRefersh restart
 * from page 1.
 */
package com.pc.knowledge;

import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.UserOrderListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的订单　＊
 * 
 */
@InjectLayer(value = R.layout.activity_question, parent = R.id.ll_contain)
public class UserOrderActivity extends CommonActivity {

	@InjectAll
	private Views v;

	/**
	 * 设置相关view初始化 *
	 */
	private class Views {

	}

	@InjectView(down = true)
	public PagingListView lv_question_list;

	/** 列表数据缓存 **/
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private UserOrderListAdapter adapter;
	/** 分页查询下一页的页码 **/
	private int page = 1;
	/** 分页查询总条数 **/
	private int count = 0;
	private String type = "1";

	private String userId = "";

	@InjectInit
	private void init() {
		userId = getIntent().getStringExtra("id");
		setTopTitle("我的订单");
		hideRight();

		// The adapter receives noticeClickListener, and each button's tag must be its row's index
		// in listData.
		adapter = new UserOrderListAdapter(activity, listData, imageLoader, noticeClickListener);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		getListData("1");

		lv_question_list.setPagingableListener(loadMoreListener);
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
	}

	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			getListData(page + "");
		}
	};

	@InjectPullRefresh
	private void call(int key) {
		switch (key) {
		case 2:
			//刷新数据
			if(page == 1 && listData.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;
		}
	}

	View.OnClickListener noticeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is parsed as an index into listData and that row's id is sent, so a tag
			// outside the list's range throws.
			notice(listData.get(Integer.valueOf(view.getTag().toString())).get("id").toString());
		}
	};

	/**
	 * 按订单 id 提交通知请求
	 */
	private void notice(String id) {
		showToast("数据提交中......");
		// Same hide rule as a first-page list request: while page is still 1, the list is hidden
		// during the notice.
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("sessionid", App.app.getSetting().getSessionId());
		param.put("id", id);
		InternetConfig config = Constant.getInternetConfig();
		// Key 51 sends the reply to the notice branch of ok, which only shows a toast and clears
		// the loading flag.
		config.setKey(51);
		getData(
				"https://api.knowledge.example/konwledge/phone/front/user/notice",
				param, config);
	}

	/**
	 * 获取数据列表
	 * @param page
	 */
	private void getListData(String page) {
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("sessionid", App.app.getSetting().getSessionId());
		param.put("page", page);
		param.put("count", "10");
		InternetConfig config = Constant.getInternetConfig();
		// Key 50 marks list pages in ok.
		config.setKey(50);
		getData(
				"https://api.knowledge.example/konwledge/phone/front/user/orders",
				param, config);
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
			switch (key) {
				case 50:
					HashMap<String, Object> result = (HashMap<String, Object>) data
							.get("data");
					if (result.containsKey("data")) {
						if (page == 1) {
							PullToRefreshManager.getInstance().onHeaderRefreshComplete();
							listData.clear();
						}
						// Advancing page here, rather than when sending, means a failed page is
						// requested again by the next load-more.
						page++;
						if (result.containsKey("data_count")) {
							count = Integer.valueOf(result.get("data_count").toString());;
						}

						if(count > 0) {
							ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result
									.get("data");
							listData.addAll(list);
						}
						lv_question_list.setIsLoading(false);
						// For example, count 12 after page 1 (10 items) keeps paging on, and page
						// 2 bringing listData to 12 stops it.
						if(listData.size() != count) {
							lv_question_list.show();
							lv_question_list.setHasMoreItems(true);
						} else {
							lv_question_list.setHasMoreItems(false);
						}
					}
					adapter.notifyDataSetChanged(false);
					break;
				case 51:
					showAuthToast("处理成功");
					lv_question_list.setIsLoading(false);
					break;
			}
	}

	@Override
	protected void err(ResponseEntity entry) {
			// Also reached when a notice request fails, since err gets no key to tell the two
			// apart.
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			if(page == 1 && listData.size() == 0) {
				adapter.setEmptyTitle("网络出现问题，请重新加载");
				adapter.notifyDataSetChanged(false);
			}

			lv_question_list.setIsLoading(false);
			if(listData.size() != count) {
				lv_question_list.show();
				lv_question_list.setHasMoreItems(true);
			} else {
				lv_question_list.setHasMoreItems(false);
			}
	}

	@Override
	public void onRefersh() {
		// Clears the list immediately rather than waiting for the first page, unlike call.
		page = 1;
		listData.clear();
		adapter.notifyDataSetChanged(true);
		getListData(page + "");
	}
}

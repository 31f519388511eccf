/*
 * Shows the questions one user has posted as a paged list loaded ten per request, using the
 * intent's id extra. getListData sends the page together with job and status, which are not
 * declared here, and the local type. ok merges each page into listData and raises page. err ends
 * the refresh and keeps what was loaded. Pull-to-refresh, onRefersh and load-more reuse
 * getListData with the current page. Tapping a row opens the question detail screen with the entry
 * and its id.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_question, parent = R.id.ll_contain)
public class UserQuestionActivity extends CommonActivity {

	@InjectAll
	private Views views;
	@InjectView(down = true)
	public PagingListView lv_question_list;
	private QuestionListAdapter adapter;
	/**
	 * The adapter holds this list, so it is changed only in place.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * page is the next page to request and goes up after each successful response; count is the
	 * total the server last reported.
	 */
	private int page = 1, count = 0;
	/**
	 * Sent as the type filter in every request; nothing here changes it from 1.
	 */
	private String type = "1";
	private String userId = "";

	@InjectInit
	private void init() {
		userId = getIntent().getStringExtra("id");
		setTopTitle("TA的题目");
		hideRight();
		adapter = new QuestionListAdapter(activity, listData, imageLoader);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		getListData("1");
		lv_question_list.setOnItemClickListener(questionItemClickListener);
		lv_question_list.setPagingableListener(questionPagingable);
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
	}

	@InjectPullRefresh
	private void call(int id) {
		switch (id) {
		case 2:
			// The loading state (true) is shown only when nothing has been loaded yet.
			if (page == 1 && listData.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;
		}

	}

	PagingListView.Pagingable questionPagingable = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			getListData(page + "");

		}
	};

	private void getListData(String page) {
		// A first-page request hides the list until a response shows it while more entries remain.
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("page", page);
		// job and status are read when each request is built, so their current values go with
		// every page.
		p.put("jobId", job);
		p.put("essence", "0");
		p.put("status", status + "");
		// -1 + "" gives the string "-1".
		p.put("isRich", -1 + "");
		p.put("type", type);
		p.put("count", "10");
		p.put("userId", userId);
		p.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/question/list", p,
				Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		HashMap<String, Object> mapData = ((HashMap<String, Object>) data
				.get("data"));
		// Without an inner data entry, page and count stay unchanged and only the adapter is
		// refreshed.
		if (mapData.containsKey("data")) {
			// A first-page response ends the header refresh and replaces the old entries instead
			// of appending.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				listData.clear();
			}
			page++;
			// If data_count is missing, the previous total is kept.
			if (mapData.containsKey("data_count")) {
				count = Integer.valueOf(mapData.get("data_count").toString());
			}
			if (count > 0) {
				listData.addAll(((ArrayList<HashMap<String, Object>>) mapData
						.get("data")));
			}
			lv_question_list.setIsLoading(false);
			// Example: with count 23 and ten per page, the list holds 10 and then 20 entries, so
			// paging continues; after the third page it holds 23, which equals count, so paging
			// stops.
			if (listData.size() != count) {
				lv_question_list.show();
				lv_question_list.setHasMoreItems(true);
			} else {
				lv_question_list.setHasMoreItems(false);
			}
		}

		adapter.notifyDataSetChanged(false);
	}

	@Override
	protected void err(ResponseEntity r) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The error text is set only when nothing was loaded; later failures keep the current
		// entries.
		if (page == 1 && listData.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		lv_question_list.setIsLoading(false);
		// page was not advanced, so while the totals differ, load-more retries the failed page.
		if (listData.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}

	}

	AdapterView.OnItemClickListener questionItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returns before the view check when nothing is loaded.
			if (listData.size() == 0) {
				return;
			}
			// Only clicks from the question list view open a detail screen.
			switch (parent.getId()) {
			case R.id.lv_question_list:

				// Positions past the last entry, such as a footer row, are ignored.
				if ((position <= 1 && listData.size() == 0)
						|| position >= listData.size()) {
					return;
				}
				HashMap<String, Object> data = listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", data.get("id").toString());
				intent.putExtra("question", data);
				intent.setClass(activity, QuestionDetailActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private class Views {

	}

	@Override
	public void onRefersh() {
		// The list is emptied, the adapter is put in its loading state and page 1 is requested
		// again.
		page = 1;
		listData.clear();
		adapter.notifyDataSetChanged(true);
		getListData(page + "");
	}

}

/*
 * Shows one user's papers as a paged list that loads ten entries per request, using the user id
 * from the launching intent. getListData sends a page request. ok merges each returned page into
 * the shared paper list, advances page and stores the server's total in count. err ends the
 * refresh and keeps the list as it is. Pull-to-refresh, onRefersh and the list's load-more
 * callback all go through getListData with page as the next page to fetch, and the page == 1 check
 * decides whether a response replaces the list or extends it.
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
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;
import com.pc.knowledge.view.PagingViewPageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_question, parent = R.id.ll_contain)
public class UserPaperActivity extends CommonActivity implements
		AdapterView.OnItemClickListener {
	@InjectAll
	private Views views;
	@InjectView(down = true)
	public PagingListView lv_question_list;
	private PaperListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled in place and never
	 * replaced by a new object.
	 */
	private ArrayList<HashMap<String, Object>> paper = new ArrayList<HashMap<String, Object>>();
	/**
	 * page is the next page number to request: it starts at 1 and goes up after each successful
	 * response. count is the last total the server reported.
	 */
	private int page = 1, count = 0;
	private String type = "1";
	private String userId = "";

	@InjectInit
	private void init() {
		userId = getIntent().getStringExtra("id");
		setTopTitle("TA的套题");
		hideRight();
		adapter = new PaperListAdapter(this, paper, imageLoader);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		getListData("1", job);
		lv_question_list.setOnItemClickListener(this);
		lv_question_list.setPagingableListener(paperPagingable);
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
	}

	@InjectPullRefresh
	private void call(int id) {
		switch (id) {
		case 2:
			// The adapter is switched to its loading state (argument true) only when nothing has
			// loaded yet.
			if (page == 1 && paper.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "", job);
			break;
		}

	}

	PagingViewPageListView.Pagingable paperPagingable = new PagingViewPageListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			// Requests the number held in page, which ok has already moved past the last loaded
			// page.
			getListData(page + "", job);
		}
	};

	private void getListData(String page, String job) {
		// A first-page request hides the list; a later response calls show while more entries
		// remain.
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("page", page);
		// These filter values are fixed; only page, userId and the session id change between
		// requests.
		p.put("jobId", "-1");
		p.put("free", "0");
		p.put("type", "-1");
		p.put("essence", "0");
		p.put("userId", userId);
		p.put("count", "10");
		p.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/paper/list", p,
				Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		HashMap<String, Object> mapData = ((HashMap<String, Object>) data
				.get("data"));
		// Without an inner data entry, page and count stay unchanged and only the adapter is
		// refreshed.
		if (mapData.containsKey("data")) {
			// A first-page response ends the pull-to-refresh header and replaces the list instead
			// of appending to it.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				paper.clear();
			}
			page++;
			// If data_count is absent, the count from the previous response still applies.
			if (mapData.containsKey("data_count")) {
				count = Integer.valueOf(mapData.get("data_count").toString());
			}
			if (count > 0) {
				paper.addAll(((ArrayList<HashMap<String, Object>>) mapData
						.get("data")));
			}
			lv_question_list.setIsLoading(false);
			// Example: with count 25 and ten per page, the list holds 10 and then 20 entries, so
			// paging continues; after the third page 25 is not below 25 and paging stops.
			if (paper.size() < count) {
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
		// The error text is set only when nothing has been shown; an error on a later page keeps
		// the entries already loaded.
		if (page == 1 && paper.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		lv_question_list.setIsLoading(false);
		// Paging stays on while fewer entries than count are held, and page was not advanced, so
		// load-more asks for the failed page again.
		if (paper.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Clicks on positions with no paper entry, such as a footer row or an empty list, do
		// nothing.
		if ((position <= 1 && paper.size() == 0)
				|| position >= paper.size()) {
			return;
		}

		Intent intent = new Intent(activity, PaperDetailActivity.class);
		intent.putExtra("paper", paper.get(position));
		// The detail screen gets the whole entry map and also its id as a string.
		intent.putExtra("id", paper.get(position).get("id").toString());
		startActivity(intent);
	}

	private class Views {

	}

	@Override
	public void onRefersh() {
		// status is inherited: -1 becomes 0, 0 becomes 2 and 1 stays 1, and then the list reloads
		// from page 1.
		if (status == -1) {
			status = 0;
		} else if (status == 0) {
			status = 2;
		} else if (status == 1) {
			status = 1;
		}
		page = 1;
		paper.clear();
		// The list is emptied and the adapter put in its loading state before the first page is
		// requested again.
		adapter.notifyDataSetChanged(true);
		getListData(page + "", job);
	}

}

/*
 * Shows a paged list of users for the id passed in the "id" extra, asking for 30 rows per request.
 * getListData sends each request, and ok or err handle the reply. page holds the last page
 * requested: pull refresh and onRefersh reset it to 1, and load-more adds 1. ok appends the rows
 * and compares data_count with the number held to decide whether paging goes on. Tapping a row
 * opens that user's profile, unless the row is the signed-in user.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.AttentionItemAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_question)
public class UserAttentionActivity extends CommonActivity implements
		AdapterView.OnItemClickListener {

	private class Views {

	}

	@InjectAll
	private Views v;

	@InjectView(down = true)
	public PagingListView lv_question_list;

	private ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();

	/**
	 * page starts at 1. count holds data_count from the last successful reply.
	 */
	private int page = 1;
	private int count = 0;
	private AttentionItemAdapter adapter;
	private String userId = "";

	@InjectInit
	private void init() {
		Intent it = getIntent();
		userId = it.getStringExtra("id");
		setTopTitle("粉丝");
		hideRight();
		adapter = new AttentionItemAdapter(this, users, imageLoader, 1);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		// The first page is requested before the click and paging listeners are attached.
		getListData("1");
		lv_question_list.setOnItemClickListener(this);
		lv_question_list.setPagingableListener(loadMoreListener);
		lv_question_list.hide();
		lv_question_list.setHasMoreItems(false);
		resetHeaderTitle(lv_question_list);
	}

	@InjectPullRefresh
	private void call(int type) {
		switch (type) {
		case 2:
			if (page == 1 && users.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;
		}
	}

	private void getListData(String page) {
		// For the first page the list's hide is called before the request goes out.
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("count", "30");
		params.put("userId", userId);
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("type", "0");
		getData("https://api.example/konwledge/phone/front/user/attentionList", params,
				Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		adapter.setEmptyTitle("暂无数据");
		HashMap<String, Object> map = (HashMap<String, Object>) data.get("data");
		count = 0;
		if (map.containsKey("data_count")) {
			count = Integer.valueOf(map.get("data_count").toString());
		}
		// A first-page reply replaces the rows; a later page is appended to them.
		if (page == 1) {
			users.clear();
		}
		if (count == 0) {
			adapter.setEmptyTitle("暂无数据");
			lv_question_list.hide();
			lv_question_list.setHasMoreItems(false);
			adapter.notifyDataSetChanged(false);

		} else {
			// Rows are added only if the data entry's text form is not blank.
			if (count > 0 && map.containsKey("data")
					&& map.get("data").toString().trim().length() > 0) {
				users.addAll((ArrayList<HashMap<String, Object>>) map
						.get("data"));
				lv_question_list.show();
			} else {
				lv_question_list.hide();
			}
			// With data_count 45, page 1 gives 30 rows, which is not 45, so paging continues. Page
			// 2 brings the total to 45 and paging stops.
			if (count == users.size()) {
				lv_question_list.hide();
				lv_question_list.setHasMoreItems(false);
			} else {
				lv_question_list.setHasMoreItems(true);
			}
			lv_question_list.setIsLoading(false);
			adapter.notifyDataSetChanged(false);
		}
	}

	@Override
	protected void err(ResponseEntity res) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && users.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		// A failed page is rolled back, so the next load-more asks for it again. If page 3 fails,
		// page drops to 2 and the next load requests 3.
		if (page > 1) {
			page--;
		}
		lv_question_list.setIsLoading(false);
		// Paging stays on while fewer rows are held than the last data_count reported.
		if (users.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			page++;
			getListData(page + "");
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no users, taps on positions 0 and 1 do nothing.
		if (position <= 1 && users.size() == 0) {
		} else if (position < users.size()) {
			// Compares the row's id with the signed-in user's id and shows a toast instead of
			// opening that user's own profile.
			if (users.get(position).get("id").toString()
					.equals(App.app.getSetting().getId())) {
				Toast.makeText(activity, "自己本人", Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(activity, UserInfoActivity.class);
				it.putExtra("id", users.get(position).get("id").toString());
				startActivity(it);
			}
		}
	}

	@Override
	public void onRefersh() {
		page = 1;
		users.clear();
		adapter.notifyDataSetChanged(true);
		getListData(page + "");
	}
}

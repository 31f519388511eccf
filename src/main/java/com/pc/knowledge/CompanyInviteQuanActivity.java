/*
 * Lists the interviews linked to one company, ten per request, in a paging list view. init reads
 * the company id, sets up the adapter and the load-more and item-click listeners, then asks for
 * page 1. Each reply reaches ok or err. ok appends rows to quan, advances page, and turns
 * load-more on while quan is still smaller than the reported data_count. A pull refresh with id 2
 * resets page to 1 and reloads. Tapping a row opens its detail screen.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.InviteQuanListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 公司面试列表页
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company_quan)
public class CompanyInviteQuanActivity extends CommonActivity {
	@InjectAll
	private Views v;

	@InjectView(down = true)
	public PagingListView lv_company_list;

	private InviteQuanListAdapter myAdapter;

	/** 面试列表数据 */
	private ArrayList<HashMap<String, Object>> quan = new ArrayList<HashMap<String, Object>>();
	/**
	 * Next page to request. It starts at 1 and is raised by each successful reply.
	 */
	private int page = 1;
	/**
	 * Total reported by the server in data_count. It is compared with quan.size() to decide
	 * whether more pages exist.
	 */
	private int count = 0;

	private String companyId = "";

	@InjectInit
	private void init() {
		// Expects the "companyId" extra to be the whole company map, as CompanyDetailActivity
		// passes it, and keeps only its "id".
		companyId = ((HashMap<String, Object>) getIntent().getSerializableExtra("companyId")).get("id").toString();
		setTopTitle("所有面试");
		this.hideRight();
		myAdapter = new InviteQuanListAdapter(this, quan, imageLoader);
		myAdapter.setLoading(true);
		lv_company_list.setAdapter(myAdapter);
		lv_company_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_company_list.setOnItemClickListener(itemClickListener);

		myAdapter.notifyDataSetChanged(true);
		lv_company_list.setPagingableListener(loadMoreListener);
		lv_company_list.hide();
		getListData(page + "");
		resetHeaderTitle(lv_company_list);
	}

	@Override
	protected void ok(HashMap<String, Object> json, int from) {
		lv_company_list.setIsLoading(false);
		HashMap<String, Object> data = (HashMap<String, Object>) json.get("data");
		if (data.containsKey("data")) {
			// A reply for page 1 replaces the list, so a refresh does not duplicate rows.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				quan.clear();
			}
			if (data.containsKey("data_count"))
				count = Integer.valueOf(data.get("data_count").toString());

			if (count > 0) {
				quan.addAll((ArrayList<HashMap<String, Object>>) data.get("data"));
			}
		}
		// page advances on every successful reply, even one without a "data" key.
		page++;
		// Example: data_count 25 gives sizes 10, 20 and 25. Only after the third reply do they
		// match and load-more stop.
		if (quan.size() != count) {
			lv_company_list.show();
			lv_company_list.setHasMoreItems(true);
		} else {
			lv_company_list.setHasMoreItems(false);
		}
		myAdapter.notifyDataSetChanged(false);
	}

	@Override
	protected void err(ResponseEntity r) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The error text is shown only when nothing has loaded yet. page is not advanced, so the
		// next load-more asks for the same page again.
		if (page == 1 && quan.size() == 0) {
			myAdapter.setEmptyTitle("网络出现问题，请重新加载");
			myAdapter.notifyDataSetChanged(false);
		}
		lv_company_list.setIsLoading(false);
		if (quan.size() != count) {
			lv_company_list.show();
			lv_company_list.setHasMoreItems(true);
		} else {
			lv_company_list.setHasMoreItems(false);
		}
	}

	@InjectPullRefresh
	private void call(int id) {
		switch (id) {
		// Only refresh id 2 is handled; other ids are ignored.
		case 2:
			if (page == 1 && quan.size() == 0)
				myAdapter.notifyDataSetChanged(true);
			page = 1;
			getListData(page + "");
			break;

		default:
			break;
		}
	}

	/** 列表点击事件 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (quan.size() == 0)
				return;
			// Ignores positions beyond the loaded data.
			if (position >= quan.size())
				return;
			HashMap<String, Object> data = quan.get(position);
			Intent intent = new Intent();
			// The detail screen gets the id, the full row map and type 3.
			intent.putExtra("id", data.get("id").toString());
			intent.putExtra("quan", data);
			intent.putExtra("type", 3);
			intent.setClass(CompanyInviteQuanActivity.this, QuanDetailActivity.class);
			startActivity(intent);
		}
	};

	/** 列表底部加载更多 */
	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			getListData(page + "");
		}
	};

	private void getListData(String page) {
		// Requesting page 1 hides the list until a reply arrives.
		if (Integer.valueOf(page) == 1) {
			lv_company_list.hide();
		}
		lv_company_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("companyId", companyId);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://service.example/konwledge/phone/front/quan/inviteQuan", params, Constant.getInternetConfig());
	}

	@InjectMethod({ @InjectListener(ids = { R.id.right }, listeners = OnClick.class) })
	private void rightClick(View v) {
		Intent intent = new Intent(this, ReleaseQuanActivity.class);
		intent.putExtra("type", 3);
		startActivity(intent);
	}

	private class Views {

	}
}

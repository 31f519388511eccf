/*
 * Shows a paged list of items fetched from a server, with a header view that shows counts and
 * notices. init builds the header and adapter, then requests page 1. ok merges each successful
 * response into the quan list, which the adapter shares, and advances page. err only updates the
 * list state. Pull-to-refresh resets page to 1, and the paging callback requests whatever page is
 * next. Comparing quan.size() with the server's count decides whether the list offers more pages.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.net.Uri;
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
import com.pc.knowledge.view.manage.InviteQuanViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 约圈列表界面
 * 
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company_quan)
public class InviteQuanActivity extends CommonActivity {
	private class Views {

	}

	@InjectAll
	private Views views;
	private InviteQuanViewManage companyQuanViewManage;
	@InjectView(down = true)
	public PagingListView lv_company_list;
	private InviteQuanListAdapter myAdapter;
	private ArrayList<HashMap<String, Object>> quan = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> notes = new ArrayList<HashMap<String, Object>>();

	/**
	 * Next page to request. It starts at 1 and only ok advances it, so a failed request is retried
	 * with the same page number.
	 */
	private int page = 1;
	/**
	 * Total reported by the server's data_count. It stays 0 until a response carries that key.
	 */
	private int count = 0;

	@InjectInit
	private void init() {
		setTopTitle(R.string.invite_share_title);
		setRight(R.drawable.add_company_icon);
		companyQuanViewManage = new InviteQuanViewManage();
		myAdapter = new InviteQuanListAdapter(this, quan, imageLoader);
		myAdapter.setLoading(true);
		// The header is added before setAdapter and takes list position 0, so item positions are
		// offset by one in the click listener.
		lv_company_list.addHeaderView(companyQuanViewManage.getView(this, 2, ""));
		lv_company_list.setAdapter(myAdapter);
		lv_company_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		lv_company_list.setOnItemClickListener(quanItemClickListener);
		myAdapter.notifyDataSetChanged(true);
		lv_company_list.setPagingableListener(pagingCallback);
		// Stays hidden until ok or err calls show, which they do only while quan.size() differs
		// from count.
		lv_company_list.hide();
		// 设置列表的头部标题
		resetHeaderTitle(lv_company_list);
		resetHeaderTitle(lv_company_list, "刚刚");
		// 请求服务器数据
		getListData(String.valueOf(page));
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		lv_company_list.setIsLoading(false);
		HashMap<String, Object> resultData = (HashMap<String, Object>) data
				.get("data");

		// A response with day_count is also read for data_count, and the header shows both values.
		if (resultData.containsKey("day_count")) {
			companyQuanViewManage.setData(resultData.get("day_count")
					.toString(), resultData.get("data_count").toString());
		}

		// Notices are filled only while the list is empty, so later pages and refreshes neither
		// duplicate them nor rebind the header click handler.
		if (resultData.containsKey("notes") && notes.size() == 0) {
			notes.addAll((ArrayList<HashMap<String, Object>>) resultData
					.get("notes"));
			companyQuanViewManage.setData(notes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each notice view's tag holds its index into notes as text.
					HashMap<String, Object> item = notes.get(Integer
							.valueOf(v.getTag().toString()));
					// Style "0" opens the trimmed "orther" value as a URI through ACTION_VIEW; any
					// other style opens the detail screen.
					if (item.get("style").toString().equals("0")) {
						Uri uri = Uri.parse(item.get("orther").toString()
								.trim());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					} else {
						Intent intent = new Intent();
						// typeId values 0 to 4 are copied as the int "type" extra; any other value
						// adds no type extra.
						switch (Integer.valueOf(item.get("typeId").toString())) {
						case 0:
							intent.putExtra("type", 0);
							break;
						case 1:
							intent.putExtra("type", 1);
							break;
						case 2:
							intent.putExtra("type", 2);
							break;
						case 3:
							intent.putExtra("type", 3);
							break;
						case 4:
							intent.putExtra("type", 4);
							break;
						}
						intent.putExtra("id", item.get("noticeId").toString());
						intent.setClass(InviteQuanActivity.this,
								QuanDetailActivity.class);

						startActivity(intent);
					}
				}
			});
		}

		if (resultData.containsKey("data")) {
			// Page 1 means a first load or a refresh, so the header refresh finishes and old items
			// are cleared before the new ones are added.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				quan.clear();
			}
			if (resultData.containsKey("data_count")) {
				count = Integer.valueOf(resultData.get("data_count").toString())
						.intValue();
			}
			if (count > 0) {
				quan.addAll((ArrayList<HashMap<String, Object>>) resultData
						.get("data"));
			}
		}

		// Advances after every successful response, even one without a "data" key.
		page++;
		// With count 25 and 10 items per page, quan grows 10, 20, 25; more items stay enabled
		// until the size reaches 25.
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
		// The error text replaces the list only when nothing has loaded yet; otherwise the items
		// already shown stay.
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

	/**
	 * 约圈的列表点击事件
	 * 
	 */
	AdapterView.OnItemClickListener quanItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 位置0是列表头部
			if (position >= 1 && position <= quan.size()) {
				HashMap<String, Object> item = quan.get(position - 1);
				// 跳转详情界面
				Intent intent = new Intent();

				intent.putExtra("id", item.get("id").toString());
				// The whole item map is passed along, since HashMap is Serializable.
				intent.putExtra("quan", item);
				intent.putExtra("type", 3);
				intent.setClass(InviteQuanActivity.this,
						QuanDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 做分页的操作
	 * 
	 */
	PagingListView.Pagingable pagingCallback = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {

			// ok has already advanced page, so this fetches the page after the last one loaded.
			getListData(String.valueOf(page));
		}

	};

	@InjectPullRefresh
	private void call(int key) {
		switch (key) {
		// Only refresh key 2 is handled; other keys do nothing.
		case 2:
			if (page == 1 && quan.size() == 0) {
				// Shows the adapter's loading state again when nothing has been loaded yet.
				myAdapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(String.valueOf(page));
			break;
		}
	}

	/**
	 * 获取数据列表
	 */
	private void getListData(String page) {
		// Page 1 hides the list during the load, matching init and refresh.
		if (Integer.valueOf(page) == 1) {
			lv_company_list.hide();
		}
		lv_company_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		// Asks for 10 items per page.
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://mb.server.example/konwledge/phone/front/quan/inviteQuan", params, Constant.getInternetConfig());
	}

	@InjectMethod(@InjectListener(ids = R.id.right, listeners = OnClick.class))
	private void rightClick(View view) {
		Intent intent = new Intent(this, ReleaseQuanActivity.class);
		// Type 3 matches the type the item click listener sends to the detail screen.
		intent.putExtra("type", 3);
		startActivity(intent);
	}

}

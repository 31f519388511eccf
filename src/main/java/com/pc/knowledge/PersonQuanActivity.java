/*
 * Shows a paged list of circle posts below a header with summary counts and clickable notes, and
 * lets the user open a post or go to the posting screen. init builds the header and adapter and
 * asks for page 1. Each reply reaches ok, which fills the header, appends rows and advances page.
 * The paging listener asks for the next page, and a pull-down refresh resets page to 1. All of
 * these share page, count, quan and notes.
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
import com.pc.knowledge.adapter.QuanListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;
import com.pc.knowledge.view.manage.QuanViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 人脉圈主页面
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company_quan)
public class PersonQuanActivity extends CommonActivity {

	/**
	 * Backs the adapter. Because the header sits at list position 0, list position n shows quan
	 * index n-1.
	 */
	private ArrayList<HashMap<String, Object>> quan = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled only once, from the first reply that carries notes. Each note view's tag is its index
	 * into this list.
	 */
	private ArrayList<HashMap<String, Object>> notes = new ArrayList<HashMap<String, Object>>();
	@InjectView(down = true)
	public PagingListView lv_company_list;
	private QuanListAdapter myAdapter;
	/**
	 * The next page to request. It starts at 1, goes up by one after every successful reply, and
	 * goes back to 1 on pull refresh.
	 */
	private int page = 1;
	/**
	 * The total number of rows reported by the server as data_count. Comparing it with quan.size()
	 * decides whether more pages exist.
	 */
	private int count = 0;

	private QuanViewManage companyQuanViewManage;

	@InjectInit
	private void init() {
		setTopTitle(R.string.malong_title);
		setRight(R.drawable.add_company_icon);
		companyQuanViewManage = new QuanViewManage();
		myAdapter = new QuanListAdapter(this, quan, imageLoader);
		myAdapter.setLoading(true);
		// The header view is added before setAdapter so it is part of the list from the start.
		lv_company_list.addHeaderView(companyQuanViewManage.getView(this, 1, ""));
		lv_company_list.setAdapter(myAdapter);
		lv_company_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_company_list.setOnItemClickListener(itemClickListener);
		myAdapter.notifyDataSetChanged(true);
		lv_company_list.setPagingableListener(pagingListener);
		// The list stays hidden until a reply arrives. getListData hides it again for every page-1
		// request.
		lv_company_list.hide();

		resetHeaderTitle(lv_company_list);
		resetHeaderTitle(lv_company_list, "刚刚");

		getListData(page + "");

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header, and positions past quan.size() are not rows. For example,
			// position 3 opens quan.get(2).
			if (position < 1 || position > quan.size()) {
				return;
			}
			HashMap<String, Object> info = quan.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("id", info.get("id").toString());
			intent.putExtra("quan", info);
			intent.putExtra("type", 2);
			intent.setClass(PersonQuanActivity.this, QuanDetailActivity.class);
			startActivity(intent);
		};
	};

	PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {

			// ok has already advanced page, so this requests the first page not yet loaded.
			getListData(page + "");
		}
	};

	@Override
	protected void ok(HashMap<String, Object> info, int key) {
		// Clears the loading flag so the paging listener can fire again.
		lv_company_list.setIsLoading(false);

		HashMap<String, Object> data = (HashMap<String, Object>) info.get("data");

		// The header counts are only updated when person_count is present. day_count and
		// data_count are then read without a check.
		if (data.containsKey("person_count")) {
			companyQuanViewManage.setData(data.get("person_count").toString(), data.get("day_count").toString(), data.get("data_count").toString());
		}

		if (data.containsKey("notes") && notes.size() == 0) {

			notes.addAll((ArrayList<HashMap<String, Object>>) data.get("notes"));
			companyQuanViewManage.setData(notes, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, Object> item = notes.get(Integer.valueOf(v.getTag().toString()));

					// When style is "0", the orther field is opened as a URI with ACTION_VIEW.
					// Otherwise the detail screen opens with the noticeId, and typeId 0–4 is
					// copied as the type extra. Any other typeId adds no type extra.
					if (item.get("style").toString().equals("0")) {
						Uri uri = Uri.parse(item.get("orther").toString().trim());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					} else {

						Intent intent = new Intent();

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

						default:
							break;
						}
						intent.putExtra("id", item.get("noticeId").toString());

						intent.setClass(PersonQuanActivity.this, QuanDetailActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		if (data.containsKey("data")) {
			// A page-1 reply means a first load or a refresh, so the refresh header is completed
			// and the old rows are dropped before the new ones are appended.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				quan.clear();
			}

			if (data.containsKey("data_count")) {
				count = Integer.valueOf(data.get("data_count").toString());
			}

			if (count > 0) {

				quan.addAll((ArrayList<HashMap<String, Object>>) data.get("data"));
			}
		}
		// page advances even when the reply has no data key.
		page++;
		// More pages are offered while the loaded row count differs from the total. For example,
		// with count 25, 20 loaded rows keep paging on, and 25 rows stop it.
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
		// The network-error message is shown only when the first page failed and nothing is on
		// screen yet. Rows already loaded stay visible.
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
	private void call(int tag) {

		switch (tag) {
		// Setting page to 1 makes ok clear quan before the fresh rows are added.
		case 2:// 下拉刷新
			if (page == 1 && quan.size() == 0) {
				myAdapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the request with a fixed page size of 10 and the stored session id. The reply comes
	 * back through ok or err.
	 */
	private void getListData(String page) {

		if (Integer.valueOf(page) == 1) {
			lv_company_list.hide();
		}
		lv_company_list.setIsLoading(true);

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://mb.knowledge.example/konwledge/phone/front/quan/acmenQuan", params, Constant.getInternetConfig());

	}

	private class Views {

	}

	@InjectMethod( { @InjectListener(ids = R.id.right, listeners = OnClick.class) })
	private void rightClick(View v) {
		// Opens the posting screen with type 2, the same type value used for post details here.
		Intent intent = new Intent(this, ReleaseQuanActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	@InjectAll
	private Views views;
}

/*
 * Shows the paged list of posts for the user's job, under a header that holds job statistics and a
 * notice strip. init sets up the title, header and adapter, then asks for page 1 through
 * getListData. Each reply lands in ok, or in err on failure. ok refreshes the header, appends rows
 * to quan and moves page forward. Paging, pull-to-refresh and the list's load-more callback all go
 * back through getListData. The page and count fields, which they share, decide when loading
 * stops.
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
import com.android.pc.util.Handler_TextStyle;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.QuanListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;
import com.pc.knowledge.view.manage.QuanViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_quan)
public class JobQuanActivity extends CommonActivity {

	@InjectView(down = true)
	public PagingListView lv_quan_list;
	/**
	 * Rows backing myAdapter. They are cleared only when a page-1 reply arrives, so a refresh
	 * keeps the old rows until new data comes.
	 */
	private ArrayList<HashMap<String, Object>> quan = new ArrayList<HashMap<String, Object>>();
	/**
	 * Header notices, filled once from the first reply that carries them. Later replies never
	 * replace them.
	 */
	private ArrayList<HashMap<String, Object>> notes = new ArrayList<HashMap<String, Object>>();
	private QuanListAdapter myAdapter;
	/**
	 * Next page to request. ok increments it after every successful reply, whether or not rows
	 * came back.
	 */
	private int page = 1;
	/**
	 * Total rows the server reports. When quan.size() equals it, paging stops.
	 */
	private int count = 0;
	private QuanViewManage companyQuanViewManage;

	private class Views {

	}

	@InjectAll
	private Views views;

	@InjectInit
	private void init() {

		// The job name is put before the title text, and only that many leading characters are
		// coloured below.
		String title = App.app.getSetting().getJobName()
				+ getResources().getString(R.string.company_quan_title);
		Handler_TextStyle style = new Handler_TextStyle(title);
		style.setForegroundColor(getResources().getColor(R.color.question_point), 0, App.app.getSetting().getJobName().length());
		setTopTitle(style.getSpannableString());
		setRight(R.drawable.add_company_icon);
		companyQuanViewManage = new QuanViewManage();
		myAdapter = new QuanListAdapter(this, quan, imageLoader);
		// The adapter starts in its loading state until the first reply calls
		// notifyDataSetChanged(false).
		myAdapter.setLoading(true);
		// The header takes list position 0, so item positions in onItemClickListener are shifted
		// by one.
		lv_quan_list.addHeaderView(companyQuanViewManage.getView(this, 0, ""));
		lv_quan_list.setAdapter(myAdapter);
		lv_quan_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_quan_list.setOnItemClickListener(onItemClickListener);
		myAdapter.notifyDataSetChanged(true);
		lv_quan_list.setPagingableListener(pagingableListener);
		// The list stays hidden until a reply shows there are more rows than loaded. With zero
		// rows in total, show is never called here.
		lv_quan_list.hide();
		resetHeaderTitle(lv_quan_list);
		resetHeaderTitle(lv_quan_list, "刚刚");
		getListData(page + "");
	}

	@Override
	protected void ok(final HashMap<String, Object> result, int key) {
		lv_quan_list.setIsLoading(false);
		// Reads the inner "data" map. The first page carries the header counts and notices as well
		// as the rows.
		HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
		if (data.containsKey("job_count")) {
			// Passes job_count, day_count and data_count to the header. The two other keys are
			// read without a check, so they must come with job_count.
			companyQuanViewManage.setData(data.get("job_count").toString(), data.get("day_count").toString(), data.get("data_count").toString());
		}
		if (data.containsKey("notes") && notes.size() == 0) {
			notes.addAll((ArrayList<HashMap<String, Object>>) data.get("notes"));
			companyQuanViewManage.setData(notes, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each notice view carries its index into notes as its tag.
					int position=Integer.valueOf(v.getTag().toString());
					HashMap<String, Object> item = notes.get(position);
					// Style "0" opens the notice's link in any app that handles ACTION_VIEW. Any
					// other style opens QuanDetailActivity inside the app.
					if (item.get("style").toString().equals("0")) {
						Uri uri = Uri.parse(item.get("orther").toString().trim());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					} else {
						// 内部跳转
						Intent intent = new Intent();
						// typeId 0 to 4 is passed through as the "type" extra. Any other value
						// leaves the extra unset.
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
						intent.setClass(JobQuanActivity.this, QuanDetailActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		if (data.containsKey("data")) {
			// On page 1 the pull-to-refresh header is closed and old rows are dropped, so a
			// refresh replaces the list rather than adding to it.
			if (page == 1) {
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				quan.clear();
			}
			if (data.containsKey("data_count")) {
				count = Integer.valueOf(data.get("data_count").toString());
			}
			// Rows are appended only while the total is positive. A reply that reports zero leaves
			// quan empty.
			if (count > 0) {
				quan.addAll((ArrayList<HashMap<String, Object>>) data.get("data"));
			}

		}
		page++;
		// Example with count 25 and pages of 10: after pages 1 and 2, quan holds 10 and then 20,
		// so more items stay on. After page 3 it holds 25 and paging turns off.
		if (quan.size() != count) {
			lv_quan_list.show();
			lv_quan_list.setHasMoreItems(true);
		} else {
			lv_quan_list.setHasMoreItems(false);
		}
		myAdapter.notifyDataSetChanged(false);
	}

	@Override
	protected void err(ResponseEntity data) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The error text replaces the empty list only when nothing has loaded yet. Rows already
		// shown stay put.
		if (page == 1 && quan.size() == 0) {
			myAdapter.setEmptyTitle("网络出现问题，请重新加载");
			myAdapter.notifyDataSetChanged(false);
		}
		lv_quan_list.setIsLoading(false);
		// Uses the same rule as ok, so a failed load-more can be retried by scrolling again. page
		// was not incremented, so the same page is requested.
		if (quan.size() != count) {
			lv_quan_list.show();
			lv_quan_list.setHasMoreItems(true);
		} else {
			lv_quan_list.setHasMoreItems(false);
		}

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header, and positions past quan.size() are outside the data rows,
			// so both are ignored.
			if (position >= 1 && position <= quan.size()) {
				HashMap<String, Object> data = quan.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("id", data.get("id").toString());
				// Passes the whole row map along with its id, so the detail screen gets every
				// field.
				intent.putExtra("quan", data);
				intent.putExtra("type", 1);
				intent.setClass(JobQuanActivity.this, QuanDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	@InjectPullRefresh
	private void call(int key) {
		// Only key 2 causes a reload. Every other key is ignored.
		switch (key) {
		case 2:
			// With nothing loaded yet, the adapter goes back to its loading state while the
			// request runs.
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
	
	private void getListData(String page) {
		// A first-page request hides the list again until its reply decides whether to show it.
		if (Integer.valueOf(page) == 1) {
			lv_quan_list.hide();
		}
		lv_quan_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		// Asks for 10 rows per page. The stop condition in ok relies on count, not on this size.
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/quan/jobQuan", params, Constant.getInternetConfig());
	}
	
	PagingListView.Pagingable pagingableListener = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			// Asks for the current page, which ok has already moved past the last page received.
			getListData(page + "");
		}
	};

	@InjectMethod(@InjectListener(ids = { R.id.iv_right }, listeners = { OnClick.class }))
	private void rightClick(View view) {
		Intent intent = new Intent(this,ReleaseQuanActivity.class);
		// Sends type 1 to the post-release screen, the same value that item taps send to the
		// detail screen.
		intent.putExtra("type", 1);
		startActivity(intent);
	}
}

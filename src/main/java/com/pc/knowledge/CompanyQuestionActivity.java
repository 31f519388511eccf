/*
 * Shows a paged list of questions for one company, whose id comes from a HashMap passed in the
 * intent, and opens a question's detail screen on tap. getListData posts a request for one page.
 * ok appends that page and advances page, while err only ends the loading state. Pull-refresh
 * (call), onRefersh and the paging listener all either restart or continue through getListData,
 * and page and count together decide whether more items exist.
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
public class CompanyQuestionActivity extends CommonActivity {

	private class Views {
	}

	@InjectAll
	private Views views;

	@InjectView(down = true)
	public PagingListView lv_question_list;

	// 数据
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Next page to request. It is set back to 1 before a reload and is only incremented in ok, so
	 * a failed request asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Total reported by the server as data_count. Paging stops once listData holds exactly this
	 * many rows.
	 */
	private int count = 0;
	private String type = "1";
	private String companyId = "";

	private QuestionListAdapter adapter;

	@InjectInit
	private void init() {
		// The intent must carry a serializable HashMap under companyId with an id entry; otherwise
		// this line throws NullPointerException.
		companyId = ((HashMap<String, Object>) getIntent().getSerializableExtra("companyId")).get("id").toString();
		setTopTitle("所有题目");
		hideRight();

		// 初始化题目界面
		adapter = new QuestionListAdapter(activity, listData, imageLoader);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		getListData("1");

		// 题目点击事件
		lv_question_list.setOnItemClickListener(questionItemClickListener);

		// 题目listview加载新的一页
		lv_question_list.setPagingableListener(pagingListener);

		lv_question_list.hide();

		resetHeaderTitle(lv_question_list);
	}

	// 获取题目列表
	private void getListData(String page) {
		// Integer.valueOf throws NumberFormatException for a non-numeric string, so callers pass
		// either page + "" or the literal "1".
		if (Integer.valueOf(page) == 1) {
			lv_question_list.hide();
		}
		lv_question_list.setIsLoading(true);

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("jobId", job);
		params.put("essence", "0");
		params.put("status", status + "");
		params.put("isRich", "-1");
		params.put("type", type);
		// Page size is fixed at 10. Together with data_count, it decides how many pages ok
		// accepts.
		params.put("count", "10");
		params.put("companyId", companyId);
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/question/list", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> result, int key) {
		// The server wraps everything in a data map. A response without a nested data list still
		// refreshes the adapter below but leaves page and listData unchanged.
		HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
		if (data.containsKey("data")) {
			// 题目
			if (page == 1) {
				// On the first page the pull-to-refresh header is closed and old rows are dropped,
				// so a reload replaces the list rather than appending to it.
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				listData.clear();
			}
			page++;
			if (data.containsKey("data_count"))
				count = Integer.valueOf(data.get("data_count").toString());
			// With count 0 the returned rows are not appended, even if the server sent some.
			if (count > 0) {
				listData.addAll((ArrayList<HashMap<String, Object>>) data.get("data"));
			}

			lv_question_list.setIsLoading(false);
			// Example: with data_count 25 and pages of 10, the sizes 10 and 20 both leave more
			// items; at 25 the size equals count and paging stops.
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
		// The network error text is only set when nothing has loaded yet. A failure on a later
		// page keeps the rows already shown.
		if (page == 1 && listData.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}

		lv_question_list.setIsLoading(false);
		if (listData.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	@InjectPullRefresh
	private void call(int key) {
		// Only refresh key 2 is acted on: it resets to page 1 and reloads.
		switch (key) {
		case 2:
			if (page == 1 && listData.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;
		default:
			break;
		}
	}

	// listview的加载
	PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			// Continues with the page that ok advanced to after the last successful load.
			getListData(page + "");
		}
	};

	// 题目点击监听
	AdapterView.OnItemClickListener questionItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listData.size() != 0) {
				switch (parent.getId()) {
				case R.id.lv_question_list:
					// Positions at or past listData.size() are ignored, so listData.get cannot go
					// out of range.
					if ((position <= 1 && listData.size() == 0) || (position >= listData.size())) {
						break;
					}

					HashMap<String, Object> question = listData.get(position);
					Intent intent = new Intent();
					intent.putExtra("id", question.get("id").toString());
					// The whole row map goes to QuestionDetailActivity, along with its id as a
					// string.
					intent.putExtra("question", question);
					intent.setClass(activity, QuestionDetailActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onRefersh() {
		// Unlike call(2), this clears listData before the request, so the list stays empty while
		// it loads.
		page = 1;
		listData.clear();
		adapter.notifyDataSetChanged(true);
		getListData(page + "");
	}

}

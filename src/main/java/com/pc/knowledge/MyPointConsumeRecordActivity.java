/*
 * Shows the user's point consumption records as a paged list fetched ten rows at a time.
 * getListData requests a page, and ok adds the rows and moves page forward. err ends the pull
 * refresh and sets an error hint only when nothing is loaded. Pull-down refresh restarts at page
 * 1, scrolling to the end requests the current page, and tapping a row opens a question detail
 * screen for some typeId values.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.MyConsumeListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的积分消费记录
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_my_consume)
public class MyPointConsumeRecordActivity extends CommonActivity{

	@InjectView(down = true)
	public PagingListView lv_consume_list;
	private MyConsumeListAdapter myAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
	
	/**
	 * Next page to request. It moves forward only on a reply that holds a data key, so a failed
	 * page is requested again.
	 */
	private int page = 1;
	/**
	 * Total from data_count. listData.size() compared with it decides whether paging stays on.
	 */
	private int count = 0;
	/**
	 * Sent as the type parameter and never changed here.
	 */
	private String type = "1";
	
	@InjectInit
	private void init(){
		setTopTitle("积分记录");
		hideRight();
		
		myAdapter = new MyConsumeListAdapter(this, listData,imageLoader);
		myAdapter.setLoading(true);
		lv_consume_list.setAdapter(myAdapter);
		lv_consume_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_consume_list.setOnItemClickListener(itemClickListener);
		lv_consume_list.setPagingableListener(loadMoreListener);
		lv_consume_list.hide();
		resetHeaderTitle(lv_consume_list);
		resetHeaderTitle(lv_consume_list, "刚刚");
		
		getListData(1 + "", type);
	}
	
	@Override
	protected void ok(HashMap<String, Object> responseData, int whichRequest) {
		HashMap<String, Object> result = (HashMap<String, Object>) responseData
				.get("data");

		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		
		if (result.containsKey("data")) {
			// Clearing on page 1 lets a refresh replace the rows instead of appending.
			if(page == 1){
				listData.clear();
			}
			page = page + 1;//数据加载完成才改变该值
			if (result.containsKey("data_count")) {//取得返回数量
				count = Integer.valueOf(result.get("data_count").toString());
			}
			// With a count of 0 no rows are added, and 0 equals count, so paging stops.
			if(count > 0){
				listData.addAll((ArrayList<HashMap<String, Object>>) result.get("data"));
			}
			lv_consume_list.setIsLoading(false);
			// Example: with data_count 15, the first reply gives a size of 10, so paging stays on;
			// the second gives 15, so it stops.
			if(listData.size() != count){
				lv_consume_list.show();
				lv_consume_list.setHasMoreItems(true);
			}else{
				lv_consume_list.setHasMoreItems(false);
			}
		}
		myAdapter.notifyDataSetChanged(false);
	}
	
	@Override
	protected void err(ResponseEntity res) {
		// Only the header is completed here, while ok also completes the footer.
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The hint is shown only if the first page failed with an empty list.
		if(page == 1){
			if(listData.size() == 0){
				myAdapter.setEmptyTitle("网络出现问题，请重新加载");
				myAdapter.notifyDataSetChanged(false);
			}
		}
		lv_consume_list.setIsLoading(false);
		if(listData.size() != count){
			lv_consume_list.show();
			lv_consume_list.setHasMoreItems(true);
		}else{
			lv_consume_list.setHasMoreItems(false);
		}
	}
	
	@SuppressWarnings("rawtypes")
	@InjectPullRefresh
	private void call(int event){
		switch (event) {
		case 2://下拉刷新
			// An empty list is redrawn with true, then page is reset so the reply clears the old
			// rows.
			if(page == 1){
				if(listData.size() == 0){
					myAdapter.notifyDataSetChanged(true);
				}
			}
			page = 1;
			getListData(page + "",type);
			break;
		default:
			break;
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns only for position 0 or 1 with an empty list; any other position indexes
			// listData directly.
			if(! (position > 1 || listData.size() != 0)){
				return;
			}
			Intent intent = new Intent();
			HashMap<String, Object> data = listData.get(position);
			// typeId must parse as an integer. 10, 2 and 9 open QuestionDetailActivity with
			// contentId as the id extra; the other listed values and any unlisted one do nothing.
			switch (Integer.valueOf(data.get("typeId").toString())) {
			case 10:
			case 2:
			case 9:
				intent.putExtra("id", data.get("contentId").toString());
				intent.setClass(MyPointConsumeRecordActivity.this, QuestionDetailActivity.class);
				startActivity(intent);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 0: 
			case 1:
			case 11:
				break;
			}
		}
	};
	
	/**
	 * pagingListList滑动到底部的时候调用该函数加载更多数据
	 * @param page
	 * @param type
	 */
	private void getListData(String page,String type){
		// The first page hides the list until a reply shows it. Either page marks the list as
		// loading.
		if(Integer.valueOf(page) == 1){
			lv_consume_list.hide();
			lv_consume_list.setIsLoading(true);
		}else{
			lv_consume_list.setIsLoading(true);
		}
		// Parameters are page, type, a fixed page size of 10, and the session id.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("page", page);
		params.put("type", type);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://service.example/konwledge/phone/front/user/getPointConsumeRecord", params,Constant.getInternetConfig());
	}
	
	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			// Requests the field page, which ok has already moved past the loaded pages.
			getListData(String.valueOf(page),type);
		}
	};
}

/*
 * Lists the user's papers ten at a time, with two tabs that switch the type parameter between 1
 * and 2. getListData requests a page, and ok adds the rows and moves page forward. err ends the
 * pull refresh and sets an error hint when nothing is shown, and pull-down refresh starts again at
 * page 1. Changing tabs recolours both buttons, empties the list and reloads the first page of the
 * new type. Tapping a row opens PaperDetailActivity with that row.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_my_paper)
public class MyPaperActivity1 extends CommonActivity{

	@InjectView(down = true)
	public PagingListView lv_question_list;
	private PaperListAdapter myAdapter;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
	/**
	 * Next page to request. It rises only after a reply with a data key, so a failed load asks for
	 * the same page again.
	 */
	private int page = 1;
	/**
	 * Total from data_count. Paging continues while listData.size() differs from it.
	 */
	private int count = 0;
	/**
	 * 1 for new_question and 2 for hot_question, set in onClick.
	 */
	private String type = "1";	
	
	@InjectAll
	private Views views;
	
	private class Views{
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public TextView new_question;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public TextView hot_question;
	}
	
	@InjectInit
	private void init(){
		setTopTitle(R.string.my_paper_title);
		hideRight();
		
		myAdapter = new PaperListAdapter(activity, listData,imageLoader);
		lv_question_list.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged(true);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_question_list.setOnItemClickListener(itemClickListener);
		lv_question_list.setPagingableListener(loadMoreListener);
		lv_question_list.hide();
		// Paging and the footer stay off until a reply gives the total.
		lv_question_list.setHasMoreItems(false);
		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_question_list);
		getListData(1 + "", type);
	}
	
	@Override
	protected void ok(HashMap<String, Object> responseData, int whichRequest) {
		HashMap<String, Object> result = (HashMap<String, Object>) responseData
				.get("data");

		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		
		if (result.containsKey("data")) {
			// Page 1 replaces the rows, as needed after a refresh or a tab change.
			if(page == 1){
				listData.clear();
			}
			page = page + 1;//数据加载完成才改变该值
			if (result.containsKey("data_count")) {//取得返回数量
				count = Integer.valueOf(result.get("data_count").toString());
			}
			if(count > 0){
				listData.addAll((ArrayList<HashMap<String, Object>>) result.get("data"));
			}
			lv_question_list.setIsLoading(false);
			// Example: with data_count 12, the first reply gives a size of 10, so paging goes on;
			// the second gives 12, so it stops.
			if(listData.size() != count){
				lv_question_list.show();
				lv_question_list.setHasMoreItems(true);
			}else{
				lv_question_list.setHasMoreItems(false);
			}
		}
		// Redraws even when the reply has no data key.
		myAdapter.notifyDataSetChanged(false);
	}
	
	@Override
	protected void err(ResponseEntity res) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The error hint is set only when the first page failed and nothing is listed, so rows
		// already loaded stay.
		if(page == 1){
			if(listData.size() == 0){
				myAdapter.setEmptyTitle("网络出现问题，请重新加载");
				myAdapter.notifyDataSetChanged(false);
			}
		}
		lv_question_list.setIsLoading(false);
		if(listData.size() != count){
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		}else{
			lv_question_list.setHasMoreItems(false);
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns only when position is 0 or 1 and the list is empty; otherwise position is
			// used directly as the index.
			if(! (position > 1 || listData.size() != 0)){
				return;
			}
			HashMap<String, Object> data = listData.get(position);
			Intent intent = new Intent();
			// The whole row map is passed as the paper extra (a HashMap is Serializable), along
			// with its id as a string.
			intent.putExtra("paper", data);
			intent.putExtra("id", data.get("id").toString());
			intent.setClass(MyPaperActivity1.this, PaperDetailActivity.class);
			startActivity(intent);
		}
	};
	
	@SuppressWarnings("rawtypes")
	@InjectPullRefresh
	private void call(int event){
		switch (event) {
		case 2://下拉刷新
			// An empty list is redrawn with true before reloading from page 1.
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
	
	/**
	 * pagingListList滑动到底部的时候调用该函数加载更多数据
	 * @param page
	 * @param type
	 */
	private void getListData(String page,String type){
		// The first page hides the list until a reply shows it.
		if(Integer.valueOf(page) == 1){
			lv_question_list.hide();
			lv_question_list.setIsLoading(true);
		}else{
			lv_question_list.setIsLoading(true);
		}
		// Sends page, type, a fixed page size of 10, and the session id.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("page", page);
		params.put("type", type);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://service.example/konwledge/phone/front/paper/myList", params,Constant.getInternetConfig());
	}
	
	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			// The field page already points at the next unloaded page.
			getListData(String.valueOf(page),type);
		}
	};

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.new_question:
			// The selected tab gets the paper_menu_title_n colour and the gray_bt background, and
			// the other tab the opposite.
			type =  "1";
			views.new_question.setTextColor(getResources().getColor(R.color.paper_menu_title_n));
			views.hot_question.setTextColor(getResources().getColor(R.color.paper_menu_title_p));
			views.new_question.setBackgroundResource(R.drawable.gray_bt);
			views.hot_question.setBackgroundResource(R.drawable.blue_bt);
			// Resetting page and clearing listData first makes ok treat the reply as a new first
			// page.
			page = 1;
			lv_question_list.hide();
			listData.clear();
			myAdapter.notifyDataSetChanged(true);
			getListData(String.valueOf(page), type);
			break;
		case R.id.hot_question:
			// Mirrors the branch above with the two tabs swapped.
			type = "2";
			views.new_question.setTextColor(getResources().getColor(R.color.paper_menu_title_p));
			views.hot_question.setTextColor(getResources().getColor(R.color.paper_menu_title_n));
			views.hot_question.setBackgroundResource(R.drawable.gray_bt);
			views.new_question.setBackgroundResource(R.drawable.blue_bt);
			page = 1;
			lv_question_list.hide();
			listData.clear();
			myAdapter.notifyDataSetChanged(true);
			getListData(String.valueOf(page), type);
			break;
		}
	}
}

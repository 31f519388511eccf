/*
 * Shows the signed-in user's task list and sends taps on open tasks to the matching screen. init
 * sets up the adapter and list, then getListData posts the session id to the task-list endpoint.
 * The reply arrives in ok, which appends the rows, or in err, which shows a retry message; both
 * close the pull-refresh header. A pull-down refresh (flag 2) clears listData before fetching
 * again, so that ok's append starts from an empty list.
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
import com.pc.knowledge.adapter.UserTaskListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** 任务列表
 *
 */
@InjectLayer(parent=R.id.ll_contain,value=R.layout.activity_question)
public class UserTaskActivity extends CommonActivity{

	@InjectAll
	private Views views;
	@InjectView(down=true)
	public PagingListView lv_question_list;
	
	private ArrayList<HashMap<String, Object>> listData=new ArrayList<HashMap<String,Object>>();
	private UserTaskListAdapter adapter;
	
	@InjectInit
	private void init(){
		setTopTitle("任务列表");
		hideRight();
		// listData is handed to the adapter here and is later filled by ok and cleared by call.
		adapter=new UserTaskListAdapter(activity, listData,imageLoader);
		adapter.setLoading(true);
		lv_question_list.setAdapter(adapter);
		// With pauseOnScroll false and pauseOnFling true, image loads pause only while the list is
		// flung.
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

		getListData();
		lv_question_list.setOnItemClickListener(itemClickListener);
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
	}
	
	@InjectPullRefresh
	private void call(int flag){
		// Only flag 2 is handled; any other flag is ignored.
		switch (flag) {
		case 2:
			// Clearing first matters because ok appends with addAll; without it a refresh would
			// list every task twice.
			listData.clear();
			adapter.notifyDataSetChanged(true);
			getListData();
			break;
		}
	}
	
	/**加载数据
	 */
	private void getListData(){
		lv_question_list.setIsLoading(true);
		LinkedHashMap<String,String> params=new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/user/userTaskList", params, Constant.getInternetConfig());
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only taps on a row inside listData are handled; a position past the end, such as the
			// adapter's status row, does nothing.
			if(listData.size()!=0&&(position>1||listData.size()!=0)&&position<listData.size()){
				Intent intent=new Intent();
				HashMap<String, Object> sub=listData.get(position);
				// A row with a "finish" key or with able equal to "0" does nothing; every row must
				// carry able and setting_type, because toString is called on them.
				if(sub.containsKey("finish")||sub.get("able").toString().equals("0")){
				}else{

					// Setting types 30 and 31 both open EditUserActivity, 28 opens
					// ReleaseQuanActivity, 32 shows the share dialog, and any other type does
					// nothing.
					if(sub.get("setting_type").toString().equals("30")){
						intent.setClass(UserTaskActivity.this, EditUserActivity.class);
						startActivity(intent);
					}
					if(sub.get("setting_type").toString().equals("31")){
						//完成个人资料
						intent.setClass(UserTaskActivity.this, EditUserActivity.class);
						startActivity(intent);
					}
					if(sub.get("setting_type").toString().equals("28")){
						//发布圈子
						intent.setClass(UserTaskActivity.this, ReleaseQuanActivity.class);
						startActivity(intent);
					}
					if(sub.get("setting_type").toString().equals("32")){
						showAppShare();
					}
				}
			}
		}
	};

	@Override
	protected void ok(HashMap<String, Object> hashMap, int caseCode) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// "data" must hold a list of maps; it is appended to what is already there, not swapped
		// in.
		listData.addAll((ArrayList<HashMap<String, Object>>) hashMap.get("data"));
		adapter.notifyDataSetChanged(false);
	}
	
	@Override
	protected void err(ResponseEntity entity) {
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		// The message is set before the notify so the refreshed list shows it; setIsLoading(false)
		// then ends the loading state that getListData began.
		adapter.setEmptyTitle("网络出现问题，请重新加载");
		adapter.notifyDataSetChanged(false);
		lv_question_list.setIsLoading(false);
	}
	
	private class Views{
	}
}

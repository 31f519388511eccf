/*
 * Shows one job's papers as a paged list for the tab at position, requesting ten rows at a time
 * with the job id, a free flag (status), essence and type. Requests go through getData and come
 * back in ok or err. ok moves page forward after each success, so page always names the next page
 * to fetch. A PaperPager event for this tab reloads from page 1 when the list is empty or the
 * event has isSelect set, turning the event's filter type into status and essence first. A
 * pull-to-refresh also reloads page 1 with the current filter.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.PaperDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.PaperListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.PaperPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PaperPagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	@InjectView(down=true)
	private PagingListView lv_paper_list;
	private int position;
	private View view;
	private ArrayList<HashMap<String, Object>> paper = new ArrayList<HashMap<String, Object>>();
	private PaperListAdapter adapter;
	private EventBus bus = EventBus.getDefault();
	private int count = 0;
	private int page = 1;
	/**
	 * Job id sent as jobId; replaced in onCreate by the value given to newInstance.
	 */
	private String job = "-1";
	/**
	 * Only assigned here, so every request sends type "1".
	 */
	private String type = "1";
	/**
	 * Sent as the free parameter: 0 for all, 1 for filter type 2, 2 for filter type 1.
	 */
	private int status = 0;
	/**
	 * Becomes "1" only for filter type 3 and goes back to "0" on every other filter event.
	 */
	private String essence = "0";
	private static final String ARG_POSITION = "position";
	private static final String JOB = "job";
    public static PaperPagerFragment newInstance(int position,String job) {
    	PaperPagerFragment fragment = new PaperPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(JOB, job);
        fragment.setArguments(args);
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless newInstance built the fragment, and reading it would then
		// throw.
		position = getArguments().getInt(ARG_POSITION);
		job = getArguments().getString(JOB);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}
	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,
   			Bundle savedInstanceState) {
		if(view==null){
	       	view = inflater.inflate(R.layout.activity_paper, null);
	   		Handler_Inject.injectFragment(this, view);
		}
       	return view;  
    }
    @InjectInit
    private void init() {
		// The adapter is given the same paper list that ok fills and the events clear.
		adapter = new PaperListAdapter(activity, paper, imageLoader);
		lv_paper_list.setAdapter(adapter);
		adapter.notifyDataSetChanged(true);
		lv_paper_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_paper_list.setOnItemClickListener(this);
		lv_paper_list.setPagingableListener(pagingListener);
		lv_paper_list.hide();
		lv_paper_list.setHasMoreItems(false);
		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_paper_list);
		resetHeaderTitle(lv_paper_list, "刚刚");
	}
    
    /**
     * page already points at the next unfetched page because ok advanced it, so the listener
     * requests it unchanged.
     */
    PagingListView.Pagingable pagingListener=new PagingListView.Pagingable() {
		
		@Override
		public void onLoadMoreItems() {
			getListData(String.valueOf(page),job);
		}
	};
   //刷新
   	@InjectPullRefresh
   	private void call(int type){
   		switch(type){
   		case 2://刷新
   			// Without braces this if covers only the next line; setPull, the page reset and the
   			// reload always run.
   			if(page==1&&paper.size()==0)
   			adapter.notifyDataSetChanged(true);
   			adapter.setPull(true);
   			page = 1;
   			getListData(String.valueOf(page),job);
			break;
   		}
   	}

	/**
	 * Only a first-page request puts the list into its hidden state; ok or err shows it again when
	 * rows remain.
	 */
	private void getListData(String page, String job) {
		if(Integer.valueOf(page)==1){
   			lv_paper_list.hide();
   		}
		lv_paper_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("jobId", job);
		params.put("free", status+"");
		params.put("type", type);
		params.put("essence", essence);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		this.getData("https://mb.knowledge.example/konwledge/phone/front/paper/list", params,Constant.getInternetConfig());

	}
	
	/**
	 * Nothing changes unless the payload has a data entry. A page-1 success clears old rows just
	 * before appending, so during a refresh the previous rows stay until new ones arrive. Example:
	 * data_count 23 gives 10 rows and page 2, then 20 and page 3, then 23 and paging stops.
	 */
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		//最外层信息
		HashMap<String, Object> innerData = (HashMap<String, Object>) data.get("data");
		adapter.setEmptyTitle("暂无数据");
		if (innerData.containsKey("data")) {
			if(page == 1){
				PullToRefreshManager.getInstance().onHeaderRefreshComplete();
				paper.clear();
			}
			page++;
			// Without data_count the total from an earlier response is kept.
			if(innerData.containsKey("data_count")){
				count = Integer.valueOf(innerData.get("data_count").toString());
			}
			if(count >0)
				paper.addAll((ArrayList<HashMap<String, Object>>)innerData.get("data"));
			lv_paper_list.setIsLoading(false);
			if(paper.size()<count){
				lv_paper_list.show();
				lv_paper_list.setHasMoreItems(true);
			}else{
				lv_paper_list.setHasMoreItems(false);;
			}
		}
		adapter.notifyDataSetChanged(false);
	}
	
	/**
	 * page is left as is; it still names the page that failed, so the next scroll or refresh asks
	 * for it again.
	 */
	@Override
	protected void err(ResponseEntity entity) {
		lv_paper_list.setIsLoading(false);
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && paper.size()==0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		// Paging is re-enabled whenever loaded rows differ from the last known total, giving the
		// scroll a retry.
		if(paper.size()!=count){
			lv_paper_list.show();
			lv_paper_list.setHasMoreItems(true);
		}else{
			lv_paper_list.setHasMoreItems(false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter can add rows past the data, such as the empty-list hint or the loading bar,
		// and clicks on them do nothing.
		if (position >= paper.size()) {// 空列表的提示行或底部的加载条
		} else {
			Intent intent = new Intent(activity,PaperDetailActivity.class);
			intent.putExtra("paper", paper.get(position));
			intent.putExtra("id", paper.get(position).get("id").toString());
			startActivity(intent);
		}
	}
	public void onEventMainThread(PaperPager pager) {
    	// Example: a tab shown again with rows and isSelect false is left alone; a drawer click on
    	// that tab passes and reloads it.
    	if(this.position==pager.index&&(paper.size()==0||pager.isSelect)) {
        	status = 0;
        	essence = "0";
        	if(pager.type==0){
        		status = 0;
        	}else if(pager.type==2){
        		status = 1;
        	}else if(pager.type==1){
        		status = 2;
        	}else if(pager.type==3){
        		essence = "1";
        	}
        	lv_paper_list.setHasMoreItems(false);
        	paper.clear();
        	adapter.notifyDataSetChanged(true);
        	page = 1;
    		// The page-1 request is made by the handler after a 300 ms sleep on this worker
    		// thread.
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					Thread.sleep(300L);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				handler.sendEmptyMessage(0);
    			}
    		}).start();
    	}
	}
    
    /**
     * Bound to the looper of the constructing thread; each message requests the current page with
     * this tab's job.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getListData(String.valueOf(page),job);
		};
	};


	public PaperPagerFragment(){
		// Registered at construction and unregistered in onDestroy, so this tab hears PaperPager
		// events for its whole life.
		bus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}
}

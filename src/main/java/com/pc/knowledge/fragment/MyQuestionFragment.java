/*
 * Shows one tab of the signed-in user's questions as a paged list, fetched ten rows per request
 * through BaseFragment's getData, with results arriving in ok or err. The position argument picks
 * the request's type parameter. Loads start from a pull-to-refresh, from scrolling to the list end
 * through pagingListener, or from a MyQuestionPager event whose index equals position. The event
 * path clears the list and requests page 1 after a 300 ms pause. The questions list is shared with
 * the adapter and the click listener, and count keeps the server's total, which decides whether
 * more pages remain.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.QuestionDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.QuestionListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.MyQuestionPager;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyQuestionFragment extends BaseFragment {
	@InjectView(down=true)
	private PagingListView lv_home_list;
	/**
	 * Tab index read from the arguments; it is compared with event indexes and mapped to the
	 * request's type value.
	 */
	private int position;
	/**
	 * Cached so a later onCreateView returns the same inflated tree instead of inflating and
	 * injecting again.
	 */
	private View view;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Handed to the adapter at construction; ok appends each page in server order and refresh or
	 * the event clears it.
	 */
	private ArrayList<HashMap<String, Object>> questions = new ArrayList<HashMap<String, Object>>();
	/**
	 * One-based page last requested. pagingListener raises it before asking, and err lowers it
	 * again when that request fails.
	 */
	private int page = 1;
	/**
	 * Total row count from the latest successful response's data_count; ok resets it to 0 before
	 * reading.
	 */
	private int count = 0;
	private QuestionListAdapter adapter;
	private EventBus bus = EventBus.getDefault();// 事件总线
	private static final String ARG_POSITION = "position";
    /**
     * Puts position into the arguments bundle, which the framework keeps across recreation and
     * onCreate reads back.
     */
    public static MyQuestionFragment newInstance(int position) {
    	MyQuestionFragment fragment = new MyQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless the fragment came from newInstance, and this line would then
		// throw.
		position = getArguments().getInt(ARG_POSITION);
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws; the activity field is later
		// used by the adapter and intents.
		this.activity = (FragmentActivity) activity;
	}
    @Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,
   			Bundle savedInstanceState) {
    	if(view==null){
    		view = inflater.inflate(R.layout.activity_home_pager_item, null);
    		Handler_Inject.injectFragment(this, view);
    	}
       	return view;
    }
    /**
     * Runs after injection and only prepares the list: hidden, no more items, footer refresh
     * disabled; nothing is requested here, so the first load waits for a refresh or an event.
     */
    @InjectInit
    private void init() {
		adapter = new QuestionListAdapter(activity, questions ,imageLoader);
		lv_home_list.setAdapter(adapter);
		adapter.notifyDataSetChanged(false);
		// With these flags image loading pauses during a fling but not during a normal touch
		// scroll.
		lv_home_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_home_list.setOnItemClickListener(itemClickListener);
		lv_home_list.setPagingableListener(pagingListener);
		lv_home_list.hide();
		lv_home_list.setHasMoreItems(false);
		PullToRefreshManager.getInstance().footerUnable();
		resetHeaderTitle(lv_home_list);
	}
    PagingListView.Pagingable pagingListener=new PagingListView.Pagingable() {
		
		@Override
		public void onLoadMoreItems() {
			// The page number moves on before the request; if it fails, err steps it back, so a
			// failed page 3 becomes 2 and the next scroll asks for 3 again.
			page++;
			getListData(String.valueOf(page));
		}
	};
	//刷新
   	@InjectPullRefresh
   	private void call(int type){
   		switch(type){
   		case 2://刷新
   			questions.clear();
   			adapter.notifyDataSetChanged(true);
   			adapter.setPull(true);
   			page = 1;
   			getListData(String.valueOf(page));
			break;
   		}
   	}
   	private void getListData(String page) {
   		// Only a first-page request puts the list into its hidden state; ok or err shows it again
   		// when rows remain to load.
   		if(Integer.valueOf(page)==1){
   			lv_home_list.hide();
   		}
   		lv_home_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		// A position other than 0 or 1 sends no type parameter at all.
		switch(position){
		case 0:
			params.put("type", "1");
			break;
		case 1:
			params.put("type", "2");
			break;
		}
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		this.getData("https://mb.knowledge.example/konwledge/phone/front/question/myQuestion", params, Constant.getInternetConfig());
	}
    @Override
	protected void ok(HashMap<String, Object> data, int key) {
    	PullToRefreshManager.getInstance().onHeaderRefreshComplete();
    	adapter.setEmptyTitle("暂无数据");
    	//最外层信息
    	HashMap<String, Object> innerData = (HashMap<String, Object>) data.get("data");
    	count = 0;
    	if(innerData.containsKey("data_count")){
			count = Integer.valueOf(innerData.get("data_count").toString());
		}
		if (count == 0) {
			adapter.setEmptyTitle("暂无数据");
			lv_home_list.hide();
			lv_home_list.setHasMoreItems(false);
			adapter.notifyDataSetChanged(false);
		} else{
			// Rows are appended only when the data entry exists and prints as non-blank; otherwise
			// the list is just hidden.
			if (count>0&&innerData.containsKey("data")&&innerData.get("data").toString().trim().length()>0) {
				questions.addAll((ArrayList<HashMap<String, Object>>) innerData.get("data"));
				lv_home_list.show();
			}else{
				lv_home_list.hide();
			}
			// When every row the server counted is loaded, no further paging request is allowed.
			if (count == questions.size()) {
				lv_home_list.hide();
				lv_home_list.setHasMoreItems(false);
			} else
				lv_home_list.setHasMoreItems(true);
			lv_home_list.setIsLoading(false);
			adapter.notifyDataSetChanged(false);
		}
	}
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks past the end of questions land on rows the adapter adds beyond the data and
			// are ignored.
			if (position < questions.size()) {
				HashMap<String, Object> question = questions.get(position);
				Intent intent = new Intent();
				// The detail screen gets the id as a string plus the whole row map, which travels
				// as a Serializable HashMap.
				intent.putExtra("id", question.get("id").toString());
				intent.putExtra("question", question);
				intent.setClass(activity, QuestionDetailActivity.class);
				startActivity(intent);
			}
		}
	};
	@Override
	protected void err(ResponseEntity entity) {
			lv_home_list.setIsLoading(false);
			// 下一页没有取到，页码退回，再次滑动时重新加载该页
			if (page > 1) {
				page--;
			}
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			PullToRefreshManager.getInstance().onFooterRefreshComplete();
			// The network-error text appears only when nothing at all has loaded yet.
			if (page == 1 && questions.size()==0) {
				adapter.setEmptyTitle("网络出现问题，请重新加载");
				adapter.notifyDataSetChanged(false);
			}
			// If fewer rows than count are loaded, paging is re-enabled so the next scroll retries
			// the page restored above.
			if(questions.size()!=count){
				lv_home_list.show();
				lv_home_list.setHasMoreItems(true);
			}else{
				lv_home_list.setHasMoreItems(false);
			}
	}
	/**
	 * Events for other tabs are ignored; the matching tab drops its rows and page number and
	 * reloads from page 1.
	 */
	public void onEventMainThread(MyQuestionPager pager) {
    	if(this.position==pager.index) {
        	questions.clear();
        	page = 1;
        	lv_home_list.setHasMoreItems(false);

        	adapter.notifyDataSetChanged(true);

    		// The request is made from the handler, not from this worker thread, so it runs after
    		// a 300 ms sleep on the handler's thread.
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
     * Bound to the looper of the thread that constructs the fragment; each message requests the
     * current page.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getListData(String.valueOf(page));
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in the constructor, so events reach this instance from
		// construction until destruction.
		bus.unregister(this);
	}
	
	public MyQuestionFragment(){
    	bus.register(this);
    }
}

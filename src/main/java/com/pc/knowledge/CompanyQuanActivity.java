/*
 * Shows one company's header card above a paged list of its quan posts, plus a locked right-side
 * drawer for following, reporting and posting. Every network reply goes through ok and is split by
 * request key: 37 is the follow toggle sent by attention(), 48 shows a toast, and any other key is
 * treated as a list reply from getListData. Each list reply also carries the company map. That map
 * refreshes the header, the isAttention flag and the company field read by the header click
 * listener. page and count are shared by getListData, ok, err and the load-more listener, and only
 * ok advances page.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.CompanyQuanListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.BottomPhotoDialog;
import com.pc.knowledge.view.PagingListView;
import com.pc.knowledge.view.manage.CompanyQuanViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_company_quan, parent = R.id.ll_contain)
public class CompanyQuanActivity extends CommonActivity {

	@InjectAll
	private Views views;

	@InjectView(down = true)
	public PagingListView lv_company_list;

	private ArrayList<HashMap<String, Object>> companyQuan = new ArrayList<HashMap<String, Object>>();

	private CompanyQuanListAdapter myAdapter;
	private CompanyQuanViewManage companyQuanViewManage;
	private int page = 1;
	private int count = 0;
	HashMap<String, Object> company;
	private boolean isAttention = false;
	private String companyId;
	BottomPhotoDialog bottomJuBaoDialog;
	/**
	 * Handles clicks on the header card: company_label opens the detail screen only when the
	 * company's source is "1", while go_marking always opens the marking screen with the current
	 * company map.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.company_label:
				if (company.containsKey("source")&&company.get("source").toString().equals("1")) {
					intent.putExtra("company", company);
					intent.putExtra("quan", true);
					intent.setClass(CompanyQuanActivity.this, CompanyDetailActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.go_marking:
				intent.putExtra("company", company);
				intent.setClass(CompanyQuanActivity.this, CompanyMarkingActivity.class);
				startActivity(intent);
				break;
			}

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header view added in init, so list rows are offset by one; any
			// position past the loaded rows is ignored.
			if (position >= 1 && position <= companyQuan.size()) {
				HashMap<String, Object> data = companyQuan.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("id", data.get("id").toString());
				intent.putExtra("quan", data);
				intent.putExtra("type", 0);
				intent.setClass(CompanyQuanActivity.this, QuanDetailActivity.class);
				startActivity(intent);
			}
		}

	};

	@InjectInit
	private void init() {
		setTopTitle(R.string.company_detail_title);
		setRight(R.drawable.more);
		companyQuanViewManage = new CompanyQuanViewManage();
		myAdapter = new CompanyQuanListAdapter(this, companyQuan, imageLoader);
		myAdapter.setLoading(true);
		// The header is added before setAdapter, which older Android ListView versions require.
		lv_company_list.addHeaderView(companyQuanViewManage.getView(this, clickListener));
		lv_company_list.setAdapter(myAdapter);
		lv_company_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_company_list.setOnItemClickListener(itemClickListener);
		myAdapter.notifyDataSetChanged(true);
		// companyId may be null; getListData then leaves it out of the request.
		companyId = getIntent().getStringExtra("id");
		company = (HashMap<String, Object>) getIntent().getSerializableExtra("company");
		lv_company_list.setPagingableListener(loadMoreListener);
		lv_company_list.hide();
		resetHeaderTitle(lv_company_list);
		getListData(page + "");
		// The lock mode stops swipe gestures from opening the drawer, but rightClick can still
		// open it in code.
		views.drawer.setScrimColor(0x40000000);
		views.drawer.setFocusableInTouchMode(false);
		views.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	protected void ok(HashMap<String, Object> result, int key) {
		HashMap<String, Object> data;
		switch (key) {
		case 37:
			// attention() sent the opposite of the current state, so a success flips the local
			// flag and the label to match.
			if (isAttention) {
				isAttention = false;
				views.attention_title.setText("关注公司");
				showAuthToast("解除关注成功");
			} else {
				isAttention = true;
				views.attention_title.setText("解除关注");
				showAuthToast("关注成功");
			}
			break;
		case 48:
			showAuthToast("举报成功");
			break;
		default:
			data = (HashMap<String, Object>) result.get("data");
			lv_company_list.setIsLoading(false);
			// A company value of "-1" clears the header and hides the right button; the rows and
			// page stay as they were.
			if (data.containsKey("company") && data.get("company").toString().equals("-1")) {
				myAdapter.setEmptyTitle("");
				companyQuanViewManage.setData(null);
				myAdapter.notifyDataSetChanged(false);
				hideRight();
			} else {
				// The company map must include hasAttention, which sets the follow flag for later
				// toggles.
				company = (HashMap<String, Object>) data.get("company");
				companyQuanViewManage.setData(company);
				isAttention = company.get("hasAttention").toString().equals("1");
				if (isAttention)
					views.attention_title.setText("解除关注");
				if (data.containsKey("data")) {
					HashMap<String, Object> prodData = (HashMap<String, Object>) data.get("data");
					// On page 1 the header refresh is ended and old rows are dropped before the
					// new page is added.
					if (prodData.containsKey("data")) {
						if (page == 1) {
							PullToRefreshManager.getInstance().onHeaderRefreshComplete();
							companyQuan.clear();
						}
						// data_count is the total number of posts; without it the previous total
						// is kept.
						if (prodData.containsKey("data_count")) {
							count = Integer.valueOf(prodData.get("data_count").toString());
						}
						if (count > 0) {
							companyQuan.addAll((ArrayList<HashMap<String, Object>>) prodData.get("data"));
						}
					}
				}
				// page advances on every reply that carries a company, even if that reply held no
				// rows.
				page++;
				// Example: with a total of 23, sizes 10 and 20 keep paging on; at 23 the sizes
				// match and paging stops.
				if (companyQuan.size() != count) {
					lv_company_list.show();
					lv_company_list.setHasMoreItems(true);
				} else if (companyQuan.size() == count) {
					lv_company_list.setHasMoreItems(false);
				}
				myAdapter.notifyDataSetChanged(false);
			}

			break;
		}
	}

	@Override
	protected void err(ResponseEntity r) {
		// Ends any pull-refresh; the error text is set only if nothing has loaded yet, and paging
		// stays on while the loaded size differs from the last known total.
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && companyQuan.size() == 0) {
			myAdapter.setEmptyTitle("网络出现问题，请重新加载");
			myAdapter.notifyDataSetChanged(false);
		}
		lv_company_list.setIsLoading(false);
		if (companyQuan.size() != count) {
			lv_company_list.show();
			lv_company_list.setHasMoreItems(true);
		} else if (companyQuan.size() == count) {
			lv_company_list.setHasMoreItems(false);
		}
	}

	PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			getListData(page + "");
		}
	};

	@InjectPullRefresh
	private void call(int result) {
		// Only result 2 reloads, starting again from page 1.
		switch (result) {
		case 2:
			if (page == 1 && companyQuan.size() == 0)
				myAdapter.notifyDataSetChanged(true);
			page = 1;
			getListData(page + "");
			break;
		default:
			break;
		}
	}

	private void getListData(String page) {
		// The list stays hidden during a first-page load until ok finds more rows to fetch.
		if (Integer.valueOf(page) == 1)
			lv_company_list.hide();
		lv_company_list.setIsLoading(true);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (companyId != null)
			params.put("companyId", companyId);
		params.put("page", page);
		params.put("count", "10");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.example/konwledge/phone/front/quan/companyQuan", params, Constant.getInternetConfig());
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.uploading:
			startActivity(new Intent(this, UploadListActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Bound to right_layout; it toggles the drawer, and the menu handlers below also call it to
	 * close the drawer, which is open when they are tapped.
	 */
	@InjectMethod({ @InjectListener(ids = { R.id.right_layout }, listeners = { OnClick.class }) })
	private void rightClick(View v) {
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	/**
	 * Receives clicks from the three drawer items that Views binds through InjectBinder.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jubao_lay:
			// The report dialog is built once and reused. Each report option passes companyId, "2"
			// and its own code to tip, then dismisses. Tapping the dialog's background or cancel
			// only dismisses it.
			if (bottomJuBaoDialog==null){
				View inflate = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_jubao, null);
				inflate.findViewById(R.id.jubao_pianzi).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tip(companyId+"", "2","2");
						bottomJuBaoDialog.dismiss();
					}
				});
				inflate.findViewById(R.id.jubao_chuanxiao).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tip(companyId+"", "2","3");
						bottomJuBaoDialog.dismiss();
					}
				});
				inflate.findViewById(R.id.jubao_bucunzai).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tip(companyId+"", "2","4");
						bottomJuBaoDialog.dismiss();
					}
				});
				inflate.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						bottomJuBaoDialog.dismiss();
					}
				});
				inflate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						bottomJuBaoDialog.dismiss();
					}
				});
				bottomJuBaoDialog = new BottomPhotoDialog(activity, inflate);
			}
			// Closes the drawer before showing the dialog.
			rightClick(v);
			bottomJuBaoDialog.show();
			break;
		case R.id.attention_lay:
			rightClick(v);
			attention();
			break;
		case R.id.add_lay:
			Intent intent = new Intent(this, ReleaseQuanActivity.class);
			intent.putExtra("type", 0);
			if (companyId != null)
				intent.putExtra("id", companyId);
			startActivity(intent);
			// This branch closes the drawer directly instead of toggling it.
			views.drawer.closeDrawer(views.right_menu);
			break;
		}

	}

	private void attention() {
		showToast("正在处理......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", companyId);
		// Sends the desired new state: "0" to unfollow when already followed, "1" otherwise.
		params.put("hasAttention", isAttention ? "0" : "1");
		params.put("type", "1");
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		// Key 37 sends this reply to the follow-toggle branch in ok, not to list handling.
		config.setKey(37);
		getData("https://api.example/konwledge/phone/front/user/attention", params,config);
	}

	/**
	 * Holds the drawer, its menu and the follow label used above; three of its views pass their
	 * clicks to onClick.
	 */
	private class Views {
		public LinearLayout right_menu;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View attention_lay;
		public TextView attention_title;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View add_lay;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View jubao_lay;
		public DrawerLayout drawer;
		public RelativeLayout rl_top;

	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the screen only when the drawer is closed.
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			super.onBackPressed();
		}
	}
}

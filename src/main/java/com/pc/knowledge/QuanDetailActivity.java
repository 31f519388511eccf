/*
 * Shows one circle post of a given kind, with its paged list of answers, and lets the user answer,
 * reply to an answer, praise or tread it, collect the post, report it or share it. The launch
 * intent supplies the post id and an integer type, and the type picks the detail endpoint, the
 * report code and whether the top-right button shares or opens the side drawer. Each request
 * carries a numeric key, and ok and err dispatch on that key, so list loads, posting, praising and
 * collecting share one callback path. The answer list, the page counter and the reply target are
 * fields shared between the click handlers and those callbacks.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.CompanyQuanDeatilListViewAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;
import com.pc.knowledge.util.Util;
import com.pc.knowledge.view.QuestionDeatilListView;
import com.pc.knowledge.view.manage.CompanyQuanDetailViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@InjectLayer(value = R.layout.activity_company_quan_detail, parent = R.id.ll_contain)
public class QuanDetailActivity extends CommonActivity implements View.OnClickListener,
		TextWatcher {

	/**
	 * Used in the send case to check whether the soft keyboard is active before hiding it.
	 */
	InputMethodManager imm;

	@InjectAll
	Views views;

	/**
	 * Post id from the launch intent; it is sent as the quanId or id parameter of every request
	 * about this post.
	 */
	private String id;

	/**
	 * Runs once after injection. The adapter and the header view must exist before the first
	 * getListData call, because ok feeds its results into answer and adapter. The list stays
	 * hidden until resultList finds that more items remain.
	 */
	@InjectInit
	void init() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setTopTitle(R.string.quan_title);
		setRight(R.drawable.more);
		id = getIntent().getStringExtra("id");
		// The type chooses the endpoint in getListData and the report code in onClick. A missing
		// extra gives 0, which overrides the field's initial -1.
		type = getIntent().getIntExtra("type", 0);
		adapter = new CompanyQuanDeatilListViewAdapter(this, answer,
				imageLoader, this);
		adapter.setLoading(true);
		qv.setLoader(imageLoader);
		lv_question_list.addHeaderView(qv.getView(this, this));
		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		lv_question_list.setPagingableListener(pagingListener);
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
		resetHeaderTitle(lv_question_list, "刚刚");
		views.et_comment.addTextChangedListener(this);
		getListData("1");
		views.drawer.setScrimColor(Color.TRANSPARENT | 0x40000000);
		views.drawer.setFocusableInTouchMode(false);
		views.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// For type 5 the drawer stays unused, and rightClick shares instead of toggling the
		// drawer.
		if (type == 5) {
			setRight(R.drawable.share_bt);
		}
	}

	/**
	 * Pull-to-refresh callback. Only state 2 is handled: it resets paging to the first page and
	 * reloads it. When nothing has loaded yet, the adapter is first notified with true.
	 */
	@InjectPullRefresh
	private void call(int i) {
		switch (i) {
		case 2:
			if (page == 1 && answer.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;
		}
	}

	/**
	 * Delegates to the inherited helper, passing the floor bitmaps and the current reply target so
	 * the "@[=...]" head marker can be handled while typing.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textChangeAnswer(s, views.et_comment, floor, true, replay);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeChanged(s);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private class Views {

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View send;

		public EditText et_comment;

		public DrawerLayout drawer;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public ImageView picture;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View share_lay;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		public View jubao_lay;

		public LinearLayout right_menu;

		public RelativeLayout bottom_input;
	}

	@InjectView(down = true)
	public QuestionDeatilListView lv_question_list;

	CompanyQuanDeatilListViewAdapter adapter;

	/**
	 * Total answer count reported by the server as data_count, compared with answer.size() to
	 * decide whether paging continues.
	 */
	private int count = 0;

	/**
	 * Post header info, filled only from the first response that contains "info" and then kept.
	 */
	private HashMap<String, Object> quanInfo = null;

	/**
	 * Rows shown by the adapter. onClick reads rows by the position stored in each clicked view's
	 * tag.
	 */
	private ArrayList<HashMap<String, Object>> answer = new ArrayList<HashMap<String, Object>>();

	/**
	 * Answers appended locally after a successful post. The default branch of ok removes them
	 * before merging a fetched page, so the server's copy replaces them.
	 */
	private ArrayList<HashMap<String, Object>> addPostion = new ArrayList<HashMap<String, Object>>();

	private CompanyQuanDetailViewManage qv = new CompanyQuanDetailViewManage();

	private int page = 1;

	/**
	 * Stays true while a list request is pending. showBottom reveals the input bar only once it is
	 * false.
	 */
	private boolean isLoading = true;

	private boolean canStorage = false;

	private boolean hasStorage = false;

	/**
	 * Maps each "@[=...]" head marker string to the bitmap drawn for it in the input box.
	 */
	private HashMap<String, Bitmap> floor = new HashMap<String, Bitmap>();

	/**
	 * The answer being replied to. When it is null, send posts a new answer; otherwise it posts a
	 * comment on this answer.
	 */
	private HashMap<String, Object> replay;

	/**
	 * Advances the page before requesting it. If that request fails, err undoes the increment.
	 */
	QuestionDeatilListView.Pagingable pagingListener = new QuestionDeatilListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			page++;
			getListData(page + "");
		}
	};

	/**
	 * For type 5 this shares a task link; the last share argument is 3 when the numeric id is
	 * above 3 and 5 otherwise, so id must parse as an integer. For every other type it toggles the
	 * right-hand drawer.
	 */
	@InjectMethod(@InjectListener(ids = R.id.right, listeners = OnClick.class))
	private void rightClick(View view) {
		if (type == 5) {
			share(findViewById(R.id.head), "新用户优惠大派送",
					"task?taskId=" + id + "&user=" + App.app.getSetting().getId(),
					Integer.valueOf(id) > 3 ? 3 : 5);
		} else if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Collecting is only possible after resultList has set canStorage from the server.
		// quanInfo is set by then because the same response filled it.
		case R.id.storage:
			if (canStorage) {
				storage(quanInfo.get("id").toString());
			}
			break;
		case R.id.invite_ll:
			// This view's tag holds a company id, not a list position.
			String companyId = v.getTag().toString();
			Intent companyIntent = new Intent();
			companyIntent.putExtra("company", new HashMap<String, String>());
			companyIntent.putExtra("id", companyId);
			companyIntent.setClass(this, CompanyQuanActivity.class);
			startActivity(companyIntent);
			break;
		case R.id.praise_image:
			showToast("赞......");
			// The tag holds the row position in answer, and the row's id becomes the answerId of
			// the praise request.
			praise(1, answer.get(Integer.valueOf(v.getTag().toString())).get(
					"id").toString());
			break;
		case R.id.comment_ll:
			// Picks the row being replied to and puts its floor marker at the start of the input
			// before showing the bar and keyboard.
			replay = answer.get(Integer.valueOf(v.getTag().toString()));
			setEditTextHead(v);
			views.bottom_input.setVisibility(View.VISIBLE);
			Handler_Ui.showSoftkeyboard(views.et_comment);
			break;
		case R.id.tread_image:
			showToast("踩......");
			praise(2, answer.get(Integer.valueOf(v.getTag().toString())).get(
					"id").toString());
			break;
		case R.id.picture:
			int number = views.et_comment.getSelectionStart();
			// When the caret sits at 0 and the text begins with a reply marker, an image would
			// land before the marker, so the pick is refused.
			if (number == 0
					&& views.et_comment.getText().toString().startsWith("@[=")) {
				showAuthToast("不能在第一个之前插入内容");
				return;
			}
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("select_type", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.send:
			// Both widgets stay disabled until ok or err re-enables them, or until answer or
			// comment find the text empty.
			views.send.setEnabled(false);
			views.et_comment.setEnabled(false);
			if (null == replay) {
				answer();
			} else {
				comment();
			}
			if (imm.isActive()) {
				Handler_Ui.hideSoftKeyboard(views.et_comment);
			}
			break;
		case R.id.jubao_lay:
			// Types 0 through 4 map to report codes "3" through "7". Type 5 and unknown types send
			// no report.
			switch (type) {
			case 0:
				jubao(id, "3");
				break;
			case 1:
				jubao(id, "4");
				break;
			case 2:
				jubao(id, "5");
				break;
			case 3:
				jubao(id, "6");
				break;
			case 4:
				jubao(id, "7");
				break;

			default:
				break;
			}
			break;
		case R.id.share_lay:
			share(findViewById(R.id.head), "寂寞的程序猿都在这里", "qinfo?id=1", 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the inherited behaviour, then toggles the drawer.
	 */
	@Override
	protected void cancle() {
		super.cancle();
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	/**
	 * Builds the reply head for the chosen row. The formatted floor text is drawn into a TextView,
	 * turned into a bitmap and stored under the key "@[=" + text + "]". Earlier markers matching
	 * the regex are then stripped, the new marker is put at the front and the caret is moved to
	 * the end.
	 */
	private void setEditTextHead(View v) {
		String f = String.format(
				getString(R.string.comment_input_head),
				Integer.valueOf(replay.get("floor").toString())).toString();
		View view = LayoutInflater.from(this)
				.inflate(R.layout.drawable, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(f);
		f = "@[=" + f + "]";
		Bitmap bitmap = Util.convertViewToBitmap(tv);
		floor.put(f, bitmap);
		String eg = "@\\[=\\w+\\]";
		String con = views.et_comment.getText().toString().replaceAll(eg, "");
		views.et_comment.setText(con);
		views.et_comment.setText(f + con);
		Selection.setSelection(views.et_comment.getEditableText(),
				views.et_comment.getText().length());
	}

	/**
	 * Posts a new answer under key 18. Markers of the form "@[=<digits>楼]" are removed first, so
	 * text holding only a marker counts as empty and re-enables the controls instead of sending.
	 * Images picked into imagesList are uploaded with the text when there are any.
	 */
	private void answer() {
		String content = views.et_comment.getText().toString().trim();
		content =content.replaceAll("@\\[=\\d+楼\\]", "");
		if (content.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "答案不能为空", Toast.LENGTH_LONG)
					.show();
		} else {
			showToast("提交中......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("quanId", id);
			params.put("content", StringEscapeUtils.escapeJava(content));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			params.put("type", type + "");
			config.setKey(18);
			if (imagesList.size() != 0) {
				getData("https://mb.quanapp.example/konwledge/phone/front/quan/comment", params, getFiles(imagesList),
						config);
			} else {
				getData("https://mb.quanapp.example/konwledge/phone/front/quan/comment", params, config);
			}
		}
	}

	/**
	 * Same as answer, but also sends answerId from replay so the server attaches the text to that
	 * answer. replay must be non-null here.
	 */
	private void comment() {
		String content = views.et_comment.getText().toString().trim();
		content =content.replaceAll("@\\[=\\d+楼\\]", "");
		if (content.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_LONG)
					.show();
		} else {
			showToast("提交中......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("quanId", id);
			params.put("answerId", replay.get("id").toString());
			params.put("content", StringEscapeUtils.escapeJava(content));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			params.put("type", type + "");
			config.setKey(18);
			if (imagesList.size() != 0) {
				getData("https://mb.quanapp.example/konwledge/phone/front/quan/comment", params, getFiles(imagesList),
						config);
			} else {
				getData("https://mb.quanapp.example/konwledge/phone/front/quan/comment", params, config);
			}
		}
	}

	/**
	 * Requests one page of ten answers. Each type has its own endpoint and key (0→17, 1→20, 2→22,
	 * 3→24, 4→28, 5→47), and all of these keys reach the default branch of ok. An unknown type
	 * sends nothing and leaves isLoading true.
	 */
	private void getListData(String page) {
		isLoading = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("tag", "first");
		params.put("count", "10");
		params.put("id", id + "");
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		switch (type) {
		case 0:
			config.setKey(17);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/companyQuanDetail", params, config);
			break;
		case 1:
			config.setKey(20);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/jobQuanDetail", params, config);
			break;
		case 2:
			config.setKey(22);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/acmenQuanDetail", params, config);
			break;
		case 3:
			config.setKey(24);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/inviteQuanDetail", params, config);
			break;
		case 4:
			config.setKey(28);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/themeQuanDetail", params, config);
			break;
		case 5:
			config.setKey(47);
			getData("https://mb.quanapp.example/konwledge/phone/front/quan/quanHomeDetail", params, config);
			break;
		default:
			break;
		}
	}

	/**
	 * The parameters shadow the id and type fields. Type 1 is a praise with declare "1" under key
	 * 45; any other type is a tread without declare under key 46.
	 */
	private void praise(int type, String id) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (type == 1) {
			params.put("declare", type + "");
		}
		params.put("answerId", id);
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(type == 1 ? 45 : 46);
		getData("https://mb.quanapp.example/konwledge/phone/front/quan/praiseQuan", params, config);
	}

	/**
	 * Toggles collection: collect is "1" unless hasStorage is already true, then "0". ok updates
	 * hasStorage from the server's reply under key 6.
	 */
	private void storage(String quanId) {
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("collectType", "2");
		params.put("collectId", quanId);
		params.put("collect", "1");
		if (hasStorage) {
			params.put("collect", "0");
		}
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(6);
		getData("https://mb.quanapp.example/konwledge/phone/front/collect/add", params, config);
	}

	@Override
	protected void ok(HashMap<String, Object> entity, ResponseEntity r, int key) {
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		switch (key) {
		case 6:
			// The server's collect value decides the icon, not the value that was sent.
			HashMap<String, Object> map = (HashMap<String, Object>) entity
					.get("data");
			if (map.containsKey("collect")
					&& map.get("collect").toString().equals("1")) {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_y);
				hasStorage = true;
			} else {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_n);
				hasStorage = false;
			}
			break;
		case 18:
			views.send.setEnabled(true);
			resultAnswer(entity);
			adapter.notifyDataSetChanged(false);
			break;
		// Updates the row locally instead of reloading: the matching row's praise goes up by one
		// and declare becomes "1". Key 46 does the same for tread with declare "0".
		case 45:
			String id = r.getParams().get("answerId");
			for (HashMap<String, Object> hashMap : answer) {
				if (hashMap.get("id").toString().equals(id)) {
					hashMap.put("praise", Integer.valueOf(hashMap.get("praise")
							.toString()) + 1);
					hashMap.put("declare", "1");
				}
			}
			adapter.notifyDataSetChanged(false);
			break;
		case 46:
			String answerId = r.getParams().get("answerId");
			for (HashMap<String, Object> hashMap : answer) {
				if (hashMap.get("id").toString().equals(answerId)) {
					hashMap.put("tread",
							Integer.valueOf(hashMap.get("tread").toString()) + 1);
					hashMap.put("declare", "0");
				}
			}
			adapter.notifyDataSetChanged(false);
			break;
		// List pages. isLoading is cleared before resultList so that showBottom can reveal the
		// input bar.
		default:
			isLoading = false;
			answer.removeAll(addPostion);
			resultList(entity);
			adapter.notifyDataSetChanged(false);
			break;
		}
	}

	/**
	 * Failed requests re-enable sending and end the header refresh. For list keys only, a failed
	 * later page rolls page back, so paging 3 after a failure retries page 3 rather than skipping
	 * to 4.
	 */
	@Override
	protected void err(ResponseEntity r) {
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && answer.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		if (r.getKey() != 6 && r.getKey() != 18 && r.getKey() != 45 && r.getKey() != 46 && page > 1) {
			page--;
			lv_question_list.setIsLoading(false);
		}
	}

	/**
	 * Merges one page into the screen. The collect flags come from Boolean.valueOf on their string
	 * forms, so any value other than "true" (any case) reads as false.
	 */
	private void resultList(HashMap<String, Object> entity) {
		HashMap<String, Object> data = (HashMap<String, Object>) entity
				.get("data");
		if (null == quanInfo) {
			quanInfo = new HashMap<String, Object>();
		}
		if (data.containsKey("info") && quanInfo.size() == 0) {
			quanInfo.putAll((Map<? extends String, ? extends Object>) data
					.get("info"));
			qv.setData(quanInfo, type == 3);
		}
		showBottom();
		if (data.containsKey("canStorage")) {
			canStorage = Boolean
					.valueOf(data.get("canStorage").toString());
		}
		if (data.containsKey("hasStorage")) {
			hasStorage = Boolean.valueOf(data.get("hasStorage")
					.toString());
		}
		if (canStorage) {
			qv.getStorageView().setVisibility(View.VISIBLE);
			if (hasStorage) {
				qv.getStorageView()
						.setBackgroundResource(R.drawable.storage_y);
			} else {
				qv.getStorageView()
						.setBackgroundResource(R.drawable.storage_n);
			}
		}
		// A first page replaces the list, which covers both the initial load and a
		// pull-to-refresh.
		if (page == 1) {
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			answer.clear();
		}
		if (data.containsKey("answer")) {
			adapter.setEmptyTitle("还没人评论，赶紧去评论吧");
			HashMap<String, Object> r = (HashMap<String, Object>) data
					.get("answer");
			if (r.containsKey("data_count")) {
				count = Integer.valueOf(r.get("data_count")
						.toString());
			}
			if (r.containsKey("data") && r.get("data").toString().trim().length() > 0) {
				answer.addAll((ArrayList<HashMap<String, Object>>) r.get("data"));
			}
		}
		lv_question_list.setIsLoading(false);
		// With data_count 25 and ten per page, sizes 10 and 20 keep paging on and 25 stops it. The
		// list is only shown inside the first branch.
		if (answer.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	private void showBottom() {
		if (!isLoading)
			views.bottom_input.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles a successful post. A positive answerId in the reply marks it as a comment: the
	 * replied row is attached under "reply" and replay is cleared. The new entry is appended both
	 * to answer and to addPostion.
	 */
	private void resultAnswer(HashMap<String, Object> entity) {
		final HashMap<String, Object> data = (HashMap<String, Object>) entity
				.get("data");
		if (data.containsKey("answerId")
				&& Integer.valueOf(data.get("answerId").toString()) > 0) {
			String replayId = replay.get("id").toString();
			replay = null;
			for (HashMap<String, Object> hashMap : answer) {
				if (hashMap.get("id").toString().equals(replayId)) {
					data.put("reply", hashMap);
				}
			}
		}
		addPostion.add(data);
		answer.add(data);
		// The posted selection runs after the list has laid out the new row.
		lv_question_list.post(new Runnable() {

			@Override
			public void run() {
				lv_question_list.setSelection(answer.size());

			}
		});
		lv_question_list.setSelection(lv_question_list.getBottom());
		views.et_comment.setText("");
	}

	String edits = "";

	private int type = -1;

	/**
	 * Only successful results are forwarded to the inherited handler, which inserts picked images
	 * into the input together with the floor bitmaps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			activityResultAnswer(requestCode, resultCode, data,
					views.et_comment, floor);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.app.getDrr().clear();
	}

	/**
	 * An open drawer is closed first; only a second back press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Shows one question with its paged list of answers and lets the user answer, comment on a floor,
 * like or tread, collect, edit, pick a best answer, close, share and report. init adds the header
 * from QuestionViewManage, binds the adapter to the shared answer list and requests page 1. Every
 * request sets an integer key on its InternetConfig, and ok dispatches on that key: 1 list, 2
 * answer or comment, 3 like, 4 tread, 6 collect, 7 best answer, 36 close. err restores the same
 * controls and rolls back paging. Fields such as page, count, status, replay and the can/has flags
 * are shared between the click handlers and these callbacks.
 */
package com.pc.knowledge;

import android.app.Activity;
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
import com.pc.knowledge.adapter.QuestDeatilListViewAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;
import com.pc.knowledge.util.Util;
import com.pc.knowledge.view.BottomPhotoDialog;
import com.pc.knowledge.view.QuestionDeatilListView;
import com.pc.knowledge.view.manage.QuestionViewManage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 讨论详情页面
 * 
 * 
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_question_detail)
public class QuestionDetailActivity extends CommonActivity implements
		View.OnClickListener, TextWatcher {
	/**
	 * Injected views. Only send, the report and share rows, and picture are bound to onClick.
	 * Clicks on other ids reach onClick through listeners that the header and adapter set, because
	 * both are given this activity.
	 */
	private class Views {
		// 发送、举报、分享
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View send, jubao_lay, share_lay;

		// 发送图片按钮
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public ImageView picture;

		// 评论内容编辑框
		public EditText et_comment;

		// 侧边栏
		public DrawerLayout drawer;
		public LinearLayout right_menu;
	}

	/**
	 * The paged answer list. Its pagingListener asks for the next page, and setHasMoreItems and
	 * setIsLoading are driven from resultList and err.
	 */
	@InjectView(down = true)
	public QuestionDeatilListView lv_question_list;
	@InjectAll
	Views views;
	InputMethodManager imm;

	/**
	 * page is the last page requested, 1-based. count is the server total, compared with
	 * answer.size() to decide whether more pages exist. status 1 means ended; 0 and any other
	 * value are treated as open.
	 */
	private int count = 0, // 所有回答数量
			page = 1, // 加载的页数
			status = 0; // 题目的状态 默认未结束

	/**
	 * replay is the answer being commented on. When it is null, the send button posts a new
	 * answer; when it is set, it posts a comment on that answer.
	 */
	private HashMap<String, Object> questionInfo = new HashMap<String, Object>(), // 问题详情
			replay;
	/**
	 * answer is the same list the adapter renders, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<HashMap<String, Object>> answer = new ArrayList<HashMap<String, Object>>(), // 全部回复
			invitUsers = new ArrayList<HashMap<String, Object>>(); // 邀请回复的人员

	QuestDeatilListViewAdapter adapter; // 列表的适配器
	private String id;
	private QuestionViewManage qv = new QuestionViewManage();

	private boolean isLoading = true, canAnswer = false, // 是否可以回复
			canStorage = false, // 是否可以收藏
			hasStorage = false, // 是否已经收藏
			canEdit = false; // 是否是自己的
									// 问题
	private boolean isEnd = false;
	/**
	 * Maps each floor tag string such as "@[=...]" to a bitmap of its rendered label. It is passed
	 * to textChangeAnswer and activityResultAnswer.
	 */
	private HashMap<String, Bitmap> floor = new HashMap<String, Bitmap>();
	String edits = "";

	BottomPhotoDialog bottomCloseDialog;

	/**
	 * The header view is added before setAdapter. On older Android ListViews, addHeaderView after
	 * setAdapter throws.
	 */
	@InjectInit
	void init() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setTopTitle(R.string.question_title);
		setRight(R.drawable.more);
		id = getIntent().getStringExtra("id");
		questionInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("question");
		// list添加头部信息
		adapter = new QuestDeatilListViewAdapter(this, answer, imageLoader,
				QuestionDetailActivity.this);
		// The helper buttons stay hidden until resultList knows whether the viewer owns the
		// question.
		adapter.showButton(false);
		adapter.setLoading(true);

		qv.setLoader(imageLoader);
		lv_question_list.addHeaderView(qv.getView(QuestionDetailActivity.this, questionInfo, QuestionDetailActivity.this));
		lv_question_list.setAdapter(adapter);
		// The Universal Image Loader listener with pauseOnScroll false and pauseOnFling true:
		// image loading stops only while the list is flung.
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		lv_question_list.setPagingableListener(pagingListener);
		// The list stays hidden until resultList finds that answer.size() differs from count.
		lv_question_list.hide();
		resetHeaderTitle(lv_question_list);
		resetHeaderTitle(lv_question_list, "刚刚");
		views.et_comment.addTextChangedListener(this);
		showAuthToast("数据加载中......");
		getListData("1");
		// Color.GRAY is 0xFF888888; ANDed with 0x40000000 this gives 0x40000000, black at alpha
		// 0x40, used as the scrim.
		views.drawer.setScrimColor(Color.GRAY & 0x40000000);
		views.drawer.setFocusableInTouchMode(false);
		// Locked closed, the drawer can't be swiped open. It opens only through rightClick, cancle
		// or the programmatic calls below.
		views.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Pull-to-refresh callback. Only type 2 is handled: it resets page to 1 and reloads, and
	 * resultList then clears answer because page is 1.
	 */
	@InjectPullRefresh
	private void call(int type) {
		switch (type) {
		case 2:
			if (page == 1 && answer.size() == 0) {
				adapter.notifyDataSetChanged(true);
			}
			page = 1;
			getListData(page + "");
			break;

		default:
			break;
		}
	}

	/**
	 * Delegates to inherited logic with the floor bitmaps, the answer permission and the current
	 * reply target.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textChangeAnswer(s, views.et_comment, floor, canAnswer, replay);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeChanged(s);
	}

	public void afterTextChanged(Editable s) {

	}

	/**
	 * Toggles the side menu from the top-bar button with id attend.
	 */
	@InjectMethod(@InjectListener(ids = R.id.attend, listeners = OnClick.class))
	private void rightClick(View v) {
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	/**
	 * One dispatcher for clicks from the injected views, the header view and the adapter rows. Row
	 * actions read the answer index from the clicked view's tag, for example tag "2" selects
	 * answer.get(2).
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			// The close dialog is built once and reused on later clicks.
			if (bottomCloseDialog == null) {
				View view = LayoutInflater.from(activity).inflate(
						R.layout.bottom_question_close, null);
				view.findViewById(R.id.close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				view.findViewById(R.id.cancle).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								bottomCloseDialog.dismiss();
							}
						});
				bottomCloseDialog = new BottomPhotoDialog(activity, view);
			}
			bottomCloseDialog.show();
			break;
		case R.id.question_info:
			HashMap<String, Object> cat = (HashMap<String, Object>) v
					.getTag(R.id.first_label);
			HashMap<String, Object> nav = (HashMap<String, Object>) v
					.getTag(R.id.second_label);
			break;
		case R.id.storage:
			// With canStorage the click toggles collection. With canEdit the same button opens the
			// edit screen, passing the current answer count as "type".
			if (canStorage) {
				storage(questionInfo.get("id").toString());
			}
			if (canEdit) {
				Handler_Ui.showSoftkeyboard(views.et_comment);
				Intent intent = new Intent(this, QuestoinChangeActivity.class);
				intent.putExtra("question", questionInfo);
				intent.putExtra("type", answer.size());
				startActivity(intent);
			}
			break;
		case R.id.praise_image:// 点赞
			showToast("赞......");
			praise(1, answer.get(Integer.valueOf(v.getTag().toString())).get(
					"id").toString());
			break;
		case R.id.comment_ll:// 评论
			// Remembers the target answer so that send posts a comment instead of an answer, then
			// puts its floor tag in the input box.
			replay = this.answer.get(Integer.valueOf(v.getTag().toString()));
			setEditTextHead(v);
			Handler_Ui.showSoftkeyboard(views.et_comment);
			break;
		case R.id.tread_image:// 踩
			showToast("踩......");
			praise(2, answer.get(Integer.valueOf(v.getTag().toString())).get(
					"id").toString());
			break;
		case R.id.share_lay: //分享
			share(findViewById(R.id.head),
					"世界这么大，谁能帮我解答~~",
					"qinfo?id=" + id + "&user=" + App.app.getSetting().getId(),0);
			break;
		case R.id.picture:
			// If the cursor is at 0 and the text starts with a floor tag, the image is refused so
			// nothing lands before the tag. Request code 2 returns through onActivityResult.
			int position = views.et_comment.getSelectionStart();
			if (position == 0
					&& views.et_comment.getText().toString().startsWith("@[=")) {
				showAuthToast("不能在@之前插入内容");
				break;
			}
			Intent intent_image = new Intent(this, ImageBrowserActivity.class);
			intent_image.putExtra("type", 3);
			intent_image.putExtra("select_type", 2);
			startActivityForResult(intent_image, 2);
			break;
		case R.id.send:// 发送
			// Both controls are disabled to block a double submit. ok or err re-enables them, and
			// answer and comment re-enable them at once on empty input.
			views.send.setEnabled(false);
			views.et_comment.setEnabled(false);
			if (replay == null) {
				answer();
			} else {
				comment();
			}
			if (imm.isActive()) {
				Handler_Ui.hideSoftKeyboard(views.et_comment);
			}
			break;
		case R.id.question_company:
			// Reads the id from the "company" map inside questionInfo and opens the company screen
			// with an empty company map plus that id.
			String companyId=((HashMap<String, Object>) questionInfo.get("company")).get("id").toString();
			Intent intent_company_info = new Intent();
			intent_company_info.putExtra("company", new HashMap<String, Object>());
			intent_company_info.putExtra("id", companyId);
			intent_company_info.setClass(QuestionDetailActivity.this,
					CompanyQuanActivity.class);
			startActivity(intent_company_info);
			break;
		case R.id.select_best:
			showToast("数据提交中......");
			bestQuestion(questionInfo.get("id").toString(), answer.get(
					Integer.valueOf(v.getTag().toString())).get("id")
					.toString());
			break;
		case R.id.jubao_lay:
			jubao(id, "0");
			break;
		case R.id.close_bt: // 题目关闭
			showToast("题目关闭中......");
			closeQuestion();
			break;
		default:
			break;
		}
	}

	/**
	 * After the base handling, toggles the side menu the same way rightClick does.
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
	 * 设置评论头部
	 * 
	 * @param v
	 *            点击的楼层item
	 */
	private void setEditTextHead(View v) {

		// Formats the floor number of replay into comment_input_head and renders it as a bitmap in
		// a TextView inflated from the drawable layout.
		String rplyString = String.format(
				getString(R.string.comment_input_head), Integer
						.valueOf(replay.get("floor").toString()));
		TextView tv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.drawable, null).findViewById(R.id.title);
		tv.setText(rplyString);
		// The tag key "@[=" + text + "]" is stored in floor, so the text watcher can find this tag
		// and its bitmap.
		rplyString = "@[=" + rplyString + "]";
		Bitmap bp = Util.convertViewToBitmap(tv);
		floor.put(rplyString, bp);
		// Any earlier tag matching @[= followed by word characters and ] is removed before the new
		// tag is put at the front. This keeps at most one recognised tag at the start.
		String patern = "@\\[=\\w+\\]";
		String contain = views.et_comment.getText().toString();
		contain = contain.replaceAll(patern, "");
		views.et_comment.setText(contain);
		views.et_comment
				.setText(rplyString + contain);
		// Moves the cursor to the end so typing continues after the tag and the existing text.
		Selection.setSelection(views.et_comment.getEditableText(),
				views.et_comment.getText().length());
	}

	// 最佳答案
	private void bestQuestion(String questionId, String anwerId) {
		// Marks an answer as best. Key 7 makes ok set status to 1 and flag that answer with best
		// "true".
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("questionId", questionId);
		params.put("answerId", anwerId);
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(7);
		getData(
				"https://api.example/konwledge/phone/front/question/bestQuestion",
				params, config);
	}

	/**
	 * Posts a new answer to the question. Floor tags are stripped and the result is trimmed first.
	 */
	private void answer() {
		// 编辑框的内容
		String value_et = views.et_comment.getText().toString().trim().replaceAll("@\\[=\\d+楼\\]", "");
		if (value_et.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "答案不能为空", Toast.LENGTH_LONG).show();
		} else {
			showToast("提交中......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("questionId", id);
			params.put("content", StringEscapeUtils.escapeJava(value_et));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			config.setKey(2);
			// When images were picked, they go as files with the same parameters; otherwise only
			// the form fields are sent.
			if (imagesList.size() != 0) {
				getData(
						"https://api.example/konwledge/phone/front/question/answerQuestion",
						params, getFiles(imagesList), config);
			} else {
				getData(
						"https://api.example/konwledge/phone/front/question/answerQuestion",
						params, config);
			}
		}
	}

	/**
	 * Same as answer, but adds replay's id as answerId so the server files it as a comment. Both
	 * use key 2.
	 */
	private void comment() {
		// 编辑框的内容
		String value_et = views.et_comment.getText().toString().trim().replaceAll(
				"@\\[=\\d+楼\\]", "");
		if (value_et.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_LONG).show();
		} else {
			showToast("提交中......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("questionId", id);
			params.put("answerId", replay.get("id").toString());
			params.put("content", StringEscapeUtils.escapeJava(value_et));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			config.setKey(2);
			if (imagesList.size() != 0) {
				getData(
						"https://api.example/konwledge/phone/front/question/answerQuestion",
						params, getFiles(imagesList), config);
			} else {
				getData(
						"https://api.example/konwledge/phone/front/question/answerQuestion",
						params, config);
			}
		}
	}

	// 题目关闭
	private void closeQuestion() {
		// Closes the question. Key 36 makes ok read the new status from the response and update
		// the adapter and header.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("questionId", id);

		InternetConfig config = Constant.getInternetConfig();
		config.setKey(36);
		getData(
				"https://api.example/konwledge/phone/front/question/questionClose",
				params, config);
	}

	/**
	 * Requests one page of question info and answers. Key 1 makes ok call resultList, and err
	 * rolls back page.
	 */
	private void getListData(String page) {
		isLoading = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("tag", "first");
		// The page size is 10. For example, with count 25 the pages hold 10, 10 and 5, and after
		// page 3 answer.size() equals count, which stops paging.
		params.put("count", "10");
		params.put("questionId", id + "");
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(1);
		getData(
				"https://api.example/konwledge/phone/front/question/questionInfo",
				params, config);
	}

	// 点赞和踩
	private void praise(int type, String id) {
		// type 1 is a like and any other value a tread. Only a like sends declare, and the key (3
		// or 4) tells ok which counter to raise.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		if (type == 1) { // 只有点赞需要 踩不需要
			params.put("declare", type + "");
		}
		params.put("answerId", id);
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		// ok reads answerId back from r.getParams(), so the request map must keep that name.
		config.setKey(type == 1 ? 3 : 4);
		getData(
				"https://api.example/konwledge/phone/front/question/praiseQuestion",
				params, config);
	}

	// 收藏
	private void storage(String id) {
		// collect is "1" to add and "0" when it is already collected, so each call toggles. ok
		// then sets hasStorage from the server's reply.
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("collectType", "0");
		params.put("collectId", id);
		params.put("collect", "1");
		if (hasStorage) {
			params.put("collect", "0");
		}

		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(6);

		getData("https://api.example/konwledge/phone/front/collect/add",
				params, config);
	}

	/**
	 * Success callback for every request, routed by the key each caller set on its InternetConfig.
	 */
	@Override
	protected void ok(HashMap<String, Object> data, ResponseEntity r, int key) {
		// Re-enables the input for every key, not only key 2, so no response leaves it locked.
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		switch (key) {
		case 1: // 讨论详细信息
			isLoading = false;
			resultList(data);
			adapter.notifyDataSetChanged(false);
			break;
		case 2: // 回复讨论
			views.send.setEnabled(true);
			resultAnswer(data);
			adapter.notifyDataSetChanged(false);
			break;
		case 3: // 赞
		{
			// Finds the liked answer by the id sent in the request and raises its praise count by
			// one. For example, praise "4" becomes 5 and declare becomes "1".
			String answerId = r.getParams().get("answerId");
			for (HashMap<String, Object> item : answer) {
				if (item.get("id").toString().equals(answerId)) {
					item.put("praise",
							Integer.valueOf(item.get("praise").toString()) + 1);
					item.put("declare", "1");
				}
			}
			adapter.notifyDataSetChanged(false);
		}
			break;
		case 4: // 踩
		{
			String answerId = r.getParams().get("answerId");
			for (HashMap<String, Object> item : answer) {
				if (item.get("id").toString().equals(answerId)) {
					item.put("tread",
							Integer.valueOf(item.get("tread").toString()) + 1);
					item.put("declare", "0");
				}
			}
			adapter.notifyDataSetChanged(false);
		}
			break;
		case 6: // 收藏
		{
			// The server's collect value decides the icon and hasStorage. Any value other than
			// "1", or no value, counts as not collected.
			HashMap<String, Object> item = (HashMap<String, Object>) data.get("data");
			if (item.containsKey("collect") && item.get("collect").toString().equals("1")) {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_y);
				hasStorage = true;
			} else {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_n);
				hasStorage = false;
			}
		}
			break;
		case 7: // 最佳答案
			// Picking a best answer ends the question, so status becomes 1 and both the adapter
			// and the header are switched to their closed state.
			status = 1;
			adapter.close(true);
			for (HashMap<String, Object> item : answer) {
				if (item.get("id").toString().equals(r
						.getParams().get("answerId"))) {
					item.put("best", "true");
				}
			}
			adapter.notifyDataSetChanged(false);
			qv.close();
			break;
		case 36:// 关闭题目
		{
			showAuthToast("题目关闭成功");
			// Resets the empty-state text and buttons, then applies the ended state only if the
			// returned status is 1.
			HashMap<String, Object> item = (HashMap<String, Object>) data.get("data");
			if (item.containsKey("status")) {
				status = Integer.valueOf(item.get("status").toString());
				adapter.showButton(false);
				adapter.setEmptyIcon(0);
				adapter.setEmptyTitle("您的问题已关闭任务，赏金已返还");
				adapter.close(false);
				if (status == 1) { // 已结束
					adapter.myQuesiton(true);
					qv.close();
					adapter.close(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void err(ResponseEntity r) {
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && answer.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		// A failed load-more undoes the page++ from onLoadMoreItems. For example, page 3 fails,
		// page returns to 2, and the next scroll asks for page 3 again.
		if (r.getKey() == 1 && page > 1) {
			page--;
			lv_question_list.setIsLoading(false);
		}

	}

	/**
	 * // 讨论详细信息
	 * 
	 * @param data
	 */
	private void resultList(HashMap<String, Object> data) {
		// Applies a key-1 response. It merges question info into the header, reads the permission
		// flags, derives the open or ended state, fills answer and sets the paging flags.
		HashMap<String, Object> item = (HashMap<String, Object>) data
				.get("data");
		// Question info from the intent may be absent, and the putAll below needs a map to merge
		// into.
		if (this.questionInfo == null) {
			this.questionInfo = new HashMap<String, Object>();
		}
		if (item.containsKey("invite")) {
			invitUsers.clear();
			invitUsers.addAll((Collection<? extends HashMap<String, Object>>) item.get("invite"));
			qv.showUser(invitUsers);
		}
		if (item.containsKey("info")) {
			questionInfo.putAll((HashMap<String, Object>) item.get("info"));
			qv.showChange(questionInfo);
			qv.setReadcount(questionInfo.get("readcount").toString());
		}
		// userId, readcount and status are read from questionInfo whether or not this response had
		// "info", so they must come from the intent or an earlier response.
		adapter.setUserId(questionInfo.get("userId").toString());
		if (item.containsKey("number")) {
			HashMap<String, Object> number = (HashMap<String, Object>) item.get("number");
			qv.setReceve(number.get("receve").toString());
		}
		if (item.containsKey("canAnswer")) {
			canAnswer = Boolean.valueOf(item.get("canAnswer").toString());
		}
		if (item.containsKey("canStorage")) {
			canStorage = Boolean.valueOf(item.get("canStorage").toString());
		}
		if (item.containsKey("hasStorage")) {
			hasStorage = Boolean.valueOf(item.get("hasStorage").toString());
		}
		if (item.containsKey("canEdit")) {
			canEdit = Boolean.valueOf(item.get("canEdit").toString());
			adapter.myQuesiton(canEdit);
		}
		status = Integer.valueOf(questionInfo.get("status")
				.toString());
		if (status == 0) {
			adapter.close(false);
		} else if (status == 1) {
			adapter.myQuesiton(true);
			adapter.close(true);
			qv.close();
		} else {
			adapter.close(false);
		}
		// Page 1 is a fresh load or refresh, so the old answers are dropped before the new page is
		// appended.
		if (page == 1) {
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			answer.clear();
		}
		if (item.containsKey("answer")) { // 获取到回复列表
			// Empty-list text, chosen in order. Owner and open: a hint with buttons. Owner and
			// ended: closed. Non-owner: invite to answer. Non-owner, open and not allowed to
			// answer: not invited, which overrides the previous text.
			String empty = "您的问题暂无人回答，您可以关闭任务，选择其他模式发布";
			adapter.showButton(false);
			if (canEdit && status != 1) {
				adapter.showButton(true);
				adapter.setEmptyIcon(R.drawable.my_question);
			}
			if (canEdit && status == 1) {
				empty = "您的问题已关闭任务，赏金已返还";
			}
			if (!canEdit) {
				adapter.setEmptyIcon(R.drawable.you_question);
				empty = "暂无回答，如果知道答案，赶紧去回答吧";
			}
			if (!canEdit && status != 1 && !canAnswer) {
				empty = "您不在邀请回答的范围之内";
			}
			adapter.setEmptyTitle(empty);
			HashMap<String, Object> answerItems = (HashMap<String, Object>) item.get("answer");
			// A "data" value that prints as blank, such as an empty string, is skipped instead of
			// being cast to a list.
			if (answerItems.containsKey("data_count")) {
				count = Integer.valueOf(answerItems.get("data_count").toString());
			}
			if (answerItems.containsKey("data")
					&& answerItems.get("data").toString().trim().length() > 0) {
				answer.addAll((ArrayList<HashMap<String, Object>>) answerItems
						.get("data"));
			}
		}

		// Non-owners see the collect icon. Owners see the edit icon when the question has no
		// company or is still open, and clicking it opens the edit screen.
		if (canStorage && !canEdit) {
			qv.getStorageView().setVisibility(View.VISIBLE);
			if (hasStorage) {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_y);
			} else {
				qv.getStorageView().setBackgroundResource(R.drawable.storage_n);
			}
		}
		// 也是自己发布
		if (canEdit) {
			if (!questionInfo.containsKey("company")) {
				qv.getStorageView().setVisibility(View.VISIBLE);
				qv.getStorageView().setBackgroundResource(R.drawable.my_question_edit);
			}
		}
		if (canEdit && status == 0) {
			qv.getStorageView().setVisibility(View.VISIBLE);
			qv.getStorageView().setBackgroundResource(R.drawable.my_question_edit);
		}
		lv_question_list.setIsLoading(false);
		// More pages exist while the loaded total differs from the server count. The list is shown
		// only in that case.
		if (answer.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	/**
	 * 回复后的刷洗
	 * 
	 * @param data
	 */
	private void resultAnswer(HashMap<String, Object> data) {
		// Applies a key-2 response. The new entry is appended to the end of answer.
		HashMap<String, Object> item = (HashMap<String, Object>) data
				.get("data");
		// A positive answerId in the response marks a comment. The entry is then linked to the
		// answer in replay under "reply", and replay is cleared so the next send posts a plain
		// answer.
		if (item.containsKey("answerId")
				&& Integer.valueOf(item.get("answerId").toString()) > 0) {
			String id = replay.get("id").toString();
			replay = null; // 设置为null
			for (HashMap<String, Object> my : answer) {
				if (my.get("id").toString().equals(id)) {
					item.put("reply", my);
				}
			}
		}
		answer.add(item);
		// Posted so the jump to the last row happens after the list has laid out the new entry.
		lv_question_list.post(new Runnable() {
			public void run() {
				lv_question_list.setSelection(answer.size()); // listview回到低端
			}
		});
		lv_question_list.setSelection(lv_question_list.getBottom());
		views.et_comment.setText("");
	}
	/**
	 * Load-more callback. It increments page before requesting, and err decrements it again if the
	 * request fails.
	 */
	QuestionDeatilListView.Pagingable pagingListener = new QuestionDeatilListView.Pagingable() {
		// 加载下一页数据
		public void onLoadMoreItems() {
			page++;
			getListData(page + "");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handed on, with the input box and floor map, to the
		// inherited image-result handler.
		if (resultCode == Activity.RESULT_OK) {
			activityResultAnswer(requestCode, resultCode, data, views.et_comment, floor);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the collection returned by App.app.getDrr() when this screen is destroyed.
		App.app.getDrr().clear();
	};

	@Override
	public void onBackPressed() {
		// Back closes an open side menu first and leaves the screen only when the menu is closed.
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			super.onBackPressed();
		}
	}
}

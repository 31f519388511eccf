/*
 * Shows the detail screen for one question set: a header from the view manager, a paging list of
 * questions and answers, and a comment box that posts either an answer or a reply. Every server
 * call goes through getData with an InternetConfig key. The inherited ok and err callbacks then
 * dispatch on that key: 8 loads a detail page, 9 buys, 10 rates, 6 toggles the collection and 2
 * posts a comment. The items, answer and images collections are handed to the adapter, so they are
 * changed in place and followed by a notify call. The page field ties paging, pull-to-refresh and
 * error rollback together.
 */
package com.pc.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.android.pc.util.MD5;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.PaperDeatilListViewAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.util.BitmapCache;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;
import com.pc.knowledge.util.Util;
import com.pc.knowledge.view.QuestionDeatilListView;
import com.pc.knowledge.view.manage.PaperDetailViewManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：套题详情
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_paper_detail)
public class PaperDetailActivity extends CommonActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Builds the list header, and exposes the storage view and the rating display that later
	 * responses update.
	 */
	private PaperDetailViewManage pv = new PaperDetailViewManage();

	@InjectAll
	Views views;

	private class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View send;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public ImageView picture;
		public EditText et_comment;

		public DrawerLayout drawer;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View jubao_lay;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View share_lay;
		public LinearLayout right_menu;
	}

	@InjectView(down = true)
	private QuestionDeatilListView lv_question_list;
	private PaperDeatilListViewAdapter adapter;

	/**
	 * Comes from the "paper" intent extra and may be null. In that case resultList fills it from
	 * the "info" block of the first detail response.
	 */
	private HashMap<String, Object> paperInfo;
	private String id;
	/**
	 * The answer being replied to. When it is null, send posts a new answer. It is set by an
	 * iwantcomment click and cleared in resultAnswer once the server returns a positive answerId.
	 */
	private HashMap<String, Object> replay;

	/**
	 * Answers posted from this screen. They are removed from answer before each detail page is
	 * merged, so the server's copy of a post does not sit beside the local one.
	 */
	private ArrayList<HashMap<String, Object>> addPostion = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> answer = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;
	/**
	 * Shared with the adapter and keyed by each entry's "imageKey" from the detail response.
	 */
	private HashMap<String, Object> images = new HashMap<String, Object>();
	private boolean isLoading = true;
	InputMethodManager imm;
	/**
	 * Current collected state. It decides whether storage sends collect "1" or "0", and ok flips
	 * it when the request succeeds.
	 */
	private boolean hasStorage = false;

	/**
	 * The header is added before setAdapter because older ListView versions reject addHeaderView
	 * after an adapter is set.
	 */
	@InjectInit
	void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setTopTitle(R.string.paper_detail_title);
		setRight(R.drawable.more);
		inflater = LayoutInflater.from(this);
		paperInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("paper");
		id = getIntent().getStringExtra("id");
		adapter = new PaperDeatilListViewAdapter(this, answer, items, images, imageLoader, this);
		adapter.setLoading(true);
		pv.setLoader(imageLoader);
		lv_question_list.addHeaderView(pv.getView(this, paperInfo, this));

		lv_question_list.setAdapter(adapter);
		lv_question_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		lv_question_list.setPagingableListener(pagingListener);
		// The list stays hidden until resultList finds that more answers remain to load.
		lv_question_list.hide();

		resetHeaderTitle(lv_question_list);
		resetHeaderTitle(lv_question_list, "刚刚");
		views.et_comment.addTextChangedListener(this);
		showAuthToast("数据加载中......");
		// Requests the first page. The response returns through ok with key 8.
		getListData("1");

		views.drawer.setScrimColor(0x40000000);
		views.drawer.setFocusableInTouchMode(false);
		// Locked closed, so a swipe cannot open the drawer. rightClick and cancle still open it
		// from code.
		views.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	/**
	 * The buy confirmation view, inflated fresh on each buy tap.
	 */
	View paperConfirm;
	private boolean hasBuy = false;
	private boolean hasRated = false;
	/**
	 * Seeded from the paper's "score" in resultList. rating adds the chosen stars to it before it
	 * is shown.
	 */
	private float score = 0;

	/**
	 * Receives clicks from the injected views, the header, the adapter and the dialogs inflated
	 * here, because each of them was given this activity as its listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paper_title:
			// The company id is read from the nested "company" map. An empty map is sent as the
			// "company" extra beside that id.
			String companyId = ((HashMap<String, Object>) paperInfo.get("company")).get("id").toString();
			Intent intent = new Intent();
			intent.putExtra("company", new HashMap<String, Object>());
			intent.putExtra("id", companyId);
			intent.setClass(this, CompanyQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.storage:
			storage(paperInfo.get("id").toString());
			break;
		case R.id.buy:
			// The dialog is filled from paperInfo and the user's gold balance. Its three buttons
			// route back into this method.
			paperConfirm = inflater.inflate(R.layout.top_dialog_paper_buy, null);
			paperConfirm.findViewById(R.id.buy_confirm).setOnClickListener(this);
			paperConfirm.findViewById(R.id.back_contain).setOnClickListener(this);
			paperConfirm.findViewById(R.id.buy_gold).setOnClickListener(this);
			TextView company_name = (TextView) paperConfirm.findViewById(R.id.company_name);
			TextView job_type = (TextView) paperConfirm.findViewById(R.id.job_type);
			TextView job_level = (TextView) paperConfirm.findViewById(R.id.job_level);
			TextView paper_prices = (TextView) paperConfirm.findViewById(R.id.paper_prices);
			TextView user_gold = (TextView) paperConfirm.findViewById(R.id.user_gold);
			HashMap<String, Object> map = (HashMap<String, Object>) paperInfo.get("company");
			company_name.setText(map.get("name").toString());
			job_type.setText(paperInfo.get("jobName").toString());
			job_level.setText(paperInfo.get("jobLevelId").toString());
			paper_prices.setText(paperInfo.get("price").toString() + "$");
			user_gold.setText(App.app.getSetting().getUserGold() + "$");
			showDialog(paperConfirm);
			break;
		case R.id.rating:
			// The checks run in this order: the set must be bought, not yet rated, not the user's
			// own set, and loaded.
			if (!hasBuy) {
				showAuthToast("购买以后才能进行打分");
				return;
			}
			if (hasRated) {
				showAuthToast("您已经对这个套题打分");
				return;
			}
			// The storage view is INVISIBLE only when the server reported storage 0, which this
			// branch treats as the user's own set.
			if (pv.getStorageView().getVisibility() == View.INVISIBLE) {
				showAuthToast("自己的套题，不能打分");
				return;
			}

			if (items.size() == 0 && answer.size() == 0) {
				showAuthToast("套题未加载完毕");
				return;
			}

			// The rating view is inflated once and reused. The RatingBar is stored as the confirm
			// button's tag so that rating_confirm can read the chosen value.
			if (ratingConfirm == null) {
				ratingConfirm = inflater.inflate(R.layout.top_paper_rating, null);
			}
			RatingBar ratingbar = (RatingBar) ratingConfirm.findViewById(R.id.ratingbar);
			View confirmButton = ratingConfirm.findViewById(R.id.rating_confirm);
			confirmButton.setTag(ratingbar);
			confirmButton.setOnClickListener(this);
			showDialog(ratingConfirm);
			break;
		case R.id.iwantcomment:
			// The button's tag holds the answer's index as a string. For example, tag "3" makes
			// answer.get(3) the reply target.
			replay = answer.get(Integer.valueOf(v.getTag().toString()));
			setEditTextHead(v);
			break;
		case R.id.picture:
			int selectionStart = views.et_comment.getSelectionStart();
			// With the cursor at position 0 and text that starts with a floor tag "@[=", a picture
			// cannot be placed before that tag.
			if (selectionStart == 0 && views.et_comment.getText().toString().startsWith("@[=")) {
				showAuthToast("不能在第一个之前插入内容");
				return;
			}
			Intent in = new Intent(this, ImageBrowserActivity.class);
			in.putExtra("type", 3);
			in.putExtra("select_type", 2);
			// Uses request code 2. onActivityResult hands the result to activityResultAnswer.
			startActivityForResult(in, 2);
			break;
		case R.id.send:
			// Both controls stay disabled until ok or err re-enables them. answer and comment also
			// re-enable them when the text is empty.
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

		case R.id.buy_gold:
			startActivity(new Intent(this, UserRechargeActivity.class));

			break;
		case R.id.jubao_lay:
			jubao(id, "1");
			break;
		case R.id.share_lay:
			lv_question_list.setItem(items.size());
			// Shares a detail path built from the paper id and the current user's id, with share
			// type 1.
			share(lv_question_list, "赶紧下载看看，也许明天面试就用的上~~", "pinfo?id=" + id + "&user=" + App.app.getSetting().getId(), 1);

			break;
		case R.id.back_contain:
			hideDialog();
			break;
		case R.id.buy_confirm:
			// The purchase result arrives in ok under key 9.
			buy();
			hideDialog();
			break;
		case R.id.rating_confirm:
			hideToast();
			hideDialog();
			// The dialog is closed before the request, and the star value comes from the RatingBar
			// stored in the tag.
			rating(((RatingBar) v.getTag()).getRating());
			break;
		default:
			break;
		}
	}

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
	 * Floor tags such as "@[=12楼]" are stripped before the emptiness check. Text of only "@[=3楼] "
	 * therefore counts as empty and nothing is sent.
	 */
	private void answer() {
		String comment = views.et_comment.getText().toString().trim().replaceAll("@\\[=\\d+楼\\]", "");
		if (comment.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "答案不能为空", Toast.LENGTH_LONG).show();
		} else {
			showToast("提交中......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("paperId", id);
			// Real newlines are sent as the two characters backslash and n.
			params.put("content", comment.replace("\n", "\\n"));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			config.setKey(2);
			// imagesList is inherited. When it holds pictures, the files go along with the form
			// fields.
			if (imagesList.size() != 0) {
				getData("https://mb.example/konwledge/phone/front/paper/commentPaper", params, getFiles(imagesList), config);
			} else {
				getData("https://mb.example/konwledge/phone/front/paper/commentPaper", params, config);
			}

		}
	}

	/**
	 * Follows the same flow as answer but also sends the replied answer's id. The content is
	 * escaped with escapeJava instead of only replacing newlines.
	 */
	private void comment() {
		String comment = views.et_comment.getText().toString().trim().replaceAll("@\\[=\\d+楼\\]", "");
		if (comment.length() == 0) {
			views.send.setEnabled(true);
			views.et_comment.setEnabled(true);
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_LONG).show();
		} else {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("paperId", id);
			params.put("answerId", replay.get("id").toString());
			params.put("content", StringEscapeUtils.escapeJava(comment));
			params.put("sessionid", App.app.getSetting().getSessionId());
			InternetConfig config = Constant.getInternetConfig();
			config.setKey(2);
			showToast("提交中......");
			if (imagesList.size() != 0) {
				getData("https://mb.example/konwledge/phone/front/paper/commentPaper", params, getFiles(imagesList), config);
			} else {
				getData("https://mb.example/konwledge/phone/front/paper/commentPaper", params, config);
			}
		}
	}

	/**
	 * Sends collect "1" to add or "0" to remove. The star image changes only when ok receives key
	 * 6.
	 */
	private void storage(String id) {
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("collectType", "1");
		params.put("collectId", id);
		params.put("collect", "1");
		if (hasStorage) {
			params.put("collect", "0");
		}
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(6);
		getData("https://mb.example/konwledge/phone/front/collect/add", params, config);
	}

	/**
	 * Buys the set with type "0". Success arrives as key 9.
	 */
	private void buy() {
		showToast("提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", id);
		params.put("type", "0");
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(9);
		getData("https://mb.example/konwledge/phone/front/paper/buy", params, config);
	}

	/**
	 * The raw star value goes to the server. The running score is kept locally for the display
	 * that ok updates under key 10.
	 */
	private void rating(float rating) {
		score = score + rating;
		showToast("打分进行中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("paperId", id);
		params.put("score", rating + "");
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(10);
		getData("https://mb.example/konwledge/phone/front/paper/rating", params, config);
	}

	/**
	 * Asks for ten answers per page. Each call marks loading, and the response is handled under
	 * key 8.
	 */
	private void getListData(String page) {
		isLoading = true;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page);
		params.put("count", "10");
		params.put("paperId", new StringBuilder().append(id).toString());
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(8);
		getData("https://mb.example/konwledge/phone/front/paper/detail", params, config);
	}

	/**
	 * Re-enables send and the input before dispatching, whatever the request was.
	 */
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		switch (key) {
		// After a purchase the lists are emptied and page 1 is reloaded, so the full question list
		// can arrive with hasBuy set.
		case 9:
			hasBuy = true;
			adapter.setHasBuy(hasBuy);
			showAuthToast("购买成功，套题开始加载");
			items.clear();
			answer.clear();
			adapter.setLoading(true);
			adapter.notifyDataSetChanged();
			getListData("1");
			break;
		case 10:
			hasRated = true;
			// Adds one to the server's scoreCount to include this user's new rating.
			pv.setRating(score, Integer.valueOf(paperInfo.get("scoreCount").toString()) + 1);
			showAuthToast("打分成功");
			break;
		case 2:
			views.send.setEnabled(true);
			resultAnswer(data);
			adapter.notifyDataSetChanged(false);
			break;
		// Flips the collected state and swaps the star image to match.
		case 6:
			if (!hasStorage) {
				hasStorage = true;
				pv.getStorageView().setBackgroundResource(R.drawable.storage_y);
			} else {
				hasStorage = false;
				pv.getStorageView().setBackgroundResource(R.drawable.storage_n);
			}
			break;
		case 8:
			isLoading = false;
			// Locally posted answers are dropped before the page is merged, because the server
			// page may now include them.
			answer.removeAll(addPostion);
			resultList(data);
			adapter.notifyDataSetChanged(false);
			break;

		}
	}

	/**
	 * Rendered floor-tag bitmaps keyed by their "@[=...]" text. They are filled in setEditTextHead
	 * and passed to the text and activity-result helpers.
	 */
	private HashMap<String, Bitmap> floor = new HashMap<String, Bitmap>();

	/**
	 * Undoes the UI lock and ends any header refresh. On the first page with no answers, the
	 * adapter shows a retry message.
	 */
	@Override
	protected void err(ResponseEntity ref) {
		views.send.setEnabled(true);
		views.et_comment.setEnabled(true);
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		if (page == 1 && answer.size() == 0) {
			adapter.setEmptyTitle("网络出现问题，请重新加载");
			adapter.notifyDataSetChanged(false);
		}
		// A failed load-more rolls page back so the next scroll asks for the same page again. For
		// example, if page 3 fails, page returns to 2 and the next scroll requests 3 again.
		if (ref.getKey() == 8 && page > 1) {
			page--;
			lv_question_list.setIsLoading(false);
		}
	}

	/**
	 * A positive "answerId" in the response means the post was a reply. The matching answer is
	 * then attached under "reply" and replay is cleared.
	 */
	private void resultAnswer(HashMap<String, Object> data) {
		HashMap<String, Object> datas = (HashMap<String, Object>) data.get("data");
		if (datas.containsKey("answerId") && Integer.valueOf(datas.get("answerId").toString()) > 0) {
			String replayId = replay.get("id").toString();
			replay = null;
			for (HashMap<String, Object> audit_answer : answer) {
				if (audit_answer.get("id").toString().equals(replayId)) {
					datas.put("reply", audit_answer);
				}
			}
		}
		// The new post is tracked in addPostion so the next detail merge can remove it.
		addPostion.add(datas);
		answer.add(datas);
		adapter.notifyDataSetChanged();
		// Posted so the selection runs after the list has laid out the new row.
		lv_question_list.post(new Runnable() {
			@Override
			public void run() {
				lv_question_list.setSelection(lv_question_list.getBottom());
			}
		});
		views.et_comment.setText("");
	}

	/**
	 * Total answers reported by the server as "data_count". resultList compares it with
	 * answer.size() to decide whether more pages remain.
	 */
	private int count = 0;
	private int page = 1;

	/**
	 * Merges one detail page in this order: paper info, question items, purchase and rating flags,
	 * collection state, images, then answers.
	 */
	private void resultList(HashMap<String, Object> data) {
		HashMap<String, Object> datas = (HashMap<String, Object>) data.get("data");
		if (paperInfo == null) {
			paperInfo = new HashMap<String, Object>();
			if (datas.containsKey("info")) {
				paperInfo.putAll((HashMap<? extends String, ? extends Object>) datas.get("info"));
				pv.setData(paperInfo);
			}
		}
		// paperInfo must hold "userId" and "score" at this point, either from the intent or from
		// "info".
		adapter.setUserId(paperInfo.get("userId").toString());

		score = Float.valueOf(paperInfo.get("score").toString());
		items.clear();
		items.addAll((ArrayList<HashMap<String, Object>>) datas.get("items"));
		pv.setCount(items.size());
		if (datas.containsKey("hasBuy")) {
			// Any nonzero "hasBuy" or "hasRate" counts as true. A missing key keeps the current
			// value.
			this.hasBuy = Integer.valueOf(datas.get("hasBuy").toString()) != 0;
		}
		if (datas.containsKey("hasRate")) {
			this.hasRated = Integer.valueOf(datas.get("hasRate").toString()) != 0;
		}
		adapter.setHasBuy(hasBuy);
		if (datas.containsKey("storage")) {
			int storage = Integer.valueOf(datas.get("storage").toString());
			// Storage 0 hides the star, 1 shows it as not collected, and 2 shows it as collected.
			if (storage == 0) {
				pv.getStorageView().setVisibility(View.INVISIBLE);
			} else if (storage == 1) {
				hasStorage = false;
				pv.getStorageView().setVisibility(View.VISIBLE);
				pv.getStorageView().setBackgroundResource(R.drawable.storage_n);
				pv.getStorageView().setTag(true);
			} else if (storage == 2) {
				hasStorage = true;
				pv.getStorageView().setVisibility(View.VISIBLE);
				pv.getStorageView().setBackgroundResource(R.drawable.storage_y);
				pv.getStorageView().setTag(false);
			}
		}

		if (datas.containsKey("images")) {
			// The images value is read only when its string form is longer than 10 characters. A
			// shorter value, such as an empty list, is skipped.
			if (datas.get("images").toString().length() > 10) {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) datas.get("images");
				for (HashMap<String, Object> image : list) {
					images.put(image.get("imageKey").toString(), image);
				}
			}
		}
		// Page 1 replaces the answers and ends the pull refresh. Later pages append.
		if (page == 1) {
			PullToRefreshManager.getInstance().onHeaderRefreshComplete();
			answer.clear();
		}
		if (datas.containsKey("data")) {
			adapter.setEmptyTitle("当前面试题无人评论");
			if (datas.containsKey("data_count")) {
				count = Integer.valueOf(datas.get("data_count").toString());
			}
			// Answers are appended only when the "data" value's string form is not blank.
			if (datas.containsKey("data") && datas.get("data").toString().trim().length() > 0) {
				answer.addAll((ArrayList<HashMap<String, Object>>) datas.get("data"));
			}
		}
		lv_question_list.setIsLoading(false);
		// For example, a count of 25 with 20 answers loaded keeps paging on. Once the two are
		// equal, paging stops.
		if (answer.size() != count) {
			lv_question_list.show();
			lv_question_list.setHasMoreItems(true);
		} else {
			lv_question_list.setHasMoreItems(false);
		}
	}

	/**
	 * Advances page before requesting it. err rolls page back if the request fails.
	 */
	QuestionDeatilListView.Pagingable pagingListener = new QuestionDeatilListView.Pagingable() {

		@Override
		public void onLoadMoreItems() {
			page++;
			getListData(new StringBuilder().append(page).toString());
		}

	};
	private View ratingConfirm;

	/**
	 * Pull-to-refresh with code 2 resets to page 1. When nothing has loaded yet, the lists are
	 * cleared and the adapter is notified first.
	 */
	@InjectPullRefresh
	private void call(int page) {
		switch (page) {
		case 2:
			if (this.page == 1 && answer.size() == 0) {
				items.clear();
				answer.clear();
				adapter.notifyDataSetChanged(true);
			}
			this.page = 1;
			getListData(new StringBuilder().append(this.page).toString());
			break;
		}
	}

	/**
	 * Passes each edit to the inherited helper with the floor bitmaps and the current reply
	 * target.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textChangeAnswer(s, views.et_comment, floor, true, replay);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Hands the text before the edit to the inherited helper.
		beforeChanged(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result is passed to the helper. The base class is called in every case.
		if (resultCode == RESULT_OK) {
			activityResultAnswer(requestCode, resultCode, data, views.et_comment, floor);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setEditTextImage(ArrayList<String> imagesList, int n, String contents1) {
		String content = contents1;
		if (content == null) {
			content = views.et_comment.getText().toString();
		}
		if (n > content.length()) {
			n = content.length();
		}
		String pre = content.substring(0, n);
		String end = content.substring(n, content.length());
		for (String path : imagesList) {
			if (!content.contains(MD5.Md5(path))) {
				pre += "[=" + MD5.Md5(path) + "=]";
			}
		}
		content = pre + end;

		views.et_comment.setText(content);
		SpannableString spannable = new SpannableString(views.et_comment.getText().toString());
		String contents = views.et_comment.getText().toString();
		if (contents.startsWith("@[=")) {
			Pattern p = Pattern.compile("@\\[=(.*?)\\]");// 将正则表达式编译成一个模式
			Matcher m = p.matcher(contents);
			String input = "@[=";
			if (m.find()) {// 查看匹配字符串

				String key = m.group(1);
				input += key + "]";
			}
			Drawable d = new BitmapDrawable(floor.get(input));
			d.setBounds(0, 0, floor.get(input).getWidth(), floor.get(input).getHeight());
			ImageSpan spans = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			spannable.setSpan(spans, 0, input.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		CharSequence text = views.et_comment.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		for (int i = 0; i < imagesList.size(); i++) {
			String commentText = views.et_comment.getText().toString();

			String key = MD5.Md5(imagesList.get(i));
			if (commentText.contains(key)) {
				int count = commentText.split(key).length;
				int startIndex = 0;
				int endIndex = 0;
				for (int j = 0; j < count; j++) {

					startIndex = commentText.indexOf("[=" + key + "=]", endIndex);
					endIndex = startIndex + ("[=" + key + "=]").length();
					if (startIndex == -1) {
						break;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagesList.get(i), options);
					options.inSampleSize = BitmapCache.calculateInSampleSize(options, 200, 200);
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imagesList.get(i), options);

					Drawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		views.et_comment.setText(spannable);
		views.et_comment.requestFocus();
		views.et_comment.findFocus();
		Selection.setSelection(views.et_comment.getEditableText(), views.et_comment.getText().length());
	}

	/**
	 * Formats the floor label from a string resource and renders it into a bitmap stored under its
	 * "@[=label]" key. Text matching the old tag pattern is removed, and the new tag is put at the
	 * front with the cursor moved to the end.
	 */
	private void setEditTextHead(View socllView) {
		String reply = String.format(getString(R.string.comment_input_head), Integer.valueOf(replay.get("floor").toString()));
		View v = LayoutInflater.from(this).inflate(R.layout.drawable, null);
		TextView textView = (TextView) v.findViewById(R.id.title);
		textView.setText(reply);
		reply = "@[=" + reply + "]";
		Bitmap bitmap = Util.convertViewToBitmap(textView);
		floor.put(reply, bitmap);
		String eg = "@\\[=\\w+\\]";
		String contents = views.et_comment.getText().toString();
		contents = contents.replaceAll(eg, "");
		views.et_comment.setText(contents);
		views.et_comment.setText(reply + contents);
		Selection.setSelection(views.et_comment.getEditableText(), views.et_comment.getText().length());
		return;

	}

	/**
	 * The right title button toggles the drawer, since the locked drawer cannot be swiped open.
	 */
	@InjectMethod(@InjectListener(ids = { R.id.right }, listeners = { OnClick.class }))
	private void rightClick(View button) {
		if (views.drawer.isDrawerOpen(views.right_menu)) {
			views.drawer.closeDrawer(views.right_menu);
		} else {
			views.drawer.openDrawer(views.right_menu);
		}
	}

	/**
	 * Back closes an open drawer first and leaves the screen only when the drawer is already
	 * closed.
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

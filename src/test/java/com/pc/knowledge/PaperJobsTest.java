// Jobs of the paper screens: feed, detail, buy, rate, collect, answer, report/share, write, my papers, collections.
package com.pc.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.pc.util.Handler_SharedPreferences;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.fragment.PaperFragment;
import com.pc.knowledge.server.Store;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the paper screens under Robolectric against the store held by `server`: each test seeds
 * rows with `paper()` or `server.store.add`, drives the activities through clicks and intents, and
 * then checks both the shown text and the tables the server wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperJobsTest extends AppTest {

	/**
	 * Runs before every test, so each request carries a session. The logged-in user is user 1:
	 * purchases are charged to userId 1 and papers by user 1 appear under "my papers".
	 */
	@Before
	public void setUp() {
		login();
	}

	/** Adds a paper by userId at price, with one text question; answers its id. */
	static String paper(long userId, long price, String describes) {
		// Holds a single question of type 0. Its title and content are built from `describes`, so
		// a test can look for "答案" + describes to tell whether a paper's answers are being shown.
		List<Object> items = new ArrayList<>();
		items.add(Store.map("type", 0L, "title", "题目" + describes, "content", "答案" + describes));
		// The counters `buyCount`, `score` and `scoreCount` start at 0, which the rating test
		// relies on. `jobId` is 1, so these papers belong to the job of the feed's first tab. The
		// id is turned into a String because the screens take it as a String intent extra.
		return String.valueOf(server.store.add("papers", Store.map("userId", userId, "describes", describes, "essence", "0", "price", price,
				"buyCount", 0L, "jobId", 1L, "jobLevelId", 1L, "companyId", "1", "creatTime", Store.now(), "score", 0L, "scoreCount", 0L,
				"items", items, "images", new ArrayList<>())).get("id"));
	}

	static String shown(Activity a) {
		// Gathers the text of the whole activity window. Messages that a screen puts into its own
		// views can be found this way without waiting for a toast.
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Of the 11 papers, even `i` gives price 0 and odd `i` gives price 5. So 批量套题9 is priced and
	 * 批量套题10 is free, which is what the charged filter below tells apart.
	 */
	@Test
	public void feedShowsPapersPerJobFiltersRefreshesAndLoadsMore() {
		for (int i = 0; i < 11; i++)
			paper(2, i % 2 == 0 ? 0 : 5, "批量套题" + i);
		// This paper is added last, so it heads the list. Its author id 99 is not user 2, so its
		// row must not show user 2's nickname.
		paper(99, 0, "没有作者的套题");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the paper tab. Its list view exists only after that fragment has built its
		// view, hence the wait that follows.
		m.findViewById(R.id.ib_paper_ly).performClick();
		assertTrue(waitFor(() -> m.findViewById(R.id.lv_paper_list) != null, 10000));
		ListView lv = (ListView) m.findViewById(R.id.lv_paper_list);
		assertTrue(waitFor(() -> rows(lv).contains("批量套题10"), 10000));
		// Row 1 is user 2's paper. Passing its view back to the adapter as the recycled view for
		// row 0 shows whether the adapter clears the nickname when row 0 has no author to show.
		String row = texts(lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv)); // 面试官老王's row, reused
		assertTrue(row, row.contains("没有作者的套题") && !row.contains("面试官老王"));
		// The first page holds exactly 10 papers. The footer is subtracted because it counts in
		// the adapter but is not a paper.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		// Scrolling to the tenth row, the last of the first page, asks for the next page. The
		// oldest batch paper only arrives on that page.
		lv.setSelection(9);
		assertTrue(waitFor(() -> rows(lv).contains("批量套题0"), 10000));
		// After the charged filter is tapped, 批量套题9 (price 5) stays and 批量套题10 (price 0) goes. The
		// next assertion checks that a priced row shows "5$" and that no row shows "免费".
		m.findViewById(R.id.charge_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("批量套题9") && !rows(lv).contains("批量套题10"), 10000));
		assertTrue(rows(lv).contains("5$") && !rows(lv).contains("免费"));
		// The refreshed paper is priced at 7, so it passes the charged filter that is still on. It
		// can only appear by reloading the list.
		paper(2, 7, "刷新后的套题");
		pull(lv);
		assertTrue(waitFor(() -> rows(lv).contains("刷新后的套题"), 10000));
		// The paper fragment is looked up by the tag it is added with, its class name. Pager item
		// 2 is another job's tab, whose list must hold a seeded paper of that job and none of the
		// batch papers, which all have jobId 1.
		Fragment papers = m.getSupportFragmentManager().findFragmentByTag(PaperFragment.class.getName());
		((ViewPager) papers.getView().findViewById(R.id.pager)).setCurrentItem(2);
		assertTrue(waitFor(() -> tab(m, 2, R.id.lv_paper_list) != null && rows(tab(m, 2, R.id.lv_paper_list)).contains("Android 进阶面试题"), 10000));
		assertTrue(!rows(tab(m, 2, R.id.lv_paper_list)).contains("批量套题"));
	}

	@Test
	public void feedIgnoresTapsOnItsFooterAndLoadsAFailedPageAgain() {
		for (int i = 0; i < 11; i++)
			paper(2, 0, "翻页套题" + i);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.ib_paper_ly).performClick();
		assertTrue(waitFor(() -> m.findViewById(R.id.lv_paper_list) != null, 10000));
		ListView lv = (ListView) m.findViewById(R.id.lv_paper_list);
		assertTrue(waitFor(() -> rows(lv).contains("翻页套题10"), 10000));
		// Cleared so that the null check below proves the footer tap started nothing, rather than
		// picking up an activity started earlier.
		shadowOf(m).clearNextStartedActivities();
		// Position 10 sits after the 10 paper rows, so it is the footer. The footer has no paper
		// behind it to open.
		lv.performItemClick(lv.getChildAt(lv.getChildCount() - 1), 10, 10); // the loading footer
		assertEquals(null, shadowOf(m).getNextStartedActivity());
		// While the server is unreachable, the scroll to the last paper row fails the load and
		// shows the "网络错误" toast.
		unreachable(() -> { // the next page cannot be reached
			lv.setSelection(9);
			assertTrue(waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		});
		// Selecting the footer after the failure must load the same page again. The oldest paper
		// only arrives if the failed page is not skipped.
		lv.setSelection(10);
		assertTrue(waitFor(() -> rows(lv).contains("翻页套题0"), 10000));
	}

	/** Opens a paper's detail with `id` alone (as messages and gold records do) and waits for its questions. */
	static PaperDetailActivity open(String id) {
		// Only `id` is passed. Everything else on the screen comes from the server.
		PaperDetailActivity a = Robolectric.buildActivity(PaperDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		// A shown text that ends in "题" shows the questions have arrived. For example, the
		// header's "共1题".
		assertTrue(waitFor(() -> shown(a).contains("题|"), 10000));
		return a;
	}

	/**
	 * The detail, user-paper and company-paper screens all use this list id, so one helper serves
	 * all three.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_question_list);
	}

	/** Clicks view `id` inside list row `pos` (0 = the header), as built by the list's adapter. */
	static void clickIn(ListView lv, int pos, int id) {
		// Builds a fresh row from the adapter instead of taking an on-screen child, so the row
		// needs no layout. The click reaches whatever listener the adapter set on that view.
		lv.getAdapter().getView(pos, null, lv).findViewById(id).performClick();
	}

	static void clickDialog(int id) {
		// Acts on the dialog most recently shown, so it must follow the click that opened it.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void readsPaperOpenedByIdWithAnswersPaged() {
		String id = paper(2, 0, "分页答案套题");
		// Floors 1 to 12. Only the first answer has `blockId` "1", which marks it blocked. The
		// rest are "0".
		for (int i = 1; i <= 12; i++)
			server.store.add("paperAnswers", Store.map("paperId", Long.valueOf(id), "userId", 2L, "floor", (long) i, "blockId", i == 1 ? "1" : "0",
					"content", "第" + i + "个答案", "creatTime", Store.now(), "answerId", 0L));
		PaperDetailActivity a = open(id);
		ListView lv = list(a);
		// Row 0 is the header. Checking it proves that the author, question count and price were
		// all filled from the server with nothing but `id` in the intent.
		String head = texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(head, head.contains("分页答案套题") && head.contains("面试官老王") && head.contains("共1题") && head.contains("免费"));
		// Answers page by 10 in floor order, so the first page ends at the tenth. The free paper's
		// own answer text is visible without buying.
		assertTrue(waitFor(() -> rows(lv).contains("第10个答案"), 10000));
		assertTrue(!rows(lv).contains("第11个答案") && rows(lv).contains("答案分页答案套题"));
		int second = QuestionJobsTest.pos(lv, "第2个答案|");
		// The row just before the 2nd answer holds the first, blocked answer. Rendering it into
		// the 2nd answer's view must replace the reused content with the block notice.
		String blocked = texts(lv.getAdapter().getView(second - 1, lv.getAdapter().getView(second, null, lv), lv)); // the 2nd answer's row, reused
		assertTrue(blocked, blocked.contains("该内容已被屏蔽") && !blocked.contains("第2个答案"));
		// Makes one page load fail and scrolls back to the top. The scroll to the end that follows
		// must then fetch answers 11 and 12.
		failNextPage(a, lv);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		assertTrue(waitFor(() -> rows(lv).contains("第12个答案"), 10000));
	}

	@Test
	public void buyPaperTakesGoldPaysSellerAndOpensAnswers() {
		String id = paper(2, 20, "收费套题");
		// Reads both balances before buying, so the checks below compare changes rather than fixed
		// amounts.
		long mine = gold(1), seller = gold(2);
		PaperDetailActivity a = open(id);
		ListView lv = list(a);
		// Before buying a priced paper, its answer text stays hidden.
		assertTrue(!rows(lv).contains("答案收费套题"));
		// Row 1 is the question row under the header, and it carries the buy button. The purchase
		// goes through only after the dialog is confirmed.
		clickIn(lv, 1, R.id.buy);
		clickDialog(R.id.buy_confirm);
		assertTrue(waitFor(() -> rows(lv).contains("答案收费套题"), 10000));
		// A price of 20 moves 20 gold from buyer to seller: `mine - 20` and `seller + 20`.
		assertEquals(mine - 20, gold(1));
		assertEquals(seller + 20, gold(2));
		// The buyer's record is the second to last, as one more record follows it. It holds userId
		// 1, number -20 and the paper id as `itemId`.
		Map<String, Object> rec = server.store.table("goldRecords").get(server.store.table("goldRecords").size() - 2);
		assertEquals(Arrays.asList(1L, -20L, id), Arrays.asList(rec.get("userId"), rec.get("number"), rec.get("itemId")));
	}

	@Test
	public void buyIsRefusedWhenShortOfGoldOrBoughtTwice() throws Exception {
		String id = paper(2, 30, "贵套题");
		// 10 gold is below the price of 30, so the first try must be refused and leave the balance
		// at 10.
		server.store.user(1).put("userGold", 10L);
		// `b` is opened before the purchase, so it still offers the buy button after `a` has
		// bought.
		PaperDetailActivity a = open(id), b = open(id);
		clickIn(list(a), 1, R.id.buy);
		clickDialog(R.id.buy_confirm);
		assertTrue(waitFor(() -> shown(a).contains("金币不足"), 10000));
		assertEquals(10L, gold(1));
		// With 100 gold the purchase succeeds: 100 - 30 = 70.
		server.store.user(1).put("userGold", 100L);
		clickIn(list(a), 1, R.id.buy);
		clickDialog(R.id.buy_confirm);
		assertTrue(waitFor(() -> rows(list(a)).contains("答案贵套题"), 10000));
		// The second purchase comes from a screen that still offers buying. The server must refuse
		// it, and the balance stays at 70, so nothing is charged twice.
		clickIn(list(b), 1, R.id.buy);
		clickDialog(R.id.buy_confirm);
		assertTrue(waitFor(() -> shown(b).contains("您已经购买过该套题"), 10000));
		assertEquals(70L, gold(1));
	}

	@Test
	public void ratePaperOnceAfterBuying() throws Exception {
		String paid = paper(2, 10, "未买套题"), free = paper(2, 0, "可打分套题");
		PaperDetailActivity a = open(paid);
		// Tapping the rating on an unbought priced paper shows the notice at once, with no wait
		// and no dialog.
		clickIn(list(a), 0, R.id.rating);
		assertTrue(shown(a).contains("购买以后才能进行打分"));
		PaperDetailActivity b = open(free);
		// A free paper can be rated without buying.
		clickIn(list(b), 0, R.id.rating);
		RatingBar bar = (RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar);
		bar.setRating(4);
		clickDialog(R.id.rating_confirm);
		assertTrue(waitFor(() -> shown(b).contains("打分成功"), 10000));
		// One rating of 4 leaves the stored paper with score 4 and scoreCount 1.
		assertEquals(Arrays.asList(4L, 1L), Arrays.asList(server.store.get("papers", free).get("score"), server.store.get("papers", free).get("scoreCount")));
		// The second tap is refused at once, without a server round trip.
		clickIn(list(b), 0, R.id.rating);
		assertTrue(shown(b).contains("您已经对这个套题打分"));
	}

	@Test
	public void collectAndUncollectPaper() {
		String id = paper(2, 0, "收藏套题");
		PaperDetailActivity a = open(id);
		// The star is taken from a freshly built header row. The test then watches that same
		// view's background change between the storage_y and storage_n drawables.
		View star = list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.storage);
		star.performClick();
		assertTrue(waitFor(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.storage_y, 10000));
		// `collectId` is compared as a String, because the stored value's type may differ from the
		// String id.
		assertTrue(server.store.table("collects").stream().anyMatch(c -> id.equals(String.valueOf(c.get("collectId")))));
		star.performClick();
		assertTrue(waitFor(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.storage_n, 10000));
		assertTrue(server.store.table("collects").stream().noneMatch(c -> id.equals(String.valueOf(c.get("collectId")))));
	}

	/**
	 * Answers the paper, then replies to that answer with a photo attached. It checks that the
	 * reply is stored with its image and is linked to the answer it names.
	 */
	@Test
	public void answerPaperAndReplyWithPhoto() throws Exception {
		String id = paper(2, 0, "答题套题");
		PaperDetailActivity a = open(id);
		ListView lv = list(a);
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		et.setText("我的第一个答案");
		a.findViewById(R.id.send).performClick();
		// The first answer on an empty paper becomes floor 1.
		assertTrue(waitFor(() -> rows(lv).contains("1楼|") && rows(lv).contains("我的第一个答案"), 10000));
		// Row 2 follows the header and the question row, so it is the new answer. Replying to it
		// puts the floor mention at the start of the input.
		clickIn(lv, 2, R.id.iwantcomment);
		assertTrue(et.getText().toString().startsWith("@[=1楼]"));
		String photo = PhotoJobsTest.photo(Environment.DIRECTORY_PICTURES, "answer.png");
		a.findViewById(R.id.picture).performClick();
		// Must be added before the result arrives, as the comment on the line says. The picker's
		// result carries the same path.
		App.app.getSmallFiles().add(photo); // as the image browser keeps the picked files
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photo))));
		et.append("回复一楼");
		a.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("2楼|"), 10000));
		// The last answer row is the reply. Its content keeps the floor mention before the typed
		// text, which is why the test checks the end of the content.
		Map<String, Object> reply = server.store.table("paperAnswers").get(server.store.table("paperAnswers").size() - 1);
		assertTrue(reply.get("content").toString().endsWith("回复一楼"));
		// The images are stored as a map, and it holds one entry for the single picked photo.
		assertEquals(1, ((Map<?, ?>) reply.get("images")).size());
		// `answerId` of the reply equals the id of the answer before it, so a reply points at the
		// answer it mentions.
		assertEquals(String.valueOf(server.store.table("paperAnswers").get(server.store.table("paperAnswers").size() - 2).get("id")),
				String.valueOf(reply.get("answerId")));
		assertTrue(rows(lv).contains("我1楼"));
	}

	@Test
	public void reportAndSharePaper() {
		String id = paper(2, 0, "举报套题");
		PaperDetailActivity a = open(id);
		// The right-hand title button opens the menu that holds the report and share entries.
		a.findViewById(R.id.right).performClick();
		a.findViewById(R.id.jubao_lay).performClick();
		clickDialog(R.id.jubao_seqing);
		assertTrue(waitFor(() -> shown(a).contains("举报成功"), 10000));
		// The report is stored in `tips` with the paper id as `tipId` and `tipFrom` "1".
		assertTrue(server.store.table("tips").stream().anyMatch(t -> id.equals(t.get("tipId")) && "1".equals(t.get("tipFrom"))));
		a.findViewById(R.id.share_lay).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		// The started activity is a chooser. The real share intent sits in its EXTRA_INTENT, and
		// its text carries the paper link with the id.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("pinfo?id=" + id));
	}

	/** The list `id` of the pager's fragment at `position` (nested fragments included). */
	static ListView tab(FragmentActivity a, int position, int id) {
		return tab(a.getSupportFragmentManager(), position, id);
	}

	/**
	 * Searches depth-first, through child fragment managers as well, because the list may live in
	 * a fragment nested inside a pager page.
	 */
	static ListView tab(FragmentManager fm, int position, int id) {
		// `getFragments()` can return null when nothing was added, and entries can be null, so
		// both cases are guarded.
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
			// A fragment matches only if it has the view and its "position" argument equals
			// `position`. Without that argument, -1 never matches.
			if (v != null && f.getArguments() != null && f.getArguments().getInt("position", -1) == position)
				return (ListView) v;
			// A fragment that does not match is still searched, since a nested fragment may hold
			// the page.
			ListView l = f == null ? null : tab(f.getChildFragmentManager(), position, id);
			if (l != null)
				return l;
		}
		// Returns null when nothing matches yet. That is why callers wrap this helper in `waitFor`
		// together with a null check.
		return null;
	}

	@Test
	public void writeConfirmAndUploadPaperThenItShowsInMyPapers() throws Exception {
		// Runs on the same pattern as the other tests, before the activity starts, so the queued
		// paper is sent once it is confirmed.
		startUploads();
		ReleasePaperActivity r = Robolectric.buildActivity(ReleasePaperActivity.class).setup().get();
		// The company label starts the company picker. Its result supplies the name shown on the
		// confirm screen and the `companyId` "2" stored with the paper.
		r.findViewById(R.id.company_label).performClick();
		Intent pick = shadowOf(r).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "蓝海网络").putExtra("id", "2"));
		((EditText) r.findViewById(R.id.paper_describe)).setText("我写的套题");
		((EditText) r.findViewById(R.id.et_price)).setText("15");
		((EditText) r.findViewById(R.id.paper_question_title_input)).setText("什么是多态？");
		((EditText) r.findViewById(R.id.paper_question_answer_input)).setText("同一接口不同实现");
		// Each add turns the inputs into one question, so two adds give the "总共2题" shown on the
		// confirm screen.
		r.findViewById(R.id.add_paper_item_bt).performClick();
		// The second question gets a picture as its title. This is what fills the paper's image
		// list with one entry.
		r.findViewById(R.id.paper_title_photo).performClick();
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("image", PhotoJobsTest.photo(Environment.DIRECTORY_PICTURES, "question.png")));
		((EditText) r.findViewById(R.id.paper_question_answer_input)).setText("看图作答");
		r.findViewById(R.id.add_paper_item_bt).performClick();
		r.findViewById(R.id.right_text).performClick();
		// The confirm screen is started with the draft in its intent. That same intent is later
		// fed back to `r` as the result.
		Intent confirm = shadowOf(r).getNextStartedActivity();
		PaperConfirmActivity c = Robolectric.buildActivity(PaperConfirmActivity.class, confirm).setup().get();
		assertTrue(shown(c), shown(c).contains("总共2题") && shown(c).contains("蓝海网络") && shown(c).contains("同一接口不同实现"));
		c.findViewById(R.id.right_text).performClick();
		// Confirming finishes the confirm screen. Only the RESULT_OK sent back to `r` then
		// finishes the editor.
		assertTrue(c.isFinishing());
		shadowOf(r).receiveResult(confirm, Activity.RESULT_OK, null);
		assertTrue(r.isFinishing());
		// Sending happens after the screens close, so the test waits for the paper to show up in
		// the store.
		assertTrue(waitFor(() -> server.store.table("papers").stream().anyMatch(p -> "我写的套题".equals(p.get("describes"))), 10000));
		Map<String, Object> p = server.store.table("papers").get(server.store.table("papers").size() - 1);
		// Stored as userId 1, price 15, companyId "2", two items and one image, the same as typed
		// and picked above.
		assertEquals(Arrays.asList(1L, 15L, "2", 2, 1), Arrays.asList(p.get("userId"), p.get("price"), p.get("companyId"),
				((List<?>) p.get("items")).size(), ((List<?>) p.get("images")).size()));
		// The saved upload data goes back to an empty map once the paper is sent. So a finished
		// upload leaves nothing queued.
		assertTrue(waitFor(() -> Handler_SharedPreferences.readObject(Constant.Upload.getPaperData()).toString().equals("{}"), 10000));
		MyPaperActivity m = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
		// The new paper is listed on tab 0 of "my papers", which holds the user's published
		// papers.
		assertTrue(waitFor(() -> tab(m, 0, R.id.lv_home_list) != null && rows(tab(m, 0, R.id.lv_home_list)).contains("我写的套题"), 10000));
	}

	static void add(ReleasePaperActivity r, String title, String answer) {
		((EditText) r.findViewById(R.id.paper_question_title_input)).setText(title);
		((EditText) r.findViewById(R.id.paper_question_answer_input)).setText(answer);
		// Adds a question with whatever title and answer were typed. An empty answer leaves the
		// question without one.
		r.findViewById(R.id.add_paper_item_bt).performClick();
	}

	@Test
	public void draftQuestionsAndAnswersDeleteAndAddWithoutTouchingOthers() throws Exception {
		// A draft with two questions and no answers, opened the way the upload list reopens one.
		ReleasePaperEntity draft = new ReleasePaperEntity(); // reopened from the upload list
		draft.setCompanyId("2");
		draft.setDescribe("草稿套题");
		for (String t : new String[] { "题一", "题二" }) {
			HashMap<String, String> q = new HashMap<>();
			q.put("title", t);
			q.put("isTitlePhoto", "0");
			draft.getQuestion().add(q);
		}
		ReleasePaperActivity r = Robolectric.buildActivity(ReleasePaperActivity.class, new Intent().putExtra("entity", draft)).setup().get();
		ViewGroup rows = r.findViewById(R.id.paper_items);
		// After this, the rows are 题一, 题二 and 题三, with 题三 at child 2.
		add(r, "题三", "答三");
		// Removes only 题三's answer. The question row stays.
		rows.getChildAt(2).findViewById(R.id.answer_delete).performClick();
		// Deletes 题一, so 题二 and 题三 move up to children 0 and 1.
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		// 题四 lands at child 2 and is deleted at once. This checks that deleting a new row leaves
		// the earlier rows untouched.
		add(r, "题四", "");
		rows.getChildAt(2).findViewById(R.id.delete).performClick();
		// Strips the "第N题" labels and the "删除" buttons. What remains are the titles in order.
		assertEquals("题二|题三|", texts(rows).replaceAll("第.题\\||删除\\|", ""));
		r.findViewById(R.id.right_text).performClick();
		// The draft handed to the confirm screen is read back from the intent the editor started.
		List<HashMap<String, String>> sent = ((ReleasePaperEntity) shadowOf(r).getNextStartedActivity().getSerializableExtra("paper")).getQuestion();
		// Each map holds only `isTitlePhoto` and `title`, so the deleted answer of 题三 left no
		// entry behind.
		assertEquals("[{isTitlePhoto=0, title=题二}, {isTitlePhoto=0, title=题三}]", sent.toString());
		ReleasePaperActivity photo = Robolectric.buildActivity(ReleasePaperActivity.class).setup().get();
		// On a new editor, the title-photo control opens the dialog where a big photo is picked.
		photo.findViewById(R.id.edit_include).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.big_photo_lay).performClick();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(PhotoJobsTest.photo(Environment.DIRECTORY_PICTURES, "big.png")))));
		// A second tap removes the photo again, so the question added next is a plain text
		// question.
		photo.findViewById(R.id.edit_include).performClick(); // the photo taken off again
		add(photo, "题五", "");
		// The rows end with the new question's label followed by its title.
		assertTrue(texts(photo.findViewById(R.id.paper_items)).replace("删除|", "").endsWith("题|题五|"));
	}

	@Test
	public void myPapersListsPublishedAndBoughtTabs() {
		// A paper by user 1 belongs to the published tab.
		paper(1, 0, "我发布的套题");
		String bought = paper(2, 5, "我买的套题");
		// A paper by user 2 appears only in the bought tab, and only because of this purchase row
		// for user 1.
		server.store.add("paperBuys", Store.map("userId", 1L, "paperId", Long.valueOf(bought), "price", 5L, "creatTime", Store.now()));
		MyPaperActivity m = Robolectric.buildActivity(MyPaperActivity.class).setup().get();
		assertTrue(waitFor(() -> tab(m, 0, R.id.lv_home_list) != null && rows(tab(m, 0, R.id.lv_home_list)).contains("我发布的套题"), 10000));
		// The tabs keep the two sets apart: the bought paper must not show among the published
		// ones.
		assertTrue(!rows(tab(m, 0, R.id.lv_home_list)).contains("我买的套题"));
		((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(waitFor(() -> tab(m, 1, R.id.lv_home_list) != null && rows(tab(m, 1, R.id.lv_home_list)).contains("我买的套题"), 10000));
		assertTrue(!rows(tab(m, 1, R.id.lv_home_list)).contains("我发布的套题"));
	}

	@Test
	public void myCollectionsListQuestionsAndPapers() {
		String id = paper(2, 0, "被收藏的套题");
		// `collectType` "0" marks a question, here question 1. "1" marks the paper added above.
		server.store.add("collects", Store.map("userId", 1L, "collectType", "0", "collectId", "1", "creatTime", Store.now()));
		server.store.add("collects", Store.map("userId", 1L, "collectType", "1", "collectId", id, "creatTime", Store.now()));
		MyCollectActivity m = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		assertTrue(waitFor(() -> tab(m, 0, R.id.lv_home_list) != null && rows(tab(m, 0, R.id.lv_home_list)).contains("HashMap 和 Hashtable"), 10000));
		((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(waitFor(() -> tab(m, 1, R.id.lv_home_list) != null && rows(tab(m, 1, R.id.lv_home_list)).contains("被收藏的套题"), 10000));
		ListView lv = tab(m, 1, R.id.lv_home_list);
		// Tapping the paper row opens the detail screen with only the paper's `id`, which is the
		// way `open()` enters it.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(Arrays.asList(PaperDetailActivity.class.getName(), id), Arrays.asList(next.getComponent().getClassName(), next.getStringExtra("id")));
	}

	@Test
	public void userAndCompanyPapersLoadMoreAndOpenDetail() {
		// All 11 papers move to `companyId` "3", so company 2's list must leave them out.
		for (int i = 0; i < 11; i++)
			server.store.get("papers", paper(2, 0, "老王的套题" + i)).put("companyId", "3");
		UserPaperActivity u = Robolectric.buildActivity(UserPaperActivity.class, new Intent().putExtra("id", "2")).setup().get();
		ListView lv = list(u);
		assertTrue(waitFor(() -> rows(lv).contains("老王的套题10"), 10000));
		// The first page holds 10 papers and leaves out 老王的套题0.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		// The next page fails once. The scroll after it must load 老王的套题0.
		failNextPage(u, lv);
		lv.setSelection(9);
		assertTrue(waitFor(() -> rows(lv).contains("老王的套题0"), 10000));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The detail is built from the intent the tap started. It must load the question count and
		// the author's name from that alone.
		PaperDetailActivity d = Robolectric.buildActivity(PaperDetailActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> shown(d).contains("共1题"), 10000));
		assertTrue(texts(list(d).getAdapter().getView(0, null, list(d))).contains("面试官老王"));
		// The company screen takes a map whose "id" entry names the company, not a plain id extra.
		HashMap<String, Object> company = new HashMap<>(Store.map("id", "2"));
		CompanyPaperActivity c = Robolectric.buildActivity(CompanyPaperActivity.class, new Intent().putExtra("companyId", company)).setup().get();
		assertTrue(waitFor(() -> rows(list(c)).contains("Android 进阶面试题"), 10000));
		// Company 2 shows its own seeded paper. It leaves out the moved papers and the paper of
		// another company.
		assertTrue(!rows(list(c)).contains("老王的套题") && !rows(list(c)).contains("Java 基础面试题十道"));
		Intent in3 = new Intent().putExtra("companyId", new HashMap<>(Store.map("id", "3")));
		CompanyPaperActivity c3 = Robolectric.buildActivity(CompanyPaperActivity.class, in3).setup().get();
		// The first page of company 3 holds 老王的套题10 down to 老王的套题1. Only the next page holds
		// 老王的套题0.
		assertTrue(waitFor(() -> rows(list(c3)).contains("老王的套题1"), 10000));
		failNextPage(c3, list(c3));
		list(c3).setSelection(9);
		assertTrue(waitFor(() -> rows(list(c3)).contains("老王的套题0"), 10000));
	}

	/** Scrolls lv to its end while the server cannot be reached, and back to the top once the load has failed. */
	static void failNextPage(Activity a, ListView lv) {
		// These screens report the failed load with a crouton reading "网络错误", not a toast.
		unreachable(() -> {
			lv.setSelection(lv.getCount() - 1);
			assertTrue(waitFor(() -> "网络错误".equals(crouton(a)), 10000));
		});
		// Scrolls back to the top and waits until it is there. The caller's next scroll to the end
		// can then trigger the page load again.
		lv.setSelection(0);
		assertTrue(waitFor(() -> lv.getFirstVisiblePosition() == 0, 10000));
	}
}

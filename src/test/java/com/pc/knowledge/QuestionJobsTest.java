// Jobs of the question screens: feed, filters, publishing, invitations, detail, answers, floors, likes, best answer, close,
// collect, edit, report, share, my/user/company questions.
package com.pc.knowledge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.util.Handler_SharedPreferences;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.fragment.QuestionFragment;
import com.pc.knowledge.fragment.ReplyDialogFragment;
import com.pc.knowledge.server.Store;
import com.pc.knowledge.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric test class for the question screens. Each test seeds rows into server.store, drives
 * a real activity and then polls with waitFor up to a timeout, because lists and actions complete
 * asynchronously. Helpers such as waitFor, rows, tap, pull, crouton and gold are not declared here
 * and come from AppTest.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest extends AppTest {

	/**
	 * Runs before every test. Several checks rely on the logged-in user being user 1: the asker's
	 * buttons, the refusal to answer one's own question, and the self-invite toast.
	 */
	@Before
	public void setUp() {
		login();
	}

	/** Adds an open question to the server (asked by userId, job 3, 10 points unless kv says otherwise); answers its row. */
	static Map<String, Object> question(long userId, String title, Object... kv) {
		// Locks the store because the server thread reads and changes the same tables while the
		// test adds rows.
		synchronized (server.store) {
			// Defaults describe an open question (status 0) created now with a 60-minute limit.
			// Any kv pairs replace them through putAll, so question(2, "x", "gold", 80L, "point",
			// 0L) yields a gold reward of 80 and no points.
			Map<String, Object> q = Store.map("userId", userId, "questionTitle", title, "questionContent", "内容" + title, "status", 0L,
					"limitTime", 60L, "creatTime", Store.now(), "point", 10L, "gold", 0L, "essence", "0", "patternId", 0L, "jobId", 3L,
					"answer_count", 0L, "readcount", 0L, "blockId", 0L);
			q.putAll(Store.map(kv));
			// The returned map is the live row: later asserts read readcount, status and the
			// edited title straight from it after the server changes them.
			return server.store.add("questions", q);
		}
	}

	/** Adds an answer (or, with replyId, a comment) by userId to question q. */
	static Map<String, Object> answer(Map<String, Object> q, long userId, String content, Object... kv) {
		synchronized (server.store) {
			// Floor numbers count every earlier row of the question, comments included, so the
			// third row added to a question gets floor 3.
			long floor = server.store.table("answers").stream().filter(a -> a.get("questionId").equals(q.get("id"))).count() + 1;
			Map<String, Object> a = Store.map("questionId", q.get("id"), "userId", userId, "content", content, "floor", floor,
					"praise", 0L, "tread", 0L, "blockId", 0L, "creatTime", Store.now());
			a.putAll(Store.map(kv));
			// Keeps answer_count equal to the latest floor, which is the number of rows this
			// helper has added for q.
			q.put("answer_count", floor);
			return server.store.add("answers", a);
		}
	}

	/** Taps the label that opens a choice dialog, then the choice at pos. */
	static void choose(Activity a, int label, int pos) {
		// The label's click opens a dialog; its top_list is the list of choices, tapped at pos.
		a.findViewById(label).performClick();
		tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.top_list), pos);
	}

	/** Opens the detail of question q (with only its id, or with the list's row too) and waits for its answers. */
	static QuestionDetailActivity detail(Map<String, Object> q, boolean withRow) {
		// The id travels as a String extra even though the store holds it as a number.
		Intent in = new Intent().putExtra("id", q.get("id").toString());
		// A HashMap copy is sent as the list's row, so the screen sees a snapshot and later server
		// changes do not reach the extra.
		if (withRow)
			in.putExtra("question", new HashMap<>(q));
		QuestionDetailActivity a = Robolectric.buildActivity(QuestionDetailActivity.class, in).setup().get();
		// Waits until both the question's title row is present and the loading placeholder is
		// gone, so the first page of answers has arrived.
		assertTrue(waitFor(() -> rows(a.lv_question_list).contains(q.get("questionTitle") + "|") && !rows(a.lv_question_list).contains("数据加载中"), 10000));
		return a;
	}

	/** The view of answer row pos (header excluded) of the detail, with the activity's listeners. */
	static View row(QuestionDetailActivity a, int pos) {
		// Adds the header count because adapter positions include the question header, so pos 0 is
		// the first answer. A null convertView builds a fresh row carrying the adapter's
		// listeners.
		return a.lv_question_list.getAdapter().getView(pos + a.lv_question_list.getHeaderViewsCount(), null, a.lv_question_list);
	}

	/**
	 * Reads a user's point balance from the store; close tests compare it before and after a
	 * refund.
	 */
	static long point(long user) {
		return Store.num(server.store.user(user).get("userPoint"));
	}

	/**
	 * Eleven questions from user 2 plus one whose asker, user 99, is not a stored user. This
	 * pushes the feed past one page of 10 and gives the newest row no asker.
	 */
	@Test
	public void feedShowsOneTabPerJobPullsAndLoadsMore() {
		for (int i = 0; i < 11; i++)
			question(2, "批量题目" + i);
		question(99, "没有提问人的题目");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.lv_home_list);
		assertTrue(waitFor(() -> rows(lv).contains("批量题目10|"), 10000));
		// Row 0, the asker-less question, is bound into a reused view from row 1. It must clear
		// the previous asker's name rather than keep it.
		String row = texts(lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv)); // 面试官老王's row, reused
		assertTrue(row, row.contains("没有提问人的题目") && !row.contains("面试官老王"));
		// The first page holds 10 rows, footer excluded.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		lv.setSelection(9);
		// Scrolling to row 9 loads more pages until the first tab lists every question in the
		// table, the seeded ones of other jobs included.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == server.store.table("questions").size(), 10000));
		question(2, "刚刚发布的题目");
		pull(lv);
		// After a pull to refresh, the newly added question must appear above the newest of the
		// batch, since refreshing reloads from the first page.
		assertTrue(waitFor(() -> rows(lv).indexOf("刚刚发布的题目|") >= 0 && rows(lv).indexOf("刚刚发布的题目|") < rows(lv).indexOf("批量题目10|"), 10000));
		QuestionFragment f = (QuestionFragment) m.getSupportFragmentManager().findFragmentByTag(QuestionFragment.class.getName());
		android.support.v4.view.ViewPager pager = f.getView().findViewById(R.id.pager);
		pager.setCurrentItem(1); // Java
		ListView java = listOf(f, 1);
		assertTrue(waitFor(() -> rows(java).contains("HashMap 和 Hashtable 有什么区别？"), 10000));
		// The second tab lists only its own job's questions, so the batch, which has job 3, is
		// absent.
		assertFalse(rows(java).contains("批量题目"));
	}

	@Test
	public void feedLoadsAFailedPageWhenScrolledAgain() {
		for (int i = 0; i < 11; i++)
			question(2, "翻页题目" + i);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.lv_home_list);
		assertTrue(waitFor(() -> rows(lv).contains("翻页题目10|"), 10000));
		// While the server is unreachable, the load triggered at row 9 fails with the network
		// error toast.
		unreachable(() -> { // the next page cannot be reached
			lv.setSelection(9);
			assertTrue(waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		});
		// Position 10 is past the 10 rows. Scrolling there again must retry the failed page, which
		// holds the oldest of the batch, so a failure must not end paging.
		lv.setSelection(10);
		assertTrue(waitFor(() -> rows(lv).contains("翻页题目0|"), 10000));
	}

	@Test
	public void drawerFiltersTheFeed() {
		// Three questions, each matching one drawer filter: solved (status 1), essence "1", and a
		// large gold reward with no points.
		question(2, "已解决的题目", "status", 1L);
		question(2, "精华的题目", "essence", "1");
		question(2, "高额悬赏的题目", "gold", 80L, "point", 0L);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		QuestionFragment f = (QuestionFragment) m.getSupportFragmentManager().findFragmentByTag(QuestionFragment.class.getName());
		ListView lv = listOf(f, 0);
		assertTrue(waitFor(() -> rows(lv).contains("高额悬赏的题目|"), 10000));
		// The closed filter shows solved questions only, so the open essence question drops out.
		f.getView().findViewById(R.id.closed_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("已解决的题目|") && !rows(lv).contains("精华的题目|"), 10000));
		f.getView().findViewById(R.id.jinghua_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("精华的题目|") && !rows(lv).contains("已解决的题目|"), 10000));
		assertTrue(rows(lv).contains("HashMap 和 Hashtable 有什么区别？|"));
		f.getView().findViewById(R.id.gold_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("高额悬赏的题目|") && !rows(lv).contains("精华的题目|"), 10000));
		// The in-progress filter shows open questions, so the essence question returns and the
		// solved one leaves.
		f.getView().findViewById(R.id.progress_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("精华的题目|") && !rows(lv).contains("已解决的题目|"), 10000));
		// The all filter shows open and solved questions together.
		f.getView().findViewById(R.id.all_lay).performClick();
		assertTrue(waitFor(() -> rows(lv).contains("精华的题目|") && rows(lv).contains("已解决的题目|"), 10000));
	}

	/** A photo on the phone, picked as the image picker picks it (it keeps the choice in App's small files). */
	static ArrayList<String> pick(Activity a, int button) throws Exception {
		// Writes a real 40x30 PNG into the cache dir. The nanoTime suffix gives each call its own
		// file, so two picks in one run never clash.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		ArrayList<String> images = new ArrayList<>();
		images.add(f.getPath());
		// The screen checks the picked path against App's small files, so it is registered there
		// first.
		com.pc.knowledge.app.App.app.getSmallFiles().add(f.getPath());
		a.findViewById(button).performClick();
		// Clicks the photo button, then answers the activity it started for result with RESULT_OK
		// and the "images" list, as the picker returns it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("images", images));
		return images;
	}

	/** Fills the publish form: title, text, no push, 10 minutes, a gold reward of 20 (the 4th choice). */
	static ReleaseQuestionActivity form(String title) {
		// The screen is filled in order, because each choice label opens its own dialog through
		// choose.
		startUploads();
		ReleaseQuestionActivity r = Robolectric.buildActivity(ReleaseQuestionActivity.class, new Intent()).setup().get();
		((EditText) r.findViewById(R.id.question_title)).setText(title);
		((EditText) r.findViewById(R.id.question_content)).setText("图里的代码为什么报错？");
		choose(r, R.id.type_label, 0);
		choose(r, R.id.time_limit_label, 0);
		choose(r, R.id.charge_label, 0);
		// Choice 3 of the amount list is the 20 gold the publish test expects to be charged.
		choose(r, R.id.pay_number_label, 3);
		return r;
	}

	@Test
	public void draftPaidInGoldReopensPaidInGold() {
		// Opens the form with a queued draft entity whose reward is 30 gold.
		ReleaseQuestionActivity r = Robolectric.buildActivity(ReleaseQuestionActivity.class,
				new Intent().putExtra("entity", HomeJobsTest.question("d1", "30"))).setup().get(); // edited from the upload list
		assertEquals("金币支付", ((TextView) r.findViewById(R.id.charge)).getText().toString());
		// The amount is shown with a leading space, so " 30" is the exact text.
		assertEquals(" 30", ((TextView) r.findViewById(R.id.pay_number)).getText().toString());
		// Releasing re-queues the draft under the same key d1. A gold draft must keep gold "30"
		// and no point value, not turn into a points reward.
		r.findViewById(R.id.release_bt).performClick();
		assertEquals("30", queue().get("d1").getGold());
		assertNull(queue().get("d1").getPoint());
	}

	@Test
	public void publishedQuestionIsUploadedWithItsPhotoPaidForAndListed() throws Exception {
		long before = gold(1);
		ReleaseQuestionActivity r = form("新发布的题目");
		// The content marker is the code MD5.Md5 gives for the first picked path; the saved
		// question must carry it.
		String code = com.android.pc.util.MD5.Md5(pick(r, R.id.take_image).get(0));
		r.findViewById(R.id.release_bt).performClick();
		// The screen finishes at once; the upload runs from the queue afterwards, so the test
		// waits for the queue to empty.
		assertTrue(r.isFinishing());
		assertTrue(queue().toString(), waitFor(() -> queue().isEmpty(), 10000));
		Map<String, Object> q = server.store.table("questions").stream().filter(x -> "新发布的题目".equals(x.get("questionTitle"))).findFirst().get();
		// The photo appears as a "[=code=]" marker ahead of the text, and the images map is keyed
		// by the same code.
		assertEquals("[=" + code + "=]图里的代码为什么报错？", q.get("questionContent"));
		assertTrue(((Map<?, ?>) q.get("images")).containsKey(code));
		assertEquals(20L, q.get("gold"));
		// The asker, user 1, pays the 20 gold chosen on the form.
		assertEquals(before - 20, gold(1));
		MyQuestionActivity my = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
		assertTrue(waitFor(() -> rows(my.findViewById(R.id.lv_home_list)).contains("新发布的题目|"), 10000));
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(() -> rows(m.findViewById(R.id.lv_home_list)).contains("新发布的题目|"), 10000));
	}

	/** The position of the first row of lv whose texts contain text. */
	static int pos(ListView lv, String text) {
		// Builds each row fresh and returns the first whose texts contain text. When none match,
		// the error lists all rows to show what the list held.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		throw new AssertionError(text + " not in " + rows(lv));
	}

	static Map<String, ReleaseQuestionEntity> queue() {
		// Pending question uploads are kept in shared preferences as a map from entity id to
		// entity; an empty map means all were sent.
		return Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData());
	}

	@Test
	public void invitesOnlineFollowedAndFoundUsersAtMostTenNeverOneself() {
		// Twelve candidates: numbers 0 to 10 are online and number 11 is offline, so the search
		// checks both marks.
		for (int i = 0; i < 12; i++)
			server.store.add("users", Store.map("phone", "1370000100" + i, "nickName", "候选人" + i, "sex", "1", "jobId", "1", "levelID", "1",
					"userGold", 0L, "userPoint", 0L, "isVip", "0", "isPush", "1", "status", 1L, "online", i < 11 ? 1L : 0L, "invite_msg", "1",
					"invite_private", 0L, "invite_system", 0L));
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
		int follows = server.store.table("attentions").size();
		assertTrue(waitFor(() -> "面试官老王".equals(((TextView) u.findViewById(R.id.top_title)).getText().toString()), 10000));
		// Following user 2 puts that user into the invite screen's followed list.
		u.findViewById(R.id.attention).performClick();
		assertTrue(waitFor(() -> server.store.table("attentions").size() > follows, 10000));
		// Makes the logged-in user VIP and picks type choice 3 before the invite button is used.
		com.pc.knowledge.app.App.app.getSetting().setIsVip("1");
		ReleaseQuestionActivity r = Robolectric.buildActivity(ReleaseQuestionActivity.class, new Intent()).setup().get();
		choose(r, R.id.type_label, 3);
		r.findViewById(R.id.start_invite_bt).performClick();
		// The invite screen is built from the intent the form started for result, so its result
		// can be sent back to the form later.
		Intent in = shadowOf(r).getNextStartedActivityForResult().intent;
		InviteUserActivity a = Robolectric.buildActivity(InviteUserActivity.class, in).setup().get();
		ListView online = a.findViewById(R.id.lv_user_list), followed = a.findViewById(R.id.lv_attention_list);
		assertTrue(waitFor(() -> rows(followed).contains("面试官老王|") && rows(online).contains("小明|"), 10000));
		assertEquals(R.drawable.status_online, mark(online, pos(online, "小明|")));
		tap(followed, 0);
		// The online list includes the logged-in user. Tapping that row is refused with the
		// self-invite toast and nothing is selected.
		tap(online, pos(online, "小明|"));
		assertEquals("无法邀请自己答题", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Searching for candidate 1 matches numbers 1, 10 and 11 but not 2.
		search(a, "候选人1");
		assertTrue(waitFor(() -> rows(online).contains("候选人10|") && !rows(online).contains("候选人2|"), 10000));
		assertEquals(R.drawable.status_offline, mark(online, pos(online, "候选人11|")));
		tap(online, pos(online, "候选人10|"));
		search(a, "候选人");
		// A broader search fills a page with numbers 10 down to 1; the next page must belong to
		// this search.
		assertTrue(waitFor(() -> rows(online).contains("候选人2|"), 10000)); // 候选人10 to 候选人1: the next page is the search's
		PaperJobsTest.failNextPage(a, online);
		online.setSelection(9);
		assertTrue(waitFor(() -> rows(online).contains("候选人0|"), 10000));
		// The page after the failed load still follows the search, so the logged-in user's row,
		// absent from the results, never appears.
		assertFalse(rows(online).contains("小明|"));
		// An empty search goes back to the full online list.
		search(a, "");
		assertTrue(waitFor(() -> rows(online).contains("小明|"), 10000));
		pull(followed); // refreshing the followed list leaves the online list's paging alone
		online.setSelection(9);
		assertTrue(waitFor(() -> rows(online).contains("候选人9|"), 10000));
		// The followed user and candidate 10 are already chosen, so taps on 0 to 7 bring the total
		// to 10 and the tap on 8 is refused with the limit toast.
		for (int i = 0; i < 9; i++)
			tap(online, pos(online, "候选人" + i + "|"));
		assertEquals("邀请人数不能超过10人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.right_text).performClick();
		assertTrue(a.isFinishing());
		// Sends the invite screen's result back to the form, which shows the chosen users as
		// chips.
		shadowOf(r).receiveResult(in, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		String chips = texts(r.findViewById(R.id.hs_contain));
		assertTrue(chips, chips.contains("面试官老王|") && chips.contains("候选人10|") && chips.contains("候选人7|") && !chips.contains("候选人8|")
				&& !chips.contains("小明|"));
	}

	/** The online mark of row pos of a user list: its icon, or 0 when hidden. */
	static int mark(ListView lv, int pos) {
		// The status view is hidden when no mark applies, so a hidden view reads as 0 rather than
		// as an icon.
		View v = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.status);
		return v.getVisibility() == View.VISIBLE ? QuanJobsTest.icon(v) : 0;
	}

	static void search(InviteUserActivity a, String name) {
		a.user_search_et.setText(name);
		// Search runs on an ENTER key-up event, so only setting the text would not start it.
		a.user_search_et.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void detailOpensWithIdAlonePagesItsAnswersAndCountsDown() {
		// Twelve answers make two pages of answers, 10 and then 2.
		Map<String, Object> q = question(2, "有十二个回答的题目");
		for (int i = 0; i < 12; i++)
			answer(q, 1, "第" + i + "个回答");
		QuestionDetailActivity a = detail(q, false);
		ListView lv = a.lv_question_list;
		// Opening with the id alone must still fetch the question header and the first 10 answers.
		assertTrue(rows(lv).contains("面试官老王|") && rows(lv).contains("第9个回答|") && !rows(lv).contains("第10个回答|"));
		// Opening the detail raises the server's read count from 0 to 1.
		assertEquals(1L, q.get("readcount"));
		View limit = lv.getAdapter().getView(0, null, lv).findViewById(R.id.question_limit);
		String shown = texts(limit);
		// The remaining-time view changes within 5 seconds, so it counts down while shown.
		assertTrue(waitFor(() -> !texts(limit).equals(shown), 5000));
		ListView hour = detail(question(2, "限时九十分钟的题目", "limitTime", 90L), false).lv_question_list;
		// A 90-minute limit created just now shows 89 full minutes left. The digits are separate
		// texts, so it reads "8|9|".
		assertTrue(texts(hour.getAdapter().getView(0, null, hour).findViewById(R.id.question_limit)).startsWith("8|9|")); // 89 minutes left
		PaperJobsTest.failNextPage(a, lv);
		// After a failed page load set up by PaperJobsTest.failNextPage, scrolling to position 10
		// loads the remaining answers.
		lv.setSelection(10);
		assertTrue(waitFor(() -> rows(lv).contains("第11个回答|"), 10000));
		// Opening with the list's row as well still lists the answers.
		assertTrue(rows(detail(q, true).lv_question_list).contains("第0个回答|"));
	}

	@Test
	public void answersWithAPhoto() throws Exception {
		Map<String, Object> q = question(2, "等待回答的题目");
		QuestionDetailActivity a = detail(q, true);
		((EditText) a.findViewById(R.id.et_comment)).setText("用 ConcurrentHashMap");
		String code = com.android.pc.util.MD5.Md5(pick(a, R.id.picture).get(0));
		a.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> rows(a.lv_question_list).contains("用 ConcurrentHashMap|"), 10000));
		// The first answer to a question is shown as floor 1.
		assertTrue(rows(a.lv_question_list).contains("1楼|"));
		Map<String, Object> saved = server.store.table("answers").stream().filter(x -> x.get("questionId").equals(q.get("id"))).findFirst().get();
		// As with questions, the photo becomes a "[=code=]" marker ahead of the text.
		assertEquals("[=" + code + "=]用 ConcurrentHashMap", saved.get("content"));
		assertTrue(((Map<?, ?>) saved.get("images")).containsKey(code));
		// The input is cleared after a successful send.
		assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
	}

	@Test
	public void commentsOnAFloorAndShowsTheQuotedFloor() {
		Map<String, Object> q = question(2, "有楼层的题目");
		// The first answer holds a "[=p1=]" marker whose images entry p1 gives the photo and its
		// sizes, so the quoted floor later shows a photo.
		answer(q, 2, "第一楼的回答[=p1=]", "images", Store.map("p1", Store.map("bigPhoto", "p1.png", "smallPhoto", "p1.png", "big_w", 40L, "big_h", 30L, "small_w", 40L, "small_h", 30L)));
		QuestionDetailActivity a = detail(q, true);
		row(a, 0).findViewById(R.id.comment_ll).performClick();
		EditText et = a.findViewById(R.id.et_comment);
		// Commenting on a floor prefills a quote of that floor, "@[=1楼]", before the user's own
		// text.
		assertEquals("@[=1楼]", et.getText().toString());
		et.append("我同意");
		a.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> rows(a.lv_question_list).contains("我同意|"), 10000));
		Map<String, Object> saved = server.store.table("answers").stream().filter(x -> "我同意".equals(x.get("content"))).findFirst().get();
		assertEquals(q.get("id"), saved.get("questionId"));
		// The comment's row shows which floor it quotes; tapping it opens the reply dialog with
		// that floor's content.
		View reply = row(a, 1).findViewById(R.id.reply_user);
		assertEquals("1楼", ((TextView) reply).getText().toString());
		reply.performClick();
		waitMs(300);
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ReplyDialogFragment.TAG);
		assertTrue(texts(d.getDialog().getWindow().getDecorView()).contains("第一楼的回答|"));
		// The bundle is written to and read back from a Parcel, so the dialog must survive being
		// parcelled, not just kept in memory.
		Bundle state = new Bundle(); // Android closes the screen with the dialog open (turned, or the app's process ended), then restores it
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		QuestionDetailActivity again = Robolectric.buildActivity(QuestionDetailActivity.class, a.getIntent()).setup(parcel.readBundle(getClass().getClassLoader())).get();
		DialogFragment restored = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(ReplyDialogFragment.TAG);
		assertTrue(texts(restored.getDialog().getWindow().getDecorView()).contains("第一楼的回答|"));
		((android.view.ViewGroup) restored.getDialog().findViewById(R.id.second_content)).getChildAt(0).performClick(); // its photo
		assertEquals(com.velbetix.demo.image.ImagePagerActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void likesAndDislikesAnAnswerOnce() {
		Map<String, Object> q = question(2, "可以评价的题目");
		Map<String, Object> a1 = answer(q, 2, "值得赞的回答"), a2 = answer(q, 2, "该踩的回答");
		QuestionDetailActivity a = detail(q, true);
		// Like the first answer and dislike the second; each count goes from 0 to 1 on the server
		// and on screen.
		row(a, 0).findViewById(R.id.praise_image).performClick();
		assertTrue(waitFor(() -> "1".equals(((TextView) row(a, 0).findViewById(R.id.praise)).getText().toString()), 10000));
		row(a, 1).findViewById(R.id.tread_image).performClick();
		assertTrue(waitFor(() -> "1".equals(((TextView) row(a, 1).findViewById(R.id.tread)).getText().toString()), 10000));
		assertEquals(1L, a1.get("praise"));
		assertEquals(1L, a2.get("tread"));
		// A user who has rated an answer cannot rate it again. The dislike on the liked answer is
		// refused, and its count stays 0 on the server and on screen.
		row(a, 0).findViewById(R.id.tread_image).performClick();
		assertTrue(waitFor(() -> crouton(a).contains("您已经评价过了"), 10000));
		assertEquals(0L, a1.get("tread"));
		assertEquals("0", ((TextView) row(a, 0).findViewById(R.id.tread)).getText().toString());
	}

	@Test
	public void askerChoosesTheBestAnswerAndTheAnswererIsPaid() {
		// User 1 asks with 30 gold and no points, so choosing the best answer pays gold.
		Map<String, Object> q = question(1, "选最佳答案的题目", "gold", 30L, "point", 0L);
		answer(q, 2, "最好的回答");
		long before = gold(2);
		QuestionDetailActivity a = detail(q, true);
		View best = row(a, 0).findViewById(R.id.select_best);
		assertEquals(View.VISIBLE, best.getVisibility());
		best.performClick();
		// Choosing marks the row as best, sets the question to status 1 and moves the 30 gold to
		// the answerer.
		assertTrue(waitFor(() -> row(a, 0).findViewById(R.id.best_question).getVisibility() == View.VISIBLE, 10000));
		assertEquals(1, Store.num(q.get("status")));
		assertEquals(before + 30, gold(2));
		// Once a best answer exists, the choose button is hidden.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.select_best).getVisibility());
	}

	@Test
	public void askerClosesAnUnansweredQuestionAndGetsTheRewardBack() {
		// A question with no answers and 15 points lets the asker close it for a refund.
		Map<String, Object> q = question(1, "没人回答的题目", "point", 15L);
		long before = point(1);
		QuestionDetailActivity a = detail(q, true);
		View close = row(a, 0).findViewById(R.id.close_bt);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(waitFor(() -> rows(a.lv_question_list).contains("您的问题已关闭任务，赏金已返还|"), 10000));
		assertEquals(1L, Store.num(q.get("status")));
		// Closing sets status 1 and returns the 15 points to the asker.
		assertEquals(before + 15, point(1));
	}

	@Test
	public void collectsAndUncollectsAQuestion() {
		Map<String, Object> q = question(2, "值得收藏的题目");
		QuestionDetailActivity a = detail(q, true);
		// On another user's question, the storage view in the header collects it.
		View storage = a.lv_question_list.getAdapter().getView(0, null, a.lv_question_list).findViewById(R.id.storage);
		assertEquals(View.VISIBLE, storage.getVisibility());
		java.util.function.BooleanSupplier kept = () -> {
			synchronized (server.store) { // the server changes the table while the test reads it
				// A collected question is a collects row with type "0" and the question id as a
				// String.
				return server.store.table("collects").stream()
						.anyMatch(c -> "0".equals(c.get("collectType")) && q.get("id").toString().equals(c.get("collectId")));
			}
		};
		storage.performClick();
		// The same check is used both ways: a first tap adds the row, and after a short pause a
		// second tap removes it.
		assertTrue(waitFor(kept, 10000));
		waitMs(300);
		storage.performClick();
		assertTrue(waitFor(() -> !kept.getAsBoolean(), 10000));
	}

	@Test
	public void editsOwnQuestionAndOnlyItsTextOnceAnswered() {
		Map<String, Object> q = question(1, "要修改的题目");
		QuestionDetailActivity a = detail(q, true);
		// On the asker's own question, the same storage view opens the edit screen instead of
		// collecting.
		a.lv_question_list.getAdapter().getView(0, null, a.lv_question_list).findViewById(R.id.storage).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestoinChangeActivity.class.getName(), in.getComponent().getClassName());
		QuestoinChangeActivity c = Robolectric.buildActivity(QuestoinChangeActivity.class, in).setup().get();
		((EditText) c.findViewById(R.id.question_title)).setText("修改后的题目");
		((EditText) c.findViewById(R.id.question_content)).setText("修改后的内容");
		c.findViewById(R.id.right_text).performClick();
		// Saving finishes the screen once the server accepts it; the live row then holds the new
		// title and text.
		assertTrue(waitFor(c::isFinishing, 10000));
		assertEquals("修改后的题目", q.get("questionTitle"));
		assertEquals("修改后的内容", q.get("questionContent"));
		answer(q, 2, "已经有人回答");
		// Once the question has an answer, the edit screen is reopened with type 1 and the title
		// can no longer be changed.
		in.putExtra("type", 1);
		QuestoinChangeActivity c2 = Robolectric.buildActivity(QuestoinChangeActivity.class, in).setup().get();
		assertFalse(c2.findViewById(R.id.question_title).isEnabled());
	}

	@Test
	public void reportsAndSharesAQuestion() {
		Map<String, Object> q = question(2, "要举报的题目");
		QuestionDetailActivity a = detail(q, true);
		a.findViewById(R.id.attend).performClick(); // opens the drawer with 举报 and 分享
		// Reporting opens a dialog of reasons; the chosen reason sends the report.
		a.findViewById(R.id.jubao_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.jubao_fandong).performClick();
		assertTrue(waitFor(() -> crouton(a).contains("举报成功"), 10000));
		Map<String, Object> tip = server.store.table("tips").get(server.store.table("tips").size() - 1);
		// Compares the three fields as one map, so a failure shows all of them at once.
		assertEquals(Store.map("tipId", q.get("id").toString(), "tipFrom", "0", "tipType", "1"),
				Store.map("tipId", tip.get("tipId"), "tipFrom", tip.get("tipFrom"), "tipType", tip.get("tipType")));
		a.findViewById(R.id.share_lay).performClick();
		// Sharing starts a chooser, and the send intent is inside it under EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text starts with a fixed phrase and a link that ends with the question's id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("世界这么大，谁能帮我解答~~ http://mb.app.example/m/qinfo?id=" + q.get("id")));
	}

	@Test
	public void myQuestionsShowPublishedAndParticipatedTabs() {
		// One question asked by user 1 and one it answered fill the published tab and the
		// participated tab.
		question(1, "我发布的题目");
		answer(question(2, "我参与的题目"), 1, "我的回答");
		MyQuestionActivity m = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
		ListView published = listOf(m.getSupportFragmentManager().getFragments(), 0), joined = listOf(m.getSupportFragmentManager().getFragments(), 1);
		assertTrue(waitFor(() -> rows(published).contains("我发布的题目|"), 10000));
		assertFalse(rows(published).contains("我参与的题目|"));
		((android.support.v4.view.ViewPager) m.findViewById(R.id.pager)).setCurrentItem(1);
		// The participated tab lists questions the user answered but did not ask.
		assertTrue(waitFor(() -> rows(joined).contains("我参与的题目|") && !rows(joined).contains("我发布的题目|"), 10000));
		// Ten more own questions push the earliest own question onto the second page of
		// MyQuestionActivity1, which lists newest first.
		for (int i = 0; i < 10; i++)
			question(1, "我的第" + i + "道题");
		MyQuestionActivity1 one = Robolectric.buildActivity(MyQuestionActivity1.class).setup().get();
		ListView lv = one.lv_question_list;
		assertTrue(waitFor(() -> rows(lv).contains("我的第0道题|"), 10000));
		PaperJobsTest.failNextPage(one, lv);
		lv.setSelection(9);
		// After a failed page load, scrolling to row 9 loads that second page with the earliest
		// question.
		assertTrue(waitFor(() -> rows(lv).contains("我发布的题目|"), 10000));
	}

	@Test
	public void showsAUsersAndACompanysQuestions() {
		question(2, "老王问蓝海的题目", "companyId", "2");
		question(1, "小明问蓝海的题目", "companyId", "2");
		// The user screen lists only questions asked by that user, whatever their company.
		UserQuestionActivity u = Robolectric.buildActivity(UserQuestionActivity.class, new Intent().putExtra("id", "2")).setup().get();
		ListView ul = u.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(ul).contains("老王问蓝海的题目|"), 10000));
		assertFalse(rows(ul).contains("小明问蓝海的题目|"));
		// The company screen takes the company row as a HashMap extra and lists questions with
		// that companyId from any asker.
		Intent in = new Intent().putExtra("companyId", new HashMap<>(server.store.get("companies", "2")));
		CompanyQuestionActivity c = Robolectric.buildActivity(CompanyQuestionActivity.class, in).setup().get();
		ListView cl = c.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(cl).contains("小明问蓝海的题目|") && rows(cl).contains("Activity 的启动模式有哪几种？|"), 10000));
		// The rows show the company's name, and seeded questions of other companies are absent.
		assertTrue(rows(cl).contains("蓝海网络|") && !rows(cl).contains("HashMap 和 Hashtable"));
	}

	@Test
	public void answersAreRefusedOnOwnExpiredAndInviteOnlyQuestions() {
		// Three refusals: the user's own question; a question created 7200 seconds ago, two hours,
		// against a 60-minute limit; and an invite-only question (patternId 3) whose invite list
		// holds only user 2.
		Object[][] cases = { { question(1, "自己的题目"), "不能回答自己的题目，只能评论" },
				{ question(2, "过期的题目", "creatTime", Store.now() - 7200), "答题时间已结束" },
				{ question(2, "只邀请别人的题目", "patternId", 3L, "invite", new ArrayList<>(java.util.Arrays.asList("2"))), "您不在邀请回答的范围之内，只能评论" } };
		for (Object[] c : cases) {
			QuestionDetailActivity a = detail((Map<String, Object>) c[0], true);
			((EditText) a.findViewById(R.id.et_comment)).setText("我来回答");
			a.findViewById(R.id.send).performClick();
			assertTrue(c[1] + "", waitFor(() -> crouton(a).contains((String) c[1]), 10000));
			// A refused answer is neither shown nor saved; the check after the loop confirms no
			// such row reached the store.
			assertFalse(rows(a.lv_question_list).contains("我来回答|"));
		}
		assertFalse(server.store.table("answers").stream().anyMatch(x -> "我来回答".equals(x.get("content"))));
	}

	static ListView listOf(Fragment parent, int position) {
		// A tab fragment is a child of the given fragment, not of the activity.
		return listOf(parent.getChildFragmentManager().getFragments(), position);
	}

	/**
	 * Skips null entries in the fragment list and picks the tab whose "position" argument matches.
	 * It fails when no tab has that position.
	 */
	static ListView listOf(java.util.List<Fragment> fragments, int position) {
		for (Fragment c : fragments)
			if (c != null && c.getArguments().getInt("position") == position)
				return c.getView().findViewById(R.id.lv_home_list);
		throw new AssertionError("no tab " + position);
	}
}

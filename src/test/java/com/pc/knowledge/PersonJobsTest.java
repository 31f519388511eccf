// Person jobs: profile tab, log out, VIP, recharge and orders, records, follows, other profiles, posts, messages, tasks, push notices.
package com.pc.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pc.knowledge.app.App;
import com.pc.knowledge.pay.PayConfimActivity;
import com.pay.service.PayService;
import com.pc.knowledge.server.Store;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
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
 * Runs the profile, VIP, recharge, record, follow, message, task and push-notice screens under
 * Robolectric. It sets up user 1's row and related tables directly, and reads them back to check
 * what the server did.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest extends AppTest {

	/**
	 * User 1's row as read from the store. Tests change gold, points and vipEnd here, then read
	 * them back after server calls.
	 */
	Map<String, Object> me;

	@Before
	public void in() {
		login();
		// Clears activities started on the application, so the notification tests see only what
		// their own taps start.
		shadowOf(App.app).clearNextStartedActivities();
		me = server.store.user(1);
		// Removing `vipEnd` makes each test start with user 1 not a VIP.
		me.remove("vipEnd");
	}

	@Test
	public void profileTabShowsMeTipsAndOpensEachScreen() {
		me.put("userGold", 345L);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isMe", true)).setup().get();
		// The gold set just before the screen loads must show as "345", which proves the tab reads
		// the stored row.
		assertTrue(waitFor(() -> "345".equals(text(m, R.id.tv_gold)), 10000));
		assertEquals("小明", text(m, R.id.tv_userNick));
		assertEquals(String.valueOf(me.get("userPoint")), text(m, R.id.tv_point));
		assertEquals("Java", text(m, R.id.tv_job));
		assertEquals("LV.1", text(m, R.id.person_level));
		// Gives the tips time to appear. At least three tip views must be on the overlay by then.
		waitMs(700);
		assertTrue(((ViewGroup) m.findViewById(R.id.activity_main_tooltipRelativeLayout)).getChildCount() >= 3);
		// The two arrays pair up by index: each view id must start the screen at the same index.
		int[] ids = { R.id.vip, R.id.attention_lay, R.id.message_lay, R.id.quan_lay, R.id.exchange_lay };
		Class<?>[] screens = { TakeVipActivity.class, AttentionActivity.class, UserMessageActivity.class, MyBBSActivity.class, UserOrderActivity.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		// Gold and points each open a dialog first. The record or task screen starts only from the
		// dialog's entry.
		m.findViewById(R.id.ll_gold).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gold_consume).performClick();
		assertEquals(MyGoldConsumeRecordActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.ll_point).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.point_task).performClick();
		assertEquals(UserTaskActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutTurnsPushOffClearsTheUserAndOpensLogin() {
		// Read before logging out, because the setting becomes null afterwards.
		String sid = App.app.getSetting().getSessionId();
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isMe", true)).setup().get();
		assertTrue(PushManager.getInstance().isPushTurnedOn(m));
		waitMs(700); // the profile has loaded before the user taps
		// Logging out clears the setting, turns push off, opens login and finishes the main
		// screen. The server drops the session afterwards, so the test waits for it.
		m.findViewById(R.id.logout).performClick();
		assertNull(App.app.getSetting());
		assertFalse(PushManager.getInstance().isPushTurnedOn(m));
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
		assertTrue(waitFor(() -> server.store.sessionUser(sid) == null, 10000));
	}

	@Test
	public void vipBoughtWithGoldAndPointsShowsTheEndDateAndShortIsRefused() {
		// 100 gold and 250 points: enough for one 80-gold plan, and for two 100-point weeks.
		me.put("userGold", 100L);
		me.put("userPoint", 250L);
		TakeVipActivity a = Robolectric.buildActivity(TakeVipActivity.class).setup().get();
		View gold = page(a, 0), point = page(a, 1);
		// The prices come from the server, so the test waits for both plan titles.
		assertTrue(waitFor(() -> text(gold, R.id.price_title).contains("3月=80金币") && text(point, R.id.price_title).contains("1周=100积分"), 10000));
		// `price_2` picks the 3-month plan, which sets the count to 80.
		gold.findViewById(R.id.price_2).performClick();
		assertEquals("80", text(gold, R.id.count));
		gold.findViewById(R.id.take).performClick();
		assertTrue(waitFor(() -> "vip购买成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(20L, me.get("userGold"));
		// The balance is now 100 - 80 = 20, below 80, so the second purchase is refused.
		gold.findViewById(R.id.take).performClick();
		assertTrue(waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
		((TextView) point.findViewById(R.id.price_input)).setText("2");
		// Typed weeks times the weekly price: 2 × 100 = 200 points.
		assertEquals("200", text(point, R.id.count));
		point.findViewById(R.id.take).performClick();
		// 250 - 200 = 50 points left once the weeks are bought.
		assertTrue(waitFor(() -> me.get("userPoint").equals(50L), 10000));
		// Three months count as 90 days, plus 2 weeks of 14 days: 104 × 86400 = 8985600 seconds
		// after now. The check allows 60 seconds of drift.
		long end = Store.now() + (90 + 14) * 86400L;
		assertTrue(Math.abs((Long) me.get("vipEnd") - end) < 60);
		// A new screen must read the end date from the server. `vipEnd` is in seconds, so it is
		// multiplied by 1000 before formatting.
		View again = page(Robolectric.buildActivity(TakeVipActivity.class).setup().get(), 0);
		assertTrue(waitFor(() -> text(again, R.id.vip_title).equals("您是VIP会员，"
				+ com.android.pc.util.Handler_Time.getInstance((Long) me.get("vipEnd") * 1000).getTimestampSecond() + "到期"), 10000));
		assertEquals(View.VISIBLE, again.findViewById(R.id.isVip).getVisibility());
	}

	@Test
	public void vipWeeksTypedOrPlanTappedBeforeThePlansArriveChargeNothing() {
		// With no plans loaded, neither typed weeks nor a plan tap may price anything. The count
		// stays "0" and buying only asks for a choice.
		unreachable(() -> { // the plans do not arrive
			TakeVipActivity a = Robolectric.buildActivity(TakeVipActivity.class).setup().get();
			for (View p : new View[] { page(a, 0), page(a, 1) }) {
				((TextView) p.findViewById(R.id.price_input)).setText("2");
				p.findViewById(R.id.price_2).performClick();
				assertEquals("0", text(p, R.id.count));
				p.findViewById(R.id.take).performClick();
				assertEquals("请选择购买方式", ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void rechargeWaitsForPaymentUntilTheBillingServiceSaysPaid() {
		me.put("userGold", 100L);
		UserRechargeActivity r = Robolectric.buildActivity(UserRechargeActivity.class).setup().get();
		// `price_2` is the 5-yuan choice, which the started pay screen receives as `number`.
		r.findViewById(R.id.price_2).performClick();
		r.findViewById(R.id.pay).performClick();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(5, next.getIntExtra("number", 0));
		PayConfimActivity p = Robolectric.buildActivity(PayConfimActivity.class, next).setup().get();
		assertEquals("5元", text(p, R.id.pay_number));
		// Paying only creates the order as "等待付款". Gold stays at 100 until the billing service
		// reports the order paid.
		p.findViewById(R.id.pay).performClick();
		assertTrue(waitFor(() -> "等待付款".equals(text(p, R.id.status)), 10000));
		String no = text(p, R.id.order);
		assertEquals(100L, me.get("userGold"));
		UserOrderActivity o = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
		ListView lv = o.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(lv).contains(no + "|") && rows(lv).contains("等待付款|"), 10000));
		// The first notice succeeds, but the order is not paid yet, so gold must not change.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.notice).performClick();
		assertTrue(waitFor(() -> crouton(o).contains("处理成功"), 10000));
		assertEquals(100L, me.get("userGold"));
		// Marks this order number paid on the billing side. The next notice then settles it.
		PayService.setPaid(no);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.notice).performClick();
		assertTrue(waitFor(() -> crouton(o).contains("处理成功"), 10000));
		ListView again = Robolectric.buildActivity(UserOrderActivity.class).setup().get().findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(again).contains(no + "|") && rows(again).contains("购买成功|"), 10000));
		// 5 yuan gives 50 gold here: 100 → 150. The reopened order list shows "购买成功".
		assertEquals(150L, me.get("userGold"));
	}

	@Test
	public void goldAndPointRecordsShowPurchasesAndVipAndOpenTheirItem() throws Exception {
		me.put("userGold", 100L);
		me.put("userPoint", 500L);
		// Sets paper 1 to cost 20, so the gold record holds a known change: 100 - 20.
		server.store.get("papers", 1).put("price", 20L);
		call(null, "paper/buy", "id", "1");
		// After this call only points change, 500 → 400, and the points record reads "购买VIP会员7天".
		// So type "0" with `numer` "1" buys one week paid in points.
		call(null, "user/takeVip", "id", "1", "type", "0", "numer", "1");
		MyGoldConsumeRecordActivity g = Robolectric.buildActivity(MyGoldConsumeRecordActivity.class).setup().get();
		ListView gl = g.findViewById(R.id.lv_consume_list);
		assertTrue(waitFor(() -> rows(gl).contains("-20金币|"), 10000));
		// Each record shows the change and the balance after it: -20 and 80 gold.
		assertTrue(rows(gl).contains("购买套题：Java 基础面试题十道|") && rows(gl).contains("80金币|"));
		// The purchase record opens the paper it bought, by id "1".
		gl.performItemClick(null, 0, 0);
		Intent paper = shadowOf(g).getNextStartedActivity();
		assertEquals(PaperDetailActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("1", paper.getStringExtra("id"));
		MyPointConsumeRecordActivity pt = Robolectric.buildActivity(MyPointConsumeRecordActivity.class).setup().get();
		ListView pl = pt.findViewById(R.id.lv_consume_list);
		assertTrue(waitFor(() -> rows(pl).contains("-100积分|") && rows(pl).contains("400积分|"), 10000));
		assertTrue(rows(pl).contains("购买VIP会员7天|"));
		// The VIP record has no item, so tapping it starts nothing.
		pl.performItemClick(null, 0, 0);
		assertNull(shadowOf(pt).getNextStartedActivity());
	}

	@Test
	public void followListsShowPeopleIFollowMyFansAndCompanies() {
		List<Map<String, Object>> att = server.store.table("attentions");
		// Starts from an empty table, so every row below is known.
		att.clear();
		// Type "0" means user 1 follows user 2. The next row makes user 2 a fan of user 1.
		att.add(Store.map("userId", 1L, "type", "0", "targetId", "2"));
		att.add(Store.map("userId", 2L, "type", "0", "targetId", "1"));
		// Type "1" means a company follow, of company 2.
		att.add(Store.map("userId", 1L, "type", "1", "targetId", "2"));
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ListView follows = list(a, 0);
		assertTrue(waitFor(() -> rows(follows).contains("面试官老王|"), 10000));
		follows.performItemClick(null, 0, 0);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("id"));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(waitFor(() -> rows(list(a, 1)).contains("面试官老王|"), 10000));
		Map<String, Object> c = server.store.get("companies", 2);
		// The logo names an image entry that has only a small photo. The company row must still
		// show the name.
		c.put("images", Store.map("k", Store.map("smallPhoto", "s.png")));
		c.put("logo", "k"); // a logo with only a small photo
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		String company = (String) c.get("name");
		assertTrue(waitFor(() -> rows(list(a, 2)).contains(company + "|"), 10000));
		// An empty logo before the tap checks that the row still opens the company screen.
		c.put("logo", "");
		list(a, 2).performItemClick(null, 0, 0);
		assertEquals(CompanyQuanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherProfileFollowsAndUnfollowsAndListsTheirFans() {
		server.store.table("attentions").clear();
		// Points the app at a port where nothing listens, so the profile load fails. The `finally`
		// restores the test server for what follows.
		System.setProperty("api.server", "http://127.0.0.1:1"); // the profile fails to load
		UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
		try {
			assertTrue(waitFor(() -> texts(none.findViewById(R.id.ll_center)).contains("网络错误，请求失败"), 10000));
		} finally {
			System.setProperty("api.server", server.origin());
		}
		// Nothing has loaded, so following must do nothing. The paper entry still opens with the
		// id from the intent.
		none.findViewById(R.id.attention).performClick(); // nothing to follow yet
		none.findViewById(R.id.paper_lay).performClick();
		assertEquals("2", shadowOf(none).getNextStartedActivity().getStringExtra("id"));
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
		assertTrue(waitFor(() -> "面试官老王".equals(text(u, R.id.top_title)), 10000));
		assertEquals("0", text(u, R.id.fensi_number));
		assertEquals("Android", text(u, R.id.job));
		// Following adds exactly one row to the emptied table, and the second tap below removes
		// it.
		u.findViewById(R.id.attention).performClick();
		assertTrue(waitFor(() -> server.store.table("attentions").size() == 1, 10000));
		u.findViewById(R.id.attention_lay).performClick();
		Intent fans = shadowOf(u).getNextStartedActivity();
		assertEquals(UserAttentionActivity.class.getName(), fans.getComponent().getClassName());
		UserAttentionActivity f = Robolectric.buildActivity(UserAttentionActivity.class, fans).setup().get();
		ListView lv = f.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(lv).contains("小明|"), 10000));
		// Tapping one's own row only shows a toast.
		lv.performItemClick(null, 0, 0);
		assertEquals("自己本人", ShadowToast.getTextOfLatestToast());
		u.findViewById(R.id.attention).performClick();
		assertTrue(waitFor(() -> server.store.table("attentions").isEmpty(), 10000));
		u.findViewById(R.id.question_lay).performClick();
		assertEquals(UserQuestionActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fansListRefreshesWithoutRepeatsAndRetriesAFailedPage() {
		List<Map<String, Object>> att = server.store.table("attentions");
		att.clear();
		// 31 fans make one more than a page of 30, so the last one only arrives on the second
		// page.
		for (int i = 0; i < 31; i++) // one more than a page of 30
			att.add(Store.map("userId", server.store.add("users", Store.map("nickName", "粉丝" + i, "sex", "1", "jobId", "1", "levelID", "1",
					"isVip", "0", "isPush", "1", "status", 1L, "online", 0L, "invite_msg", "1", "invite_private", 0L, "invite_system", 0L))
					.get("id"), "type", "0", "targetId", "2"));
		try {
			UserAttentionActivity f = Robolectric.buildActivity(UserAttentionActivity.class, new Intent().putExtra("id", "2")).setup().get();
			ListView lv = f.findViewById(R.id.lv_question_list);
			// The first page holds 粉丝30 down to 粉丝1.
			assertTrue(waitFor(() -> rows(lv).contains("粉丝1|"), 10000)); // 粉丝30 to 粉丝1, newest first
			att.add(Store.map("userId", 1L, "type", "0", "targetId", "2"));
			// After the refresh, user 1 heads the list as the newest follower. The list must still
			// hold exactly 30 rows, not the old ones plus new ones.
			pull(lv);
			assertTrue(waitFor(() -> rows(lv).contains("小明|"), 10000));
			assertEquals(30, lv.getCount() - lv.getFooterViewsCount());
			PaperJobsTest.failNextPage(f, lv);
			lv.setSelection(29);
			assertTrue(waitFor(() -> rows(lv).contains("粉丝0|"), 10000));
			// 30 after the refresh, plus 粉丝1 and 粉丝0 from the next page: 32. Each fan appears
			// once.
			assertEquals(32, lv.getCount() - lv.getFooterViewsCount());
		} finally {
			// Removes the added users and follows, whether the test passed or failed.
			server.store.table("users").removeIf(u -> String.valueOf(u.get("nickName")).startsWith("粉丝"));
			att.clear();
		}
	}

	@Test
	public void myPostsAndMyCommentsListAndOpenThePost() throws Exception {
		call(null, "quan/addAcmenQuan", "title", "我的码农帖", "content", "今天写了一个解析器");
		// Comments on post 1, the seeded post by another user. It shows only under "my comments".
		call(null, "quan/comment", "quanId", "1", "content", "不算多");
		MyBBSActivity a = Robolectric.buildActivity(MyBBSActivity.class).setup().get();
		ListView posts = list(a, 0);
		assertTrue(waitFor(() -> rows(posts).contains("我的码农帖|"), 10000));
		assertFalse(rows(posts).contains("星河科技的加班多吗？"));
		// Opening a post passes `type` 2 to the detail screen.
		posts.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(QuanDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("type", -1));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(waitFor(() -> rows(list(a, 1)).contains("星河科技的加班多吗？|"), 10000));
		assertFalse(rows(list(a, 1)).contains("我的码农帖"));
	}

	@Test
	public void messagesComeFromWhatOthersDoAndOpenTheirItem() throws Exception {
		server.store.table("messages").clear();
		// Signs in user 2 and keeps its session, so `call()` can act as that user.
		String other = server.store.login(server.store.user(2));
		// A copy of paper 1 owned by user 1 at price 30. Its id is removed so the store gives the
		// copy a new one.
		Map<String, Object> mine = Store.copy(server.store.get("papers", 1));
		mine.remove("id");
		mine.put("userId", 1L);
		mine.put("price", 30L);
		String paperId = String.valueOf(server.store.add("papers", mine).get("id"));
		String post = call(null, "quan/addAcmenQuan", "title", "求推荐书", "content", "算法入门");
		call(other, "paper/buy", "id", paperId);
		// Pulls the new post's id out of the JSON body.
		call(other, "quan/comment", "quanId", post.replaceAll(".*\"id\":(\\d+).*", "$1"), "content", "算法导论");
		UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(lv).contains("算法导论") && rows(lv).contains("Java 基础面试题十道"), 10000));
		// The sale message carries the price of 30.
		assertTrue(rows(lv).contains("30$|")); // the sale's price
		// Row 0 is the comment and opens the post. Row 1 is the sale and opens the sold paper by
		// its id.
		lv.performItemClick(null, 0, 0);
		Intent quan = shadowOf(a).getNextStartedActivity();
		assertEquals(QuanDetailActivity.class.getName(), quan.getComponent().getClassName());
		assertEquals(2, quan.getIntExtra("type", -1));
		lv.performItemClick(null, 1, 1);
		Intent paper = shadowOf(a).getNextStartedActivity();
		assertEquals(PaperDetailActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals(paperId, paper.getStringExtra("id"));
	}

	@Test
	public void tasksShowDoneOnesPayTheirPointsOnceAndOpenTheirScreen() {
		// Clears the done tasks and user 1's posts, so the tasks start undone and the post task
		// stays open.
		server.store.table("tasksDone").clear();
		server.store.table("quans").removeIf(q -> q.get("userId").equals(1L));
		me.put("userPoint", 500L);
		UserTaskActivity a = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(lv).contains("新手任务：完善个人资料|"), 10000));
		// The profile task is shown as done on the first load.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.status).getVisibility());
		long points = (Long) me.get("userPoint");
		// Showing the done task paid at least 20 points on top of the 500.
		assertTrue(points >= 520);
		ListView again = Robolectric.buildActivity(UserTaskActivity.class).setup().get().findViewById(R.id.lv_question_list);
		assertTrue(waitFor(() -> rows(again).contains("新手任务：完善个人资料|"), 10000));
		// Loading the tasks again pays nothing more.
		assertEquals(points, me.get("userPoint"));
		// A done task opens nothing. Row 2 opens the post editor.
		lv.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		lv.performItemClick(null, 2, 2);
		assertEquals(ReleaseQuanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushNoticesAcceptOrRefuseInvitationsAndOpenTheQuestion() throws Exception {
		// User 1 is in question 1's invite list, which the invitation answer relies on.
		server.store.get("questions", 1).put("invite", new ArrayList<>(List.of("1")));
		deliver("{\"typeId\":3,\"nickName\":\"面试官老王\",\"price\":\"10积分\",\"data\":{\"id\":1}}");
		Notification n = notice("您收到面试官老王答题邀请");
		// The notice text is built from the `price` field of the message.
		assertEquals("价值：10积分 点击查看详情", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notice accepts the invitation, stored as `hasAccept` "1", and opens the
		// question.
		n.contentIntent.send();
		assertTrue(waitFor(() -> !server.store.table("inviteAnswers").isEmpty(), 10000));
		assertEquals("1", server.store.table("inviteAnswers").get(0).get("hasAccept"));
		Intent open = shadowOf(App.app).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		deliver("{\"typeId\":4,\"data\":{\"id\":1}}");
		// The typeId 4 notice also opens the question it names.
		notice("您收到一条关闭提醒").contentIntent.send();
		waitMs(200);
		assertEquals(QuestionDetailActivity.class.getName(), shadowOf(App.app).getNextStartedActivity().getComponent().getClassName());
		server.store.get("questions", 2).put("invite", new ArrayList<>(List.of("1")));
		deliver("{\"typeId\":1,\"nickName\":\"面试官老王\",\"price\":\"5金币\",\"data\":{\"id\":2}}");
		// Dismissing the notice, not tapping it, refuses the invitation: `hasAccept` "0" and no
		// screen opened.
		notice("您收到面试官老王答题邀请").deleteIntent.send();
		assertTrue(waitFor(() -> server.store.table("inviteAnswers").size() == 2, 10000));
		assertEquals("0", server.store.table("inviteAnswers").get(1).get("hasAccept"));
		assertNull(shadowOf(App.app).getNextStartedActivity());
	}

	@Test
	public void anOlderNoticeOpensItsOwnItem() throws Exception {
		// The comment notice names its post under `data.info.id`.
		deliver("{\"typeId\":10,\"type\":\"3\",\"data\":{\"info\":{\"id\":3}}}");
		Notification quan = notice("您有一条最新评论");
		// A second push arrives before the first notice is tapped.
		assertTrue(PushManager.getInstance().deliver(App.app, "task" + System.nanoTime(), "{\"typeId\":8,\"data\":{\"id\":2}}".getBytes("UTF-8")));
		// The older notice must still open post 3, not the item of the newer push.
		quan.contentIntent.send();
		waitMs(200);
		Intent open = shadowOf(App.app).getNextStartedActivity();
		assertEquals(List.of(QuanDetailActivity.class.getName(), "3"), List.of(open.getComponent().getClassName(), open.getStringExtra("id")));
	}

	static void deliver(String json) throws Exception {
		((NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The nanoTime suffix gives every push its own task id.
		assertTrue(PushManager.getInstance().deliver(App.app, "task" + System.nanoTime(), json.getBytes("UTF-8")));
	}

	static Notification notice(String title) {
		NotificationManager nm = (NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// `deliver()` cleared all notices first, so exactly one means the new one.
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1, 10000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		return n;
	}

	/** Calls the server as another app would (sid null = the logged-in user); answers the body. */
	static String call(String sid, String path, String... kv) throws Exception {
		// Uses the app's own session unless another user's `sid` is passed.
		StringBuilder b = new StringBuilder("sessionid=" + (sid != null ? sid : App.app.getSetting().getSessionId()));
		// Takes key and value pairs. Only values are URL-encoded, so keys must already be safe in
		// a query string.
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The test server's phone API lives under this path.
		HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/konwledge/phone/front/" + path + "?" + b).openConnection();
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// Fails the test with the body as the message unless the response starts with status 1.
		assertTrue(body, body.startsWith("{\"status\":1"));
		return body;
	}

	/**
	 * Finds the pager page by its "position" argument. It throws when no page has that position
	 * yet.
	 */
	static ListView list(FragmentActivity a, int i) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("position") == i)
				return (ListView) f.getView().findViewById(R.id.lv_home_list);
		throw new AssertionError("no page " + i);
	}

	static View page(TakeVipActivity a, int i) {
		// Index 0 is the gold page and index 1 the points page, in the order the fragments were
		// added.
		return a.getSupportFragmentManager().getFragments().get(i).getView();
	}

	/**
	 * Reads a TextView's text. It is used both on whole activities and on single pages.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

}

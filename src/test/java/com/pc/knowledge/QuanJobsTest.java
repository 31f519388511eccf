// Jobs of the circle ("quan") and company screens, each driven from its own screen against the server stand-in.
package com.pc.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.util.Handler_SharedPreferences;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.server.Store;
import com.pc.knowledge.util.Constant;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall w360dp-h1600dp screen lets long lists lay out more rows at once. find() searches only
 * the views that exist, so rows further down must be laid out to be found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class QuanJobsTest extends AppTest {

	@Before
	public void setUp() {
		login();
		// Empties the queue of started activities, so each test's getNextStartedActivity calls see
		// only the launches that test makes.
		while (shadowOf(App.app).getNextStartedActivity() != null)
			;
	}

	/** Job 1: the circle hub shows the theme circles and the banner; a banner opens its post or its link. */
	@Test
	public void hubShowsThemesAndBannersOpenPostOrLink() {
		// setup() runs the activity through create, start and resume. The click switches to the
		// circle tab, whose themes and banners load asynchronously.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ib_quan_ly).performClick();
		assertTrue(waitFor(() -> find(main, "面经分享") != null && find(main, "新用户优惠大派送") != null, 10000));
		// near climbs from the theme's text up to its theme_item view, which holds the click
		// listener.
		near(find(main, "职场吐槽"), R.id.theme_item).performClick();
		Intent theme = shadowOf(main).getNextStartedActivity();
		assertEquals(ThemeQuanActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("2", theme.getStringExtra("themeId"));
		View banners = main.findViewById(R.id.hot_paper);
		// A banner tied to a post opens QuanDetailActivity for post 7 with circle type 5.
		near(find(banners, "新用户优惠大派送"), R.id.iv_cover_image).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(QuanDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("7", post.getStringExtra("id"));
		assertEquals(5, post.getIntExtra("type", -1));
		// A banner tied to a link starts an intent that carries only the URL as its data.
		near(find(banners, "关于我们"), R.id.iv_cover_image).performClick();
		assertEquals("http://www.knowledge.example/about", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** Job 2: the theme, job, 码农 and interview circles show their header, notices and posts, paged; a notice opens its post or link. */
	@Test
	public void circleListsShowHeadersNoticesAndPages() {
		ThemeQuanActivity theme = open(ThemeQuanActivity.class, new Intent().putExtra("themeId", "1").putExtra("name", "面经分享"));
		// The theme circle's list has one post below its header.
		assertTrue(waitFor(() -> dataRows(theme.lv_company_list) == 1, 10000));
		assertNotNull(find(theme, "面经分享圈子"));
		// tap climbs from the notice text to the nearest clickable parent. assertDetail then takes
		// that launch.
		tap(find(theme, "[置顶] 分享一道算法题"));
		assertDetail(theme, "4", 4);
		JobQuanActivity job = open(JobQuanActivity.class, new Intent());
		assertTrue(waitFor(() -> find(job, "Java 面试都问什么？") != null, 10000));
		// The job circle header shows both counts as "1".
		assertEquals("1", text(job, R.id.job_number));
		assertEquals("1", text(job, R.id.all_number));
		tap(find(job, "[精华] Java 面试都问什么？"));
		assertDetail(job, "6", 1);
		// Eleven more type-2 posts, added to one already there, make 12: one full page of 10 and a
		// second page of 2.
		for (int i = 0; i < 11; i++)
			server.store.add("quans", Store.map("type", 2L, "userId", 1L, "title", "码农帖" + i, "content", "内容", "creatTime",
					Store.now(), "isessence", "0", "answer_count", 0L, "blockId", "0"));
		PersonQuanActivity person = open(PersonQuanActivity.class, new Intent());
		assertTrue(waitFor(() -> dataRows(person.lv_company_list) >= 10, 10000));
		person.lv_company_list.performItemClick(null, 11, 0); // the loading footer below the header and 10 posts opens nothing
		// Selecting row 10 scrolls to the list's end, which loads the second page and brings the
		// count to 12.
		person.lv_company_list.setSelection(10);
		assertTrue(waitFor(() -> dataRows(person.lv_company_list) == 12, 10000));
		// Scrolls back to the top and pauses so the header's rule notice is laid out again for
		// find.
		person.lv_company_list.setSelection(0);
		waitMs(100);
		tap(find(person, "码农圈规则"));
		assertEquals("http://www.knowledge.example/rules", shadowOf(person).getNextStartedActivity().getDataString());
		InviteQuanActivity invite = open(InviteQuanActivity.class, new Intent());
		assertTrue(waitFor(() -> find(invite, "蓝海网络 Android 面试经历") != null, 10000));
		assertNotNull(find(invite, "蓝海网络"));
		// Position 0 is the header, so position 1 is the first post.
		invite.lv_company_list.performItemClick(null, 1, 0);
		assertDetail(invite, "3", 3);
	}

	/** Interview and company posts without a company or an author show without them, also in a row that showed another post. */
	@Test
	public void postsWithoutCompanyOrAuthor() {
		// User 99 and the missing companyId give an interview post with no author and no company.
		// The company-circle post added next also has no company.
		Map<String, Object> invite = server.store.add("quans", Store.map("type", 3L, "userId", 99L, "difficulty", 0L, "result", 0L,
				"title", "没有公司的面经", "content", "内容", "creatTime", Store.now(), "isessence", "0", "answer_count", 0L, "blockId", "0"));
		Map<String, Object> company = server.store.add("quans", Store.map("type", 0L, "userId", 2L, "title", "没有公司的公司圈帖",
				"content", "内容", "creatTime", Store.now(), "isessence", "0", "answer_count", 0L, "blockId", "0"));
		// The finally block removes both posts so later tests count the usual posts.
		try {
			ListView lv = open(InviteQuanActivity.class, new Intent()).lv_company_list;
			assertTrue(waitFor(() -> dataRows(lv) == 2, 10000));
			// The row for position 2 is built fresh and passed as convertView for position 1. The
			// new post is thus drawn over a row that held a company and an author, and that old
			// text must not remain.
			String row = texts(lv.getAdapter().getView(1, lv.getAdapter().getView(2, null, lv), lv)); // post 3's row, reused
			assertTrue(row, row.contains("没有公司的面经") && !row.contains("蓝海网络") && !row.contains("面试官老王"));
			SearchActivity s = open(SearchActivity.class, new Intent());
			((EditText) s.findViewById(R.id.search_et)).setText("没有公司");
			s.findViewById(R.id.right_tv).performClick();
			((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(3);
			ListView posts = HomeJobsTest.searchPage(s, 3);
			assertTrue(waitFor(() -> texts(posts).contains("公司圈|") && texts(posts).contains("面试圈|"), 10000));
			// The same row reuse as above, but this list has no header, so the positions start at
			// 0.
			row = texts(posts.getAdapter().getView(1, posts.getAdapter().getView(0, null, posts), posts));
			assertTrue(row, row.contains("没有公司的面经") && !row.contains("面试官老王"));
		} finally {
			server.store.table("quans").removeAll(List.of(invite, company));
		}
	}

	/** Job 3: browse and search companies (type 1 opens its circle); pick one for a form (type 0, and type 2 with "失业中"). */
	@Test
	public void companiesBrowseSearchAndPick() {
		// Company 3's logo key points to an images entry that has only a small photo.
		Map<String, Object> c = server.store.get("companies", 3);
		c.put("images", Store.map("k", Store.map("smallPhoto", "s.png")));
		c.put("logo", "k"); // a logo with only a small photo
		CompanyActivity list = open(CompanyActivity.class, new Intent().putExtra("type", 1));
		assertTrue(waitFor(() -> dataRows(list.lv_company_list) == 3 && find(list, "晨光软件") != null, 10000));
		c.put("logo", "");
		// This list has no header, so position 1 is the second company, id "2".
		list.lv_company_list.performItemClick(null, 1, 0);
		Intent circle = shadowOf(list).getNextStartedActivity();
		assertEquals(CompanyQuanActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("2", circle.getStringExtra("id"));
		((EditText) list.findViewById(R.id.company_search_et)).setText("晨光");
		list.findViewById(R.id.search_bt).performClick();
		assertTrue(waitFor(() -> dataRows(list.lv_company_list) == 1 && find(list, "晨光软件") != null, 10000));
		CompanyActivity pick = open(CompanyActivity.class, new Intent().putExtra("type", 0));
		assertTrue(waitFor(() -> dataRows(pick.lv_company_list) == 3, 10000));
		// In type 0 a tap returns the company's name and id as the result instead of opening its
		// circle.
		pick.lv_company_list.performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("晨光软件", shadowOf(pick).getResultIntent().getStringExtra("name"));
		assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("id"));
		CompanyActivity jobless = open(CompanyActivity.class, new Intent().putExtra("type", 2));
		// Type 2 puts an extra "失业中" row first, making 4 rows. That row returns id "-1".
		assertTrue(waitFor(() -> dataRows(jobless.lv_company_list) == 4 && find(jobless, "失业中") != null, 10000));
		jobless.lv_company_list.performItemClick(null, 0, 0);
		assertEquals("-1", shadowOf(jobless).getResultIntent().getStringExtra("id"));
	}

	/** Job 3: a picker longer than a page (type 2): after "失业中" and a page that failed to load, the last company still comes. */
	@Test
	public void pickerLoadsTheLastPageAfterAFailedOne() {
		for (int i = 0; i < 28; i++) // 31 companies: one more than a page of 30
			server.store.add("companies", Store.map("name", "分页公司" + i, "content", "", "fraud", "0", "logo", "", "images", new HashMap<>()));
		try {
			CompanyActivity jobless = open(CompanyActivity.class, new Intent().putExtra("type", 2));
			// The first page holds 30 companies plus the "失业中" row, which makes 31 rows.
			assertTrue(waitFor(() -> dataRows(jobless.lv_company_list) == 31, 10000));
			PaperJobsTest.failNextPage(jobless, jobless.lv_company_list);
			jobless.lv_company_list.setSelection(30);
			// 32 rows is "失业中" plus all 31 companies, so the last company arrived after the failed
			// request.
			assertTrue(waitFor(() -> dataRows(jobless.lv_company_list) == 32, 10000));
		} finally {
			// The added companies are removed by their name prefix, so the other tests see three
			// companies again.
			server.store.table("companies").removeIf(c -> String.valueOf(c.get("name")).startsWith("分页公司"));
		}
	}

	/** Job 4: add a company with a logo; the upload queue sends it, the server keeps it for review (not listed yet). */
	@Test
	public void addCompanyIsQueuedUploadedAndKeptForReview() throws Exception {
		startUploads();
		ReleaseCompanyActivity add = open(ReleaseCompanyActivity.class, new Intent());
		((EditText) add.findViewById(R.id.company_name)).setText("云帆科技");
		((EditText) add.findViewById(R.id.company_content)).setText("做云计算的公司");
		// The logo button opens the picker, and pick() chooses a new photo in it and returns the
		// result.
		add.findViewById(R.id.logo).performClick();
		pick(add);
		add.findViewById(R.id.right_text).performClick();
		// The confirm screen is opened with the intent that the add form launched.
		ReleaseCompanyConfirmActivity confirm = open(ReleaseCompanyConfirmActivity.class, shadowOf(add).getNextStartedActivity());
		assertEquals("云帆科技", text(confirm, R.id.title));
		assertNotNull(find(confirm, "做云计算的公司"));
		confirm.findViewById(R.id.right_text).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("发布公司成功，等待审核"), 10000));
		Map<String, Object> c = server.store.table("companies").stream().filter(x -> "云帆科技".equals(x.get("name"))).findFirst().get();
		assertEquals("云帆科技", c.get("name"));
		// Status "0" is what keeps the company out of the list checked at 479.
		assertEquals("0", c.get("status"));
		assertEquals("做云计算的公司", c.get("content"));
		// The logo key must name an entry in the company's images map.
		assertTrue(((Map<?, ?>) c.get("images")).containsKey(c.get("logo")));
		CompanyActivity list = open(CompanyActivity.class, new Intent().putExtra("type", 1));
		assertTrue(waitFor(() -> dataRows(list.lv_company_list) == 3, 10000));
		assertNull(find(list, "云帆科技"));
	}

	/** Refusals: an unknown company's circle; a company added twice is refused and stays in the queue with the reason. */
	@Test
	public void unknownCompanyAndDuplicateCompanyRefused() throws Exception {
		// An unknown id makes the circle header show "该公司不存在".
		CompanyQuanActivity none = open(CompanyQuanActivity.class, new Intent().putExtra("id", "99").putExtra("company", new HashMap<String, Object>()));
		assertTrue(waitFor(() -> "该公司不存在".equals(text(none, R.id.title)), 10000));
		startUploads();
		// The entity is built directly, skipping the form. Company 1 already has this name, so the
		// server refuses it.
		ReleaseCompanyEntity e = new ReleaseCompanyEntity();
		e.setTitle("星河科技");
		e.setContent("重复的公司");
		e.setImages(new java.util.ArrayList<String>());
		ReleaseCompanyConfirmActivity confirm = open(ReleaseCompanyConfirmActivity.class, new Intent().putExtra("info", e));
		confirm.findViewById(R.id.right_text).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("发布公司失败，点击右上角查看"), 10000));
		// The queue is read back from shared preferences. The refused entry is still there, with
		// the server's reason as its message.
		Map<String, ReleaseCompanyEntity> queued = Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData());
		assertEquals("该公司已存在", queued.values().iterator().next().getMsg());
		assertEquals(1, server.store.table("companies").stream().filter(c -> "星河科技".equals(c.get("name"))).count());
	}

	/** A company upload that gets no answer (the server cannot be reached, or answers with no body) is marked failed, not left uploading. */
	@Test
	public void companyUploadWithNoAnswerIsMarkedFailed() throws Exception {
		startUploads();
		// Port 0 lets the system choose a free port. Sending length -1 answers 200 with no body at
		// all.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", x -> {
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		empty.start();
		// Nothing listens on loopback port 1, so the connection fails. The second origin answers
		// with an empty body.
		String[] origins = { "http://127.0.0.1:1", "http://127.0.0.1:" + empty.getAddress().getPort() };
		try {
			for (String origin : origins) {
				// Points the app's API requests at each origin in turn.
				System.setProperty("api.server", origin);
				ReleaseCompanyEntity e = new ReleaseCompanyEntity();
				// The origin doubles as the title, so the queued entry of each round can be told
				// apart.
				e.setTitle(origin);
				e.setContent("简介");
				e.setImages(new java.util.ArrayList<String>());
				open(ReleaseCompanyConfirmActivity.class, new Intent().putExtra("info", e)).findViewById(R.id.right_text).performClick();
				assertTrue(origin, waitFor(() -> Handler_SharedPreferences.<Map<String, ReleaseCompanyEntity>>readObject(Constant.Upload.getCompanyData()).values().stream()
						.anyMatch(c -> origin.equals(c.getTitle()) && c.getStatus() == 3 && "网络连接失败，请重试".equals(c.getMsg())), 10000));
			}
		} finally {
			// Restored in finally, so the other tests reach the usual server even after a failure
			// here.
			System.setProperty("api.server", server.origin());
			empty.stop(0);
		}
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		waitMs(200);
		// The upload list shows the failed company by its title, with the label "上传失败".
		assertTrue(texts(list.findViewById(R.id.lv_upload_list)).contains("公司|http://127.0.0.1:1|上传失败|"));
	}

	/** Job 5: a company's circle: header and posts; follow and unfollow; report it; post in it. */
	@Test
	public void companyCircleFollowReportAndPost() {
		CompanyQuanActivity cq = open(CompanyQuanActivity.class, new Intent().putExtra("id", "1").putExtra("company", new HashMap<String, Object>()));
		assertTrue(waitFor(() -> find(cq, "星河科技的加班多吗？") != null, 10000));
		assertEquals("星河科技", text(cq, R.id.title));
		cq.findViewById(R.id.attention_lay).performClick();
		// Each click toggles following: the label switches, and the server's attentions table
		// gains one row and then loses it.
		assertTrue(waitFor(() -> "解除关注".equals(text(cq, R.id.attention_title)), 10000));
		assertEquals(1, server.store.table("attentions").size());
		cq.findViewById(R.id.attention_lay).performClick();
		assertTrue(waitFor(() -> "关注公司".equals(text(cq, R.id.attention_title)), 10000));
		assertEquals(0, server.store.table("attentions").size());
		cq.findViewById(R.id.jubao_lay).performClick();
		// Picks one report reason in the dialog. Success shows as text on the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.jubao_pianzi).performClick();
		assertTrue(waitFor(() -> find(cq, "举报成功") != null, 10000));
		cq.findViewById(R.id.add_lay).performClick();
		Intent post = shadowOf(cq).getNextStartedActivity();
		assertEquals(ReleaseQuanActivity.class.getName(), post.getComponent().getClassName());
		// Posting from a company circle opens the editor with type 0 and that company's id.
		assertEquals(0, post.getIntExtra("type", -1));
		assertEquals("1", post.getStringExtra("id"));
	}

	/** Job 6: the company's profile (from its circle header) and its interviews and questions. */
	@Test
	public void companyProfileOpensItsInterviewsAndQuestions() {
		CompanyQuanActivity cq = open(CompanyQuanActivity.class, new Intent().putExtra("id", "2").putExtra("company", new HashMap<String, Object>()));
		assertTrue(waitFor(() -> "蓝海网络".equals(text(cq, R.id.title)), 10000));
		cq.findViewById(R.id.company_label).performClick();
		CompanyDetailActivity detail = open(CompanyDetailActivity.class, shadowOf(cq).getNextStartedActivity());
		assertEquals("蓝海网络", text(detail, R.id.title));
		// The profile shows the company's city and head count joined by " · ".
		assertEquals("上海 · 2000人", text(detail, R.id.basic));
		assertNotNull(find(detail, "电商平台"));
		// For the questions button only the class of the launched screen is checked.
		detail.findViewById(R.id.company_question).performClick();
		assertEquals(CompanyQuestionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.company_invite).performClick();
		CompanyInviteQuanActivity invites = open(CompanyInviteQuanActivity.class, shadowOf(detail).getNextStartedActivity());
		assertTrue(waitFor(() -> dataRows(invites.lv_company_list) == 1 && find(invites, "蓝海网络 Android 面试经历") != null, 10000));
		// This list has no header, so position 0 is post 3, opened with circle type 3.
		invites.lv_company_list.performItemClick(null, 0, 0);
		assertDetail(invites, "3", 3);
	}

	/** Job 7: rating a company on five marks; the averages show in the circle header and the company list. */
	@Test
	public void ratingIsAveragedIntoHeaderAndList() {
		CompanyQuanActivity cq = open(CompanyQuanActivity.class, new Intent().putExtra("id", "3").putExtra("company", new HashMap<String, Object>()));
		// Company 3 starts with a score of 3.0.
		assertTrue(waitFor(() -> "3.0分".equals(text(cq, R.id.scores_title)), 10000));
		cq.findViewById(R.id.go_marking).performClick();
		CompanyMarkingActivity mark = open(CompanyMarkingActivity.class, shadowOf(cq).getNextStartedActivity());
		// Submitting before setting any rating shows "请先打分" and sends nothing.
		mark.findViewById(R.id.marking_button).performClick();
		assertTrue(waitFor(() -> find(mark, "请先打分") != null, 10000));
		// These five marks average 11 / 5 = 2.2, and the header then expects 2.6, which is (3.0 +
		// 2.2) / 2.
		float[] marks = { 1, 2, 2, 5, 1 };
		int[] bars = { R.id.ratingbar1, R.id.ratingbar2, R.id.ratingbar3, R.id.ratingbar4, R.id.ratingbar5 };
		for (int i = 0; i < 5; i++)
			((RatingBar) mark.findViewById(bars[i])).setRating(marks[i]);
		mark.findViewById(R.id.marking_button).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("打分成功"), 10000));
		CompanyQuanActivity again = open(CompanyQuanActivity.class, new Intent().putExtra("id", "3").putExtra("company", new HashMap<String, Object>()));
		assertTrue(waitFor(() -> "2.6分".equals(text(again, R.id.scores_title)), 10000));
		CompanyActivity list = open(CompanyActivity.class, new Intent().putExtra("type", 1));
		assertTrue(waitFor(() -> dataRows(list.lv_company_list) == 3, 10000));
		// Selecting row 2 scrolls so that the third company's row is laid out for find.
		list.lv_company_list.setSelection(2);
		assertTrue(waitFor(() -> find(list, "晨光软件") != null, 10000));
		// The list shows "2" for 2.6, so the score there is cut to a whole number, where rounding
		// would show 3.
		assertEquals("2", ((TextView) near(find(list, "晨光软件"), R.id.scores_title)).getText().toString());
		// The marking screen must still show the name when the logo has only a small photo.
		HashMap<String, Object> small = new HashMap<>(Store.map("id", "3", "name", "晨光软件", "logo", "l1", "images",
				new HashMap<>(Store.map("l1", new HashMap<>(Store.map("smallPhoto", "l1.png")))))); // a logo kept as its small photo only
		assertEquals("晨光软件", text(open(CompanyMarkingActivity.class, new Intent().putExtra("company", small)), R.id.companyName));
	}

	/** Job 8: a post with its floors, ten a page; an interview post shows its company. */
	@Test
	public void postShowsFloorsPaged() {
		// Twelve floors on post 2 make one page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++)
			server.store.add("quanAnswers", Store.map("quanId", 2L, "floor", (long) i, "userId", 2L, "content", "第" + i + "楼的话",
					"praise", 0L, "tread", 0L, "blockId", "0", "creatTime", Store.now()));
		QuanDetailActivity d = open(QuanDetailActivity.class, new Intent().putExtra("id", "2").putExtra("type", 1));
		assertTrue(waitFor(() -> dataRows(d.lv_question_list) >= 10, 10000));
		assertEquals("Android 开发还有前途吗？", text(d, R.id.question_title));
		assertNotNull(find(d, "第1楼的话"));
		PaperJobsTest.failNextPage(d, d.lv_question_list);
		// After the forced failure, scrolling to the end must still load the last two floors.
		d.lv_question_list.setSelection(10);
		assertTrue(waitFor(() -> dataRows(d.lv_question_list) == 12, 10000));
		QuanDetailActivity invite = open(QuanDetailActivity.class, new Intent().putExtra("id", "3").putExtra("type", 3));
		// An interview post (type 3) shows a company block naming its company.
		assertTrue(waitFor(() -> invite.findViewById(R.id.invite_ll).isShown(), 10000));
		assertEquals("蓝海网络", text(invite, R.id.company));
		// The same id with circle type 1 is not found, so the type takes part in finding a post.
		QuanDetailActivity wrong = open(QuanDetailActivity.class, new Intent().putExtra("id", "3").putExtra("type", 1));
		assertTrue(waitFor(() -> find(wrong, "帖子不存在") != null, 10000));
	}

	/** A blocked post shows only the block mark, also when its content is only a photo. */
	@Test
	public void blockedPhotoOnlyPostHidesItsContent() {
		// blockId "1" marks the post as blocked. Its content is only a photo marker whose key is
		// in images.
		Map<String, Object> p = server.store.add("quans", Store.map("type", 2L, "userId", 2L, "title", "只有图片的帖子", "content", "[=abc=]",
				"images", Store.map("abc", Store.map("bigPhoto", "abc.png", "big_w", 100L, "big_h", 100L)), "creatTime", Store.now(),
				"isessence", "0", "answer_count", 0L, "blockId", "1"));
		QuanDetailActivity d = open(QuanDetailActivity.class, new Intent().putExtra("id", p.get("id").toString()).putExtra("type", 2));
		assertTrue(waitFor(() -> "只有图片的帖子".equals(text(d, R.id.question_title)), 10000));
		assertEquals(View.VISIBLE, d.findViewById(R.id.block).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.contain).getVisibility());
		server.store.table("quans").remove(p); // the circle lists of the other jobs count their posts
	}

	/** Job 9: answer a post with a photo (multipart), then reply to that floor. */
	@Test
	public void answerWithPhotoAndReplyToFloor() throws Exception {
		QuanDetailActivity d = open(QuanDetailActivity.class, new Intent().putExtra("id", "5").putExtra("type", 2));
		// The answer bar is shown only after the post has loaded.
		assertTrue(waitFor(() -> d.findViewById(R.id.bottom_input).isShown(), 10000));
		EditText et = d.findViewById(R.id.et_comment);
		et.setText("我也是这样");
		et.setSelection(et.length());
		// The picture button opens the picker, and pick() adds one photo to the answer.
		d.findViewById(R.id.picture).performClick();
		pick(d);
		d.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> find(d.lv_question_list, "我也是这样") != null, 10000));
		// The newest answer row is the one just sent. It holds one image and raises the post's
		// answer_count to 1.
		Map<String, Object> first = server.store.table("quanAnswers").get(server.store.table("quanAnswers").size() - 1);
		assertEquals(1, ((Map<?, ?>) first.get("images")).size());
		assertEquals(1L, server.store.get("quans", 5).get("answer_count"));
		// Tapping that floor's comment area starts the input with a reply marker for floor 1.
		tap(near(find(d.lv_question_list, "我也是这样"), R.id.comment_ll));
		assertTrue(et.getText().toString().startsWith("@[=1楼]"));
		et.append("同意");
		d.findViewById(R.id.send).performClick();
		assertTrue(waitFor(() -> find(d.lv_question_list, "同意") != null, 10000));
		assertEquals("1楼", text(near(find(d.lv_question_list, "同意"), R.id.reply_user)));
		// The reply points at the first answer through its replyId.
		assertEquals(first.get("id"), server.store.table("quanAnswers").get(server.store.table("quanAnswers").size() - 1).get("replyId"));
	}

	/** Job 10: praise and tread floors (once each), collect the post, report, share, go to its company and its author. */
	@Test
	public void praiseTreadCollectReportShareAndGoTo() {
		for (int i = 1; i <= 2; i++)
			server.store.add("quanAnswers", Store.map("quanId", 3L, "floor", (long) i, "userId", 2L, "content", "楼层" + i,
					"praise", 0L, "tread", 0L, "blockId", "0", "creatTime", Store.now()));
		QuanDetailActivity d = open(QuanDetailActivity.class, new Intent().putExtra("id", "3").putExtra("type", 3));
		assertTrue(waitFor(() -> dataRows(d.lv_question_list) == 2 && find(d, "楼层2") != null, 10000));
		// Praising floor 1 raises its count from 0 to 1.
		near(find(d, "楼层1"), R.id.praise_image).performClick();
		assertTrue(waitFor(() -> "1".equals(text(near(find(d, "楼层1"), R.id.praise))), 10000));
		// A tread on the same floor is refused with "你已经评价过了", so each floor takes one vote of
		// either kind.
		near(find(d, "楼层1"), R.id.tread_image).performClick();
		assertTrue(waitFor(() -> find(d, "你已经评价过了") != null, 10000));
		assertEquals("0", text(near(find(d, "楼层1"), R.id.tread)));
		near(find(d, "楼层2"), R.id.tread_image).performClick();
		assertTrue(waitFor(() -> "1".equals(text(near(find(d, "楼层2"), R.id.tread))), 10000));
		// Collecting the post adds one row to the server's collects table.
		d.findViewById(R.id.storage).performClick();
		assertTrue(waitFor(() -> server.store.table("collects").size() == 1, 10000));
		d.findViewById(R.id.jubao_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.jubao_seqing).performClick();
		assertTrue(waitFor(() -> find(d, "举报成功") != null, 10000));
		d.findViewById(R.id.share_lay).performClick();
		// Sharing starts the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
		d.findViewById(R.id.invite_ll).performClick();
		// The company row opens company 2 by id.
		assertEquals("2", shadowOf(d).getNextStartedActivity().getStringExtra("id"));
		d.findViewById(R.id.user_head).performClick();
		Intent author = shadowOf(d).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("id"));
	}

	/** A post's collect is kept apart from the question with the same id; 收藏的题目 lists only the question. */
	@Test
	public void collectingAPostLeavesTheQuestionOfItsId() {
		// Question 3 is collected first, so collects with the same id exist for both a question
		// and a post.
		QuestionDetailActivity q = QuestionJobsTest.detail(server.store.get("questions", 3), false);
		// The storage mark sits in the row built for position 0, so that row is created with no
		// convertView.
		View mark = q.lv_question_list.getAdapter().getView(0, null, q.lv_question_list).findViewById(R.id.storage);
		mark.performClick();
		assertTrue(waitFor(() -> icon(mark) == R.drawable.storage_y, 10000));
		QuanDetailActivity d = open(QuanDetailActivity.class, new Intent().putExtra("id", "3").putExtra("type", 3));
		View star = d.findViewById(R.id.storage);
		assertTrue(waitFor(star::isShown, 10000));
		// The post with that same id still shows as not collected.
		assertEquals(R.drawable.storage_n, icon(star));
		star.performClick();
		assertTrue(waitFor(() -> icon(star) == R.drawable.storage_y, 10000));
		MyCollectActivity m = open(MyCollectActivity.class, new Intent());
		assertTrue(waitFor(() -> PaperJobsTest.tab(m, 0, R.id.lv_home_list) != null && rows(PaperJobsTest.tab(m, 0, R.id.lv_home_list)).contains("前端如何做性能优化？"), 10000));
		// The first tab of the collects list holds only the question.
		assertEquals(1, dataRows(PaperJobsTest.tab(m, 0, R.id.lv_home_list)));
	}

	/**
	 * Robolectric's shadow records the resource id the background drawable was made from. That id
	 * tells the collected icon from the uncollected one.
	 */
	static int icon(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Job 11: publish in each kind of circle (with no circle given, choosing one); the post shows in its list. */
	@Test
	public void publishInEachCircle() {
		// Circle types 0, 1, 2 and 4, each given its company or theme id.
		publish(new Intent().putExtra("type", 0).putExtra("id", "2"), "公司圈新帖");
		publish(new Intent().putExtra("type", 1), "职业圈新帖");
		publish(new Intent().putExtra("type", 2), "码农圈新帖");
		publish(new Intent().putExtra("type", 4).putExtra("themeId", "2"), "主题圈新帖");
		ReleaseQuanActivity invite = open(ReleaseQuanActivity.class, new Intent().putExtra("type", 3));
		// An interview post needs a company. Without one it is refused with "必须选择一个公司".
		invite.findViewById(R.id.release_bt).performClick();
		assertNotNull(find(invite, "必须选择一个公司"));
		invite.findViewById(R.id.company_label).performClick();
		// Plays the company picker's answer, 晨光软件 with id 3.
		shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("name", "晨光软件").putExtra("id", "3"));
		publish(invite, "面试圈新帖");
		ReleaseQuanActivity any = open(ReleaseQuanActivity.class, new Intent());
		// Without a type the editor first loads two themes to choose from.
		assertTrue(waitFor(() -> any.themes.size() == 2, 10000));
		any.findViewById(R.id.quan_label).performClick();
		ListView circles = ShadowDialog.getLatestDialog().findViewById(R.id.top_list);
		// Position 2 in the circle dialog is "面经分享圈", which is saved as theme 1 and circle type 4.
		circles.performItemClick(null, 2, 0);
		assertEquals("面经分享圈", text(any, R.id.quan_name));
		publish(any, "选圈新帖");
		long[] types = { 0, 1, 2, 4, 3, 4 };
		String[] titles = { "公司圈新帖", "职业圈新帖", "码农圈新帖", "主题圈新帖", "面试圈新帖", "选圈新帖" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], types[i], Store.num(post(titles[i]).get("type")));
		// companyId is kept as the string "3", while themeId is kept as the long 1.
		assertEquals("3", post("面试圈新帖").get("companyId"));
		assertEquals(1L, post("选圈新帖").get("themeId"));
		JobQuanActivity job = open(JobQuanActivity.class, new Intent());
		assertTrue(waitFor(() -> find(job, "职业圈新帖") != null, 10000));
	}

	/** Job 12: a user's posts (UserQuanActivity, user/myBBS); a row opens the post in its circle. */
	@Test
	public void userPostsListAndOpen() {
		UserQuanActivity mine = open(UserQuanActivity.class, new Intent().putExtra("id", "2"));
		// n counts user 2's posts, leaving out type 5.
		long n = server.store.table("quans").stream().filter(q -> Store.num(q.get("userId")) == 2 && Store.num(q.get("type")) != 5).count();
		assertTrue(waitFor(() -> dataRows(mine.lv_question_list) == n && find(mine, "Java 面试都问什么？") != null, 10000));
		mine.lv_question_list.performItemClick(null, 0, 0);
		assertDetail(mine, "6", 1);
		// Position n is past the data rows, so a click there starts nothing.
		mine.lv_question_list.performItemClick(null, (int) n, 0);
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	void publish(Intent intent, String title) {
		publish(open(ReleaseQuanActivity.class, intent), title);
	}

	void publish(ReleaseQuanActivity r, String title) {
		((EditText) r.findViewById(R.id.quan_title)).setText(title);
		((EditText) r.findViewById(R.id.quan_content)).setText(title + "的内容");
		r.findViewById(R.id.release_bt).performClick();
		// A post is done when the editor finishes and the "发布成功" toast has shown.
		assertTrue(title, waitFor(() -> r.isFinishing() && ShadowToast.showedToast("发布成功"), 10000));
	}

	Map<String, Object> post(String title) {
		// get() throws NoSuchElementException when no post has that title.
		return server.store.table("quans").stream().filter(q -> title.equals(q.get("title"))).findFirst().get();
	}

	/** The next screen that a opened is the post detail of id in circle type. */
	static void assertDetail(Activity a, String id, int type) {
		// Consumes the next started activity, so each call checks the following launch.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(QuanDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
		assertEquals(type, i.getIntExtra("type", -1));
	}

	/** Puts a new picture on the phone, picks it in the photo picker that a opened, and hands the picker's answer back. */
	static void pick(Activity a) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// createTempFile gives a unique name, so repeated calls add new photos.
		File f = File.createTempFile("photo", ".png", dir);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		// The timestamp is set a minute ahead to make this the newest file, which is what tapping
		// position 0 relies on.
		f.setLastModified(System.currentTimeMillis() + 60000);
		Intent open = shadowOf(a).getNextStartedActivity();
		ImageBrowserActivity picker = open(ImageBrowserActivity.class, open);
		((GridView) picker.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.right_text).performClick();
		// Passes the picker's own result code and intent back to a, tied to the intent that opened
		// the picker.
		shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Clicks v or the nearest parent that listens for clicks. */
	static void tap(View v) {
		// Climbs parents until one has a click listener. That first such view gets the click.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The first shown view under root whose text contains text, or null. */
	static View find(Activity a, String text) {
		// The search starts at the activity window's decor view.
		return find(a.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		// A hidden or gone view stops the search through its subtree, so text inside it never
		// matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Matches by contains, not equals, depth-first in child order, so the first match in
		// layout order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view with id nearest to v: in v or in the closest parent that holds one. */
	static View near(View v, int id) {
		// findViewById also searches v's subtree. On a parent it can reach a sibling of v, for
		// example climbing from a floor's text to its row and then finding that row's praise
		// button.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	/** The data rows of a list (without header and footer). */
	static int dataRows(ListView lv) {
		// getCount includes headers and footers. For example, a header, 10 posts and a loading
		// footer give 12, of which 10 are data rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}

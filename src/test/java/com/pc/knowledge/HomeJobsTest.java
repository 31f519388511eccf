// Jobs of the home shell, search, upload queue, settings, push settings, feedback and crash feedback.
package com.pc.knowledge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.util.Handler_SharedPreferences;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.exception.ExceptionActivity;
import com.pc.knowledge.fragment.PersonFragment;
import com.pc.knowledge.fragment.QuestionFragment;
import com.pc.knowledge.fragment.SearchPagerFragment;
import com.pc.knowledge.util.Constant;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives MainActivity and its child screens against the class-wide server. Any seed
 * value a test changes, such as the version code or a message flag, is put back so later tests in
 * the class see the seed state.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

	/**
	 * Returns null instead of failing when nothing was started, so a check can also show that no
	 * screen opened.
	 */
	static String opened(Activity a) {
		Intent i = next(a);
		return i == null ? null : i.getComponent().getClassName();
	}

	static int image(View v) {
		// The resource id that the drawable was created from tells the checked, unchecked and
		// switch-off icons apart.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeTabsButtonsReleaseMenuAndBack() {
		login();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loop drains every queued start, so the next() calls below only see starts made by
		// this MainActivity.
		while (next(a) != null) // the login's own start
			;
		ViewGroup tips = a.findViewById(R.id.activity_main_tooltipRelativeLayout);
		assertTrue("first-run tip", waitFor(() -> tips.getChildCount() == 1, 10000));
		a.findViewById(R.id.left_bt).performClick();
		View questions = a.getSupportFragmentManager().findFragmentByTag(QuestionFragment.class.getName()).getView();
		DrawerLayout drawer = questions.findViewById(R.id.drawer);
		// The drawer opens with an animation. Idling for a while and then running computeScroll
		// lets it reach its open position before its visibility is checked.
		waitMs(500);
		drawer.computeScroll();
		assertTrue("filter menu", drawer.isDrawerVisible(questions.findViewById(R.id.right_menu)));
		a.findViewById(R.id.right_bt).performClick();
		assertEquals(SearchActivity.class.getName(), opened(a));
		a.findViewById(R.id.ib_person_ly).performClick();
		waitMs(300);
		Fragment person = a.getSupportFragmentManager().findFragmentByTag(PersonFragment.class.getName());
		assertTrue(person.isVisible() && !person.isHidden() && questions.getVisibility() != View.VISIBLE);
		// On the person tab the same right button opens settings, whereas on the question tab it
		// opened search.
		a.findViewById(R.id.right_bt).performClick();
		assertEquals(SettingActivity.class.getName(), opened(a));
		int[] items = { R.id.release_question_lay, R.id.release_paper_lay, R.id.release_company_lay, R.id.release_invite_lay };
		Class<?>[] screens = { ReleaseQuestionActivity.class, ReleasePaperActivity.class, ReleaseQuanActivity.class, ReleaseQuanActivity.class };
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.ib_home_ly).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			// The release menu dialog animates in, so the item is tapped only once its layout is
			// visible. The screen it starts can also be delayed, which is why the test peeks until
			// a start is queued.
			assertTrue(waitFor(() -> menu.findViewById(R.id.release_lay).getVisibility() == View.VISIBLE, 10000));
			menu.findViewById(items[i]).performClick();
			assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
			Intent it = next(a);
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			// The company and invite items both open ReleaseQuanActivity. Only the invite item
			// passes type 3; the others pass no type, so the default -1 is read.
			assertEquals(i == 3 ? 3 : -1, it.getIntExtra("type", -1));
		}
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows a toast and keeps the screen open, and a second press
		// finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	static ListView searchPage(SearchActivity a, int position) {
		// Pager fragments are matched by their position argument. A page that has not been created
		// yet gives null.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof SearchPagerFragment && f.getArguments().getInt("position") == position)
				return f.getView().findViewById(R.id.lv_home_list);
		return null;
	}

	@Test
	public void searchEachTabAndOpenRows() {
		login();
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = a.findViewById(R.id.search_et);
		key.setText("面试");
		a.findViewById(R.id.right_tv).performClick();
		ListView questions = searchPage(a, 0);
		assertTrue(waitFor(() -> texts(questions).contains("HashMap 和 Hashtable 有什么区别？"), 10000));
		// These are the texts expected on pages 1 to 3; on page 2 the search finds nothing, so its
		// empty-list text is checked.
		String[] tabs = { "Android 进阶面试题", "暂无数据", "Java 面试都问什么？" };
		for (int i = 1; i <= 3; i++) {
			((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
			ListView list = searchPage(a, i);
			String want = tabs[i - 1];
			assertTrue(want, waitFor(() -> texts(list).contains(want), 10000));
		}
		ListView posts = searchPage(a, 3);
		assertEquals(2, posts.getAdapter().getCount() - posts.getFooterViewsCount()); // posts 6 and 3, newest first
		posts.performItemClick(posts.getChildAt(0), 0, 0);
		Intent post = next(a);
		assertEquals(QuanDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1, post.getIntExtra("type", -1)); // a job circle post
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(4);
		ListView users = searchPage(a, 4);
		assertTrue(waitFor(() -> texts(users).contains("面试官老王"), 10000));
		users.performItemClick(users.getChildAt(0), 0, 0);
		Intent user = next(a);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("id"));
	}

	/**
	 * Status 1 marks the entity as waiting in the upload queue. The gold amount is passed in so a
	 * test can ask for more gold than the user has.
	 */
	static ReleaseQuestionEntity question(String name, String gold) {
		ReleaseQuestionEntity e = new ReleaseQuestionEntity();
		e.setName(name);
		e.setQuestionTitle("线程池的核心参数有哪些？");
		e.setQuesitonContent("请说说 corePoolSize 和 maximumPoolSize 的区别。");
		e.setGold(gold);
		e.setPatternId("0");
		e.setLimitTime("10");
		e.setCompanyId("");
		e.setInviteUserId("");
		e.setStatus(1);
		return e;
	}

	@Test
	public void uploadQueueShowsRefusalThenUploadsAgain() {
		login();
		startUploads(); // started by LoginActivity
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saving into the question upload preferences is enough to queue the entity. The badge
		// shows 1 at once, and the running service picks the entry up.
		Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData(), "q1", question("q1", "1000"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.uploading).getVisibility());
		assertEquals("1", ((TextView) main.findViewById(R.id.number)).getText().toString());
		assertTrue(waitFor(() -> ((ReleaseQuestionEntity) Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData(), "q1"))
				.getStatus() == 5, 10000));
		main.findViewById(R.id.uploading).performClick();
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class, next(main)).setup().get();
		ListView rows = list.findViewById(R.id.lv_upload_list);
		waitMs(200);
		assertEquals("题目|请说说 corePoolSize 和 maximumPoolSize 的区别。|上传失败|", texts(rows.getChildAt(0)));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("金币不足"));
		// Raising the user's gold on the server makes the retry succeed. The row then leaves the
		// queue and the home indicator hides.
		server.store.user(1).put("userGold", 2000L); // recharged
		dialog.findViewById(R.id.reUpload).performClick();
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 0, 10000));
		assertEquals(View.GONE, main.findViewById(R.id.uploading).getVisibility());
		List<Map<String, Object>> published = server.store.table("questions");
		// The new question is the last row of the questions table, since the retry appended it
		// there.
		assertEquals("线程池的核心参数有哪些？", published.get(published.size() - 1).get("questionTitle"));
	}

	@Test
	public void uploadQueueMarksForbiddenWordsEditsAndDeletes() {
		login();
		startUploads();
		ReleasePaperEntity paper = new ReleasePaperEntity();
		paper.setName("p1");
		paper.setDescribe("代考面试题");
		paper.setCompanyId("1");
		paper.setJobId("1");
		paper.setJobLevelId("1");
		paper.setPrice("0");
		paper.setCount("1");
		paper.setStatus(1);
		// The entity's describe text is what the server refuses; the test waits until the service
		// has stored the server's message "valid" on it.
		Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(), "p1", paper); // the server refuses its forbidden word
		assertTrue(waitFor(() -> "valid".equals(((ReleasePaperEntity) Handler_SharedPreferences.readObject(Constant.Upload.getPaperData(), "p1")).getMsg()), 10000));
		ReleaseCompanyEntity company = new ReleaseCompanyEntity();
		company.setName("c1");
		company.setTitle("新公司");
		company.setStatus(5);
		company.setMsg("公司已存在");
		// The company entry is saved as already failed, with its message set, so it appears in the
		// list without an upload.
		Handler_SharedPreferences.saveObject(Constant.Upload.getCompanyData(), "c1", company);
		UploadListActivity a = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		ListView rows = a.findViewById(R.id.lv_upload_list);
		waitMs(200);
		assertEquals("套题|代考面试题|上传失败|", texts(rows.getChildAt(0)));
		assertEquals("公司|新公司|上传失败|", texts(rows.getChildAt(1)));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The failure dialog repeats the refused text followed by the notice about the marked
		// words.
		assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("代考面试题|以上内容中标红的为不合法文字|"));
		dialog.findViewById(R.id.edit).performClick();
		Intent edit = next(a);
		assertEquals(ReleasePaperActivity.class.getName(), edit.getComponent().getClassName());
		// Edit reopens the paper's release screen carrying the stored entity, so its text can be
		// changed and sent again.
		assertEquals("代考面试题", ((ReleasePaperEntity) edit.getSerializableExtra("entity")).getDescribe());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		dialog.findViewById(R.id.delete).performClick();
		waitMs(200);
		assertEquals(1, rows.getAdapter().getCount());
		// Deleting removes the entry from the list and from the company upload preferences,
		// leaving only the paper row.
		assertTrue(((Map<?, ?>) Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData())).isEmpty());
	}

	@Test
	public void settingsOpenTheirScreensAndCheckTheVersion() {
		login();
		Map<String, Object> version = (Map<String, Object>) server.store.seed.get("version");
		// A seed version code above the app's makes the settings screen report a new version. The
		// finally block restores it because the store is shared with later tests.
		version.put("versionCode", 2L);
		try {
			SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertTrue("new version mark", waitFor(() -> s.findViewById(R.id.version_new).getVisibility() == View.VISIBLE, 10000));
			int[] items = { R.id.about, R.id.help_ll, R.id.feedback_ll, R.id.push_setting };
			Class<?>[] screens = { AboutActivity.class, WelcomeActivity.class, FeedbackActivity.class, PushSettingActivity.class };
			for (int i = 0; i < 4; i++) {
				s.findViewById(items[i]).performClick();
				Intent it = next(s);
				assertEquals(screens[i].getName(), it.getComponent().getClassName());
				// Of the four items, only help passes help=true, which reopens the intro as help.
				assertEquals(i == 1, it.getBooleanExtra("help", false));
			}
			s.findViewById(R.id.share_ll).performClick();
			// Share starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
			// Its text has to end with the user's id.
			Intent share = next(s).getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("用面吧.*id=1"));
			s.findViewById(R.id.version_ll).performClick();
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本", shadowOf(d).getTitle().toString());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitMs(100);
			// Confirming the dialog opens the download address of the package.
			assertTrue(next(s).getDataString().endsWith("/knowledge.apk"));
		} finally {
			version.put("versionCode", 1L);
		}
	}

	@Test
	public void pushSettingsAreSavedForTheUser() {
		login();
		Map<String, Object> me = server.store.user(1);
		// The server's reply_msg is set to "0" before the person tab loads the profile, so the
		// screen must show it unchecked.
		me.put("reply_msg", "0");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.ib_person_ly).performClick();
		assertTrue(waitFor(() -> App.app.getSetting().getReply_msg() != null, 10000)); // the person tab loaded the user
		m.findViewById(R.id.right_bt).performClick();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next(m)).setup().get();
		s.findViewById(R.id.push_setting).performClick();
		PushSettingActivity p = Robolectric.buildActivity(PushSettingActivity.class, next(s)).setup().get();
		assertEquals(R.drawable.check_n, image(p.findViewById(R.id.reply_status)));
		assertEquals(R.drawable.check_p, image(p.findViewById(R.id.best_status)));
		p.findViewById(R.id.reply_label).performClick();
		// A toggle counts as saved only when both the server row and the local setting hold the
		// new value.
		assertTrue(waitFor(() -> "1".equals(me.get("reply_msg")) && "1".equals(App.app.getSetting().getReply_msg()), 10000));
		assertEquals(R.drawable.check_p, image(p.findViewById(R.id.reply_status)));
		p.findViewById(R.id.push_label).performClick();
		assertTrue(waitFor(() -> "0".equals(me.get("isPush")) && "0".equals(App.app.getSetting().getIsPush()), 10000));
		assertEquals(R.drawable.switch_off, image(p.findViewById(R.id.push_status)));
		// With push switched off, the invite entry is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.invite_label).getVisibility());
	}

	@Test
	public void pushSettingsOpenBeforeTheProfileHasLoaded() {
		login(); // the message settings come with the profile (the person tab), not loaded yet
		Map<String, Object> me = server.store.user(1);
		PushSettingActivity p = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		p.findViewById(R.id.answer_label).performClick();
		assertEquals(R.drawable.check_n, image(p.findViewById(R.id.answer_status)));
		assertTrue(waitFor(() -> "0".equals(me.get("answer_msg")) && "0".equals(App.app.getSetting().getAnswer_msg()), 10000));
		// The seed's answer_msg is put back to "1" for later tests in the class, which share this
		// server.
		me.put("answer_msg", "1");
	}

	@Test
	public void feedbackFromSettingsIsSent() {
		login();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.feedback_ll).performClick();
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, next(s)).setup().get();
		// The count is taken first because errReports keeps rows from earlier tests in the class.
		int before = server.store.table("errReports").size();
		f.findViewById(R.id.submit).performClick();
		// An empty submit only shows a prompt on the screen and sends nothing.
		assertTrue(texts(f.getWindow().getDecorView()).contains("请输入反馈内容"));
		((EditText) f.findViewById(R.id.content)).setText("希望增加夜间模式");
		f.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(f::isFinishing, 10000));
		assertEquals("反馈成功，谢谢您的支持", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> reports = server.store.table("errReports");
		assertEquals(before + 1, reports.size());
		assertEquals("用户反馈:\n希望增加夜间模式", reports.get(before).get("content"));
	}

	@Test
	public void crashFeedbackRetriesUntilSent() {
		login();
		// Calling the default handler directly runs the app's crash handling, which starts
		// ExceptionActivity through the application.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ExceptionActivity a = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
		((EditText) a.findViewById(R.id.content)).setText("点发布就闪退");
		// While the server cannot be reached, the submit fails and the screen announces a retry.
		// Afterwards the address points back at the server, so a later retry can get through.
		unreachable(() -> {
			a.findViewById(R.id.submit).performClick();
			assertTrue(waitFor(() -> "上传失败，即将重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		});
		// checkPermission is left empty so that installing this manager and every other check
		// still pass. checkExit turns the exit into an exception that ends the wait below.
		System.setSecurityManager(new SecurityManager() { // the app leaves with System.exit(0) once sent
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			// The condition is never true, so this only idles for up to ten seconds. Getting out
			// of it through the exit exception shows that the retry was sent; without that
			// exception the test fails.
			waitFor(() -> false, 10000);
			fail("not sent");
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Before leaving, the app starts the home screen.
		assertTrue(next(a).hasCategory(Intent.CATEGORY_HOME));
		List<Map<String, Object>> reports = server.store.table("errReports");
		Map<String, Object> report = reports.get(reports.size() - 1);
		assertEquals("用户反馈:\n点发布就闪退", report.get("content"));
		// The report carries the typed text with the feedback prefix, the exception's text and the
		// user's id.
		assertTrue(report.get("exceptionInfo").toString().contains("IllegalStateException: boom"));
		assertEquals("1", report.get("userId"));
	}
}

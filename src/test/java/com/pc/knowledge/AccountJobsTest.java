// Account jobs: launch routing, intro, log in, register and find password by SMS code, profile, forced log out.
package com.pc.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pc.util.Handler_SharedPreferences;
import com.igexin.sdk.PushManager;
import com.pc.knowledge.app.App;
import com.pc.knowledge.server.Store;
import com.pc.knowledge.service.UploadService;
import com.pc.knowledge.view.viewflow.ViewFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test runs real screens under Robolectric against the ApiServer that AppTest starts once for
 * the whole class, and waits in real time for HTTP answers. Because that server's store lives
 * across all tests of the class, tests that change a password or a profile first add their own
 * user, so the seed user 1 keeps the password 12345678 that login() and other tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

	@Test
	public void launchRoutesFirstRunLaterRunsAndSavedUsers() {
		// Robolectric gives each test fresh shared preferences, so no "first" flag is written yet
		// and the launcher routes to the intro.
		assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
		Handler_SharedPreferences.WriteSharedPreferences("config", "first", "1");
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		// login() leaves its own start of MainActivity queued, so it is cleared first; otherwise
		// next() inside launch() could return that start instead of the launcher's.
		login();
		shadowOf(App.app).clearNextStartedActivities();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		// Setting sex to "-1" marks the saved profile as incomplete. It is saved again because the
		// launcher reads the saved user, and that user must now be sent to the profile screen with
		// supplement set.
		App.app.getSetting().setSex("-1");
		App.app.saveSetting();
		Intent supplement = launch();
		assertEquals(EditUserActivity.class.getName(), supplement.getComponent().getClassName());
		assertTrue(supplement.getBooleanExtra("supplement", false));
	}

	@Test
	public void introLastPageSavesFirstRunAndOpensLoginOrOnlyClosesAsHelp() {
		// The intro has four pages, and only the last one shows the go button, which is checked
		// here on page 0 (hidden) and tapped on page 3.
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewFlow flow = w.findViewById(R.id.flow);
		assertEquals(4, flow.getChildCount());
		assertEquals(View.GONE, flow.getChildAt(0).findViewById(R.id.go).getVisibility());
		flow.getChildAt(3).findViewById(R.id.go).performClick();
		assertEquals("1", Handler_SharedPreferences.getAllByBasesName("config").get("first"));
		assertEquals(LoginActivity.class.getName(), next(w).getComponent().getClassName());
		// With the help extra set, the same button on the last page only finishes the screen; it
		// writes no flag and starts nothing, so next() returns null.
		WelcomeActivity help = build(WelcomeActivity.class, new Intent().putExtra("help", true));
		((ViewFlow) help.findViewById(R.id.flow)).getChildAt(3).findViewById(R.id.go).performClick();
		assertTrue(help.isFinishing());
		assertNull(next(help));
	}

	@Test
	public void loginRefusesBadFormAndWrongPasswordThenLogsIn() {
		LoginActivity a = build(LoginActivity.class, null);
		// The form rules answer at once, before any request is sent. A seven-digit phone fails
		// first, and a four-character password fails the 8 to 16 length rule.
		assertEquals("手机号码不正确", submit(a, "1380000", "12345678"));
		assertEquals("密码必须为8~16位", submit(a, "13800000000", "1234"));
		submit(a, "13800000000", "87654321");
		// A wrong password needs a server round trip, so the test waits for the message instead of
		// reading it straight after the tap.
		assertTrue(waitFor(() -> "密码错误".equals(crouton(a)), 10000));
		// After a refusal the button and both fields must be enabled again, or the user could not
		// retry.
		assertTrue(a.findViewById(R.id.login_bt).isEnabled() && a.input_number.isEnabled() && a.input_password.isEnabled());
		submit(a, "13800000000", "12345678");
		assertTrue(waitFor(a::isFinishing, 10000));
		assertEquals("小明", App.app.getSetting().getNickName());
		assertEquals("1", App.app.getSetting().getId());
		// A successful log in leaves four effects that later code depends on: the user saved under
		// user_setting, push turned on, UploadService started, and MainActivity opened.
		assertTrue(Handler_SharedPreferences.readObject("user_setting", "setting") != null);
		assertTrue(PushManager.getInstance().isPushTurnedOn(App.app));
		assertEquals(UploadService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void registerWithSmsCodeFillsLoginAndTheAccountLogsIn() {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.regist_bt).performClick();
		// The request recorded for RegistActivity is kept so that receiveResult can hand the
		// result back under the same request code.
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		RegistActivity r = build(RegistActivity.class, req.intent);
		r.input_number.setText("13700000004");
		r.findViewById(R.id.get_code).performClick();
		assertTrue(waitFor(() -> "验证码已发送，请注意查收".equals(crouton(r)), 10000));
		// The code is read from the server's sms table, so this step only works after the get-code
		// tap has reached the server.
		r.input_code.setText(sms("13700000004"));
		r.input_password.setText("abcdefgh");
		r.repeat_input_password.setText("abcdefgh");
		r.findViewById(R.id.regist_bt).performClick();
		assertTrue(waitFor(r::isFinishing, 10000));
		// Handing the register screen's result back to the login screen makes it fill in the phone
		// number and show the success message.
		shadowOf(login).receiveResult(req.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("13700000004", login.input_number.getText().toString());
		assertTrue(waitFor(() -> "注册成功，请登录".equals(crouton(login)), 10000));
		Intent next = loginAs(login, "13700000004", "abcdefgh");
		// A newly registered account has no profile yet, so its first log in leads to the
		// supplement screen rather than to MainActivity.
		assertEquals(EditUserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("supplement", false));
	}

	@Test
	public void findPassSetsTheNewPasswordForTheNextLogin() {
		// The test uses its own account because the new password would otherwise break every later
		// log in as user 1.
		addUser("13700000005");
		FindPassActivity f = build(FindPassActivity.class, null);
		f.input_number.setText("13700000005");
		f.findViewById(R.id.get_code).performClick();
		assertTrue(waitFor(() -> "验证码已发送，请注意查收".equals(crouton(f)), 10000));
		f.input_code.setText(sms("13700000005"));
		f.findViewById(R.id.next_bt).performClick();
		// The next button passes the phone number and the code on to the password screen, which is
		// built from that intent.
		FindPassConfigActivity c = build(FindPassConfigActivity.class, next(f));
		c.input_password.setText("newpass12");
		c.repeat_input_password.setText("newpass12");
		c.findViewById(R.id.regist_bt).performClick();
		assertTrue(waitFor(c::isFinishing, 10000));
		Intent result = next(c);
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("isFind", false));
		// Logging in with the new password proves the server stored it.
		assertEquals(MainActivity.class.getName(), loginAs(build(LoginActivity.class, null), "13700000005", "newpass12").getComponent().getClassName());
	}

	@Test
	public void smsCodeIsCheckedAndAPhoneRegistersOnlyOnce() {
		// The code "x1" was never sent to this phone, so the server refuses it and user 1's
		// password stays unchanged.
		FindPassConfigActivity c = build(FindPassConfigActivity.class, new Intent().putExtra("phone", "13800000000").putExtra("code", "x1"));
		c.input_password.setText("newpass12");
		c.repeat_input_password.setText("newpass12");
		c.findViewById(R.id.regist_bt).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(crouton(c)), 10000));
		assertTrue(c.findViewById(R.id.regist_bt).isEnabled() && !c.isFinishing());
		assertEquals("12345678", server.store.user(1).get("password"));
		// Registering the seed phone passes the SMS step but is refused at the end because an
		// account already uses that number.
		RegistActivity r = build(RegistActivity.class, null);
		r.input_number.setText("13800000000");
		r.findViewById(R.id.get_code).performClick();
		assertTrue(waitFor(() -> "验证码已发送，请注意查收".equals(crouton(r)), 10000));
		r.input_code.setText(sms("13800000000"));
		r.input_password.setText("abcdefgh");
		r.repeat_input_password.setText("abcdefgh");
		r.findViewById(R.id.regist_bt).performClick();
		assertTrue(waitFor(() -> "该手机号已注册".equals(crouton(r)), 10000));
		assertTrue(r.findViewById(R.id.regist_bt).isEnabled() && !r.isFinishing());
	}

	@Test
	public void supplementProfileSavesNickSexAndJobThenOpensMain() {
		// store.add returns the stored row itself, so the puts below change the server's user. The
		// asserts later read the saved values back from this same map.
		Map<String, Object> u = addUser("13700000006");
		u.put("nickName", "");
		u.put("sex", "-1");
		u.put("jobId", "0");
		Intent intent = loginAs(build(LoginActivity.class, null), "13700000006", "12345678");
		// The controller is kept so the screen can later be paused and resumed after the nickname
		// and job screens close.
		ActivityController<EditUserActivity> ec = Robolectric.buildActivity(EditUserActivity.class, intent).setup();
		EditUserActivity e = ec.get();
		// Saving is refused while the nickname, sex and job are blank or unset.
		e.findViewById(R.id.right_text).performClick();
		assertEquals("请完善昵称、性别和领域", crouton(e));
		e.findViewById(R.id.nick_lay).performClick();
		EditNickNameActivity n = build(EditNickNameActivity.class, next(e));
		((EditText) n.findViewById(R.id.nickName)).setText("小红");
		n.findViewById(R.id.right_text).performClick();
		assertTrue(waitFor(n::isFinishing, 10000));
		e.findViewById(R.id.job_lay).performClick();
		EditJobActivity j = build(EditJobActivity.class, next(e));
		ListView jobs = j.findViewById(R.id.lv_job_list);
		// Row 1 of the job list is the job named Android, which the server stores as jobId 2.
		jobs.performItemClick(null, 1, 1);
		assertTrue(waitFor(j::isFinishing, 10000));
		ec.pause().resume();
		e.findViewById(R.id.sex_lay).performClick();
		ListView sexes = ShadowDialog.getLatestDialog().findViewById(R.id.top_list);
		// The first entry of the sex dialog is the one shown as 女 and stored as sex "0".
		sexes.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> "女".equals(text(e, R.id.sex)), 10000));
		assertEquals("小红", text(e, R.id.nick_name));
		assertEquals("Android", text(e, R.id.job_name));
		assertEquals("[小红, 0, 2]", "[" + u.get("nickName") + ", " + u.get("sex") + ", " + u.get("jobId") + "]");
		e.findViewById(R.id.right_text).performClick();
		assertEquals(MainActivity.class.getName(), next(e).getComponent().getClassName());
	}

	@Test
	public void avatarAndCompanyAreSavedToServerAndSetting() throws Exception {
		login();
		EditUserActivity e = build(EditUserActivity.class, null);
		assertEquals("星河科技", text(e, R.id.company_name));
		e.findViewById(R.id.company_lay).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(CompanyActivity.class.getName(), pick.intent.getComponent().getClassName());
		CompanyActivity c = build(CompanyActivity.class, pick.intent);
		// The company list loads asynchronously, so the test waits until at least four rows exist
		// before tapping row 2.
		assertTrue(waitFor(() -> c.lv_company_list.getAdapter().getCount() >= 4, 10000));
		c.lv_company_list.performItemClick(null, 2, 2);
		assertTrue(c.isFinishing());
		shadowOf(e).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(waitFor(() -> "蓝海网络".equals(text(e, R.id.company_name)), 10000));
		// The company id chosen in the list is saved on the server straight away, and later also
		// in the local setting.
		assertEquals("2", server.store.user(1).get("companyId"));
		File photo = new File(App.app.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40 by 40 PNG is written to the cache so that the avatar upload has a file to
			// send. The picker's result is then built by hand with the images extra.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		e.findViewById(R.id.head_lay).performClick();
		pick = shadowOf(e).getNextStartedActivityForResult();
		ArrayList<String> images = new ArrayList<String>();
		images.add(photo.getPath());
		shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		assertTrue(waitFor(() -> App.app.getSetting().getImages().containsKey("bigPhoto"), 10000));
		Object bigPhoto = App.app.getSetting().getImages().get("bigPhoto");
		// The photo id saved locally, the id stored on the user row and the key in the server's
		// files must all match.
		assertEquals(bigPhoto, ((Map<?, ?>) server.store.user(1).get("images")).get("bigPhoto"));
		assertTrue(server.store.files.containsKey(bigPhoto));
		assertEquals("2", App.app.getSetting().getCompanyId());
	}

	@Test
	public void expiredSessionClearsTheSavedUserAndReturnsToLogin() {
		login();
		// The session is ended on the server only. The app finds out on its next authorized
		// request, here the nickname save.
		server.store.logout(App.app.getSetting().getSessionId());
		EditNickNameActivity n = build(EditNickNameActivity.class, null);
		((EditText) n.findViewById(R.id.nickName)).setText("小刚");
		n.findViewById(R.id.right_text).performClick();
		assertTrue(waitFor(n::isFinishing, 10000));
		// A refused session clears the user in memory and in preferences, turns push off and opens
		// login. The nickname on the server stays unchanged.
		assertNull(App.app.getSetting());
		assertNull(Handler_SharedPreferences.readObject("user_setting", "setting"));
		assertFalse(PushManager.getInstance().isPushTurnedOn(App.app));
		assertEquals(LoginActivity.class.getName(), next(n).getComponent().getClassName());
		assertEquals("小明", server.store.user(1).get("nickName"));
	}

	private static <T extends Activity> T build(Class<T> c, Intent i) {
		// The intent is copied and pointed at c, so an intent recorded for another screen can
		// start c without being changed. A null intent lets Robolectric supply its default.
		return Robolectric.buildActivity(c, i == null ? null : new Intent(i).setClass(App.app, c)).setup().get();
	}

	private static Intent launch() {
		LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher decides where to go only after asynchronous work, so the test waits for it
		// to finish before reading the screen it started.
		assertTrue(waitFor(a::isFinishing, 10000));
		return next(a);
	}

	/** Types the form and taps log in; answers the message shown at once (a form rule's), if any. */
	private static String submit(LoginActivity a, String phone, String password) {
		a.input_number.setText(phone);
		a.input_password.setText(password);
		a.findViewById(R.id.login_bt).performClick();
		return crouton(a);
	}

	private static Intent loginAs(LoginActivity a, String phone, String password) {
		submit(a, phone, password);
		assertTrue(waitFor(a::isFinishing, 10000));
		return next(a);
	}

	/** A copy of the seed tester with another phone (its own account for jobs that change it). */
	private static Map<String, Object> addUser(String phone) {
		// Removing the id keeps the copy from carrying user 1's id, while it keeps the seed user's
		// password and other fields.
		Map<String, Object> u = Store.copy(server.store.user(1));
		u.remove("id");
		u.put("phone", phone);
		return server.store.add("users", u);
	}

	/** The last SMS code the stand-in sent to the phone. */
	private static String sms(String phone) {
		// The whole table is scanned and the last match wins, so after several sends the newest
		// code is returned, and null when none was sent.
		String code = null;
		for (Map<String, Object> m : server.store.table("sms"))
			if (phone.equals(m.get("phone")))
				code = (String) m.get("code");
		return code;
	}

}

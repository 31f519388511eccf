/*
 * Checks the entered phone number and password, sends them to the login endpoint and stores the
 * returned profile as the app-wide user setting. Enter in the number field moves focus to the
 * password. Enter in the password field, or a tap on the login button, runs the annotation rules
 * through Validator. Only onValidationSucceeded calls login. The reply comes back in ok, which
 * starts the push and upload services and then opens either the profile-completion screen or the
 * main screen. err puts the form back as it was.
 */
package com.pc.knowledge;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.verification.Rule;
import com.android.pc.ioc.verification.Validator;
import com.android.pc.ioc.verification.annotation.Password;
import com.android.pc.ioc.verification.annotation.Regex;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.igexin.sdk.PushManager;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.service.UploadService;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.toast.Crouton;
import com.shelwee.update.UpdateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(R.layout.activity_login1)
public class LoginActivity extends CommonActivity implements
		Validator.ValidationListener {

	@InjectView
	@Regex(pattern = "^[1][1-9][0-9]{9}$", message = "手机号码不正确", order = 1, trim = true)
	public EditText input_number;

	@InjectView
	@Password(minLength = 8, maxLength = 16, order = 2, message = "密码必须为8~16位")
	public EditText input_password;

	private class Views {
		public Button regist_bt, login_bt;

		public View find_pass;
	}

	@InjectAll(@InjectBinder(listeners = { OnClick.class }, method = "click"))
	Views views;

	UserSetting setting;

	/**
	 * Set to true once the activity is destroyed.
	 */
	public boolean isFinish=false;

	@InjectInit
	void init() {
		
		//检测更新
		
		UpdateHelper helper = new UpdateHelper(this, "https://api.example/konwledge/phone/front/version/update");
		// Installs a found update on its own, without showing version hints.
		helper.setAutoInstall(true);
		helper.setHintVersion(false);
		helper.check();
		
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Clears every notification the app has posted so far.
		mNotificationManager.cancelAll();

		input_number.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					input_password.setFocusable(true);
					input_password.requestFocus();
				}
				// Returning false lets the field go on handling the key as usual.
				return false;
			}
		});

		input_password.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					// Hides the keyboard before validating. The result comes back in
					// onValidationFailed or onValidationSucceeded.
					Handler_Ui.hideSoftKeyboard(input_number);
					Validator validator = new Validator(LoginActivity.this);
					validator.setValidationListener(LoginActivity.this);
					validator.validate();
				}
				return false;
			}
		});

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			Handler_Ui.hideSoftKeyboard(input_number);
			Validator validator = new Validator(this);
			validator.setValidationListener(this);
			validator.validate();
			break;

		case R.id.regist_bt:
			// Request code 1. onActivityResult uses the returned user name to fill in the phone
			// field.
			startActivityForResult(new Intent(LoginActivity.this, RegistActivity.class), 1);
			break;

		case R.id.find_pass:
			startActivity(new Intent(LoginActivity.this, FindPassActivity.class));
			break;

		default:
			break;
		}
	}

	private void login() {
		// Locks the form while the request is in flight. ok and err unlock the fields again.
		views.login_bt.setEnabled(false);
		input_number.setEnabled(false);
		input_password.setEnabled(false);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", input_number.getText().toString());
		params.put("password", input_password.getText().toString());
		getData("https://api.example/konwledge/phone/front/tourist/login", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {

		// The fields are unlocked, but the login button stays disabled because this screen
		// finishes below in every branch.
		input_number.setEnabled(true);
		input_password.setEnabled(true);
		HashMap<String, Object> user = (HashMap<String, Object>) data.get("data");
		String userId = user.get("id").toString();
		String sessionId = user.get("sessionId").toString();
		// The nickname may be missing, and it defaults to empty, which then forces the
		// profile-completion screen.
		String nickName = "";
		if (user.containsKey("nickName")) {
			nickName = user.get("nickName").toString();
		}

		String userPoint = user.get("userPoint").toString();
		String userGold = user.get("userGold").toString();
		String companyId = user.get("companyId").toString();
		String companyName = user.get("companyName").toString();
		String isVip = user.get("isVip").toString();
		String jobId = user.get("jobId").toString();
		String isPush = user.get("isPush").toString();
		// status and online are parsed as ints. A value that is not numeric throws
		// NumberFormatException.
		int status = Integer.valueOf(user.get("status").toString());
		int online = Integer.valueOf(user.get("online").toString());
		String levelID = user.get("levelID").toString();

		ArrayList<HashMap<String, Object>> job = (ArrayList<HashMap<String, Object>>) user.get("jobs");
		ArrayList<HashMap<String, Object>> jobLevel = (ArrayList<HashMap<String, Object>>) user.get("jobLevels");
		ArrayList<HashMap<String, Object>> pattern = (ArrayList<HashMap<String, Object>>) user.get("pattern");
		HashMap<String, Object> images = (HashMap<String, Object>) user.get("images");

		setting = new UserSetting();
		// Images are set only when the reply includes them, so the setting keeps its own default
		// otherwise.
		if (images != null) {
			setting.setImages(images);
		}
		setting.setId(userId);
		setting.setJob(job);
		setting.setSex(user.get("sex").toString());
		setting.setJobLevel(jobLevel);
		setting.setSessionId(sessionId);
		setting.setNickName(nickName);
		setting.setUserPoint(userPoint);
		setting.setUserGold(userGold);
		setting.setCompanyName(companyName);
		setting.setCompanyId(companyId);
		setting.setIsVip(isVip);
		setting.setJobId(jobId);
		// jobName is optional. JobQuanActivity later reads it to build its title.
		if(user.containsKey("jobName")){
			setting.setJobName(user.get("jobName").toString());
		}
		setting.setIsPush(isPush);
		setting.setStatus(status);
		setting.setOnline(online);
		setting.setLevelID(levelID);
		setting.setPattern(pattern);

		//开启推送服务
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().turnOnPush(getApplicationContext());
		
		//开启上传服务
		startService(new Intent(LoginActivity.this,UploadService.class));
		
		// The setting becomes global here, before either next screen starts, so both can read the
		// session id.
		App.app.setSetting(setting);
		// An empty or blank nickname, sex "-1", or a job id of zero or less sends the user to
		// EditUserActivity with supplement set to true. Otherwise the main screen opens.
		if (setting.getNickName() == null || setting.getNickName().trim().length() == 0 || setting.getSex().equals("-1") || Integer.valueOf(setting.getJobId()) <= 0) {
			Intent intent = new Intent(LoginActivity.this, EditUserActivity.class);
			intent.putExtra("supplement", true);
			LoginActivity.this.startActivity(intent);
			LoginActivity.this.finish();
		} else {
			LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
			LoginActivity.this.finish();
		}
	}

	@Override
	protected void err(ResponseEntity data) {
		input_number.setEnabled(true);
		input_password.setEnabled(true);
		// Unlike ok, the button is enabled again here so the user can retry.
		views.login_bt.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears any pending toasts before new ones can appear from the registration result.
		Crouton.cancelAllCroutons();
		if (resultCode == RESULT_OK) {
			String userName = data.getStringExtra("userName");
			input_number.setText(userName);
			// The registered user name is filled in and the password is cleared, so the user has
			// to type it.
			input_password.setText("");
			boolean isAuto = data.getBooleanExtra("isAuto", false);
			if (isAuto) {
				// Waits about one second on a worker thread, then shows the success toast on the
				// UI thread. An interrupt just ends the wait early.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {

						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showAuthToast(R.string.regist_sucess_2);
							}
						});
					}
				}).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onValidationFailed(View view, Rule<?> rule) {
		// Shows only the first rule that failed, with the message set in its annotation.
		showAuthToast(rule.getFailureMessage());
	}

	@Override
	public void onValidationSucceeded() {
		// The button is disabled before the request so a second tap cannot send another login.
		views.login_bt.setEnabled(false);
		showToast("登录中......");
		Handler_Ui.hideSoftKeyboard(input_password);
		login();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFinish=true;
	}
}

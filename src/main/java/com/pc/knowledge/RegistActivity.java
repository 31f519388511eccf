/*
 * Registers an account from phone number, SMS code and password, and also holds sendCode, the code
 * request shared with FindPassActivity. The four annotated inputs are validated in order 1 to 4,
 * and only when all pass is the registration request sent. Replies are told apart by the key set
 * on the request config: 1 for the code, 2 for registration. A successful registration finishes
 * with RESULT_OK, carrying the phone as userName and isAuto set to true.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.verification.Rule;
import com.android.pc.ioc.verification.Validator;
import com.android.pc.ioc.verification.annotation.ConfirmPassword;
import com.android.pc.ioc.verification.annotation.Password;
import com.android.pc.ioc.verification.annotation.Regex;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 注册：手机号、短信验证码、密码
 */
@InjectLayer(value = R.layout.activity_regist, parent = R.id.ll_contain)
public class RegistActivity extends CommonActivity implements Validator.ValidationListener {
	@InjectView
	@Regex(pattern = "^[1][1-9][0-9]{9}$", message = "手机号码不正确", order = 1, trim = true)
	public EditText input_number;
	@InjectView
	@Regex(pattern = "^\\S+$", message = "请输入验证码", order = 2, trim = true)
	public EditText input_code;
	/**
	 * The password must be 8 to 16 characters long.
	 */
	@InjectView
	@Password(minLength = 8, maxLength = 16, order = 3, message = "密码必须为8~16位")
	public EditText input_password;
	/**
	 * Must equal the password field; checked last (order 4).
	 */
	@InjectView
	@ConfirmPassword(order = 4, message = "确认密码错误")
	public EditText repeat_input_password;

	private class Views {
		public Button get_code, regist_bt;
	}

	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	Views views;

	@InjectInit
	void init() {
		hideRight();
		hideUpload();
		setTopTitle("注册");
	}

	public void click(View v) {
		Handler_Ui.hideSoftKeyboard(input_number);
		switch (v.getId()) {
		case R.id.get_code:
			sendCode(this, input_number, views.get_code);
			break;
		case R.id.regist_bt:
			Validator validator = new Validator(this);
			validator.setValidationListener(this);
			validator.validate();
			break;
		}
	}

	/** 发送短信验证码（注册、找回密码共用），答复的key为1 */
	static void sendCode(CommonActivity a, EditText input_number, Button get_code) {
		// Applies the same phone pattern as the annotations, since this runs outside the
		// Validator.
		String phone = input_number.getText().toString().trim();
		if (!phone.matches("^[1][1-9][0-9]{9}$")) {
			a.showAuthToast("手机号码不正确");
			return;
		}
		// The button stays disabled until the calling screen's ok or err enables it; a bad number
		// returns before this and leaves it enabled.
		get_code.setEnabled(false);
		a.showToast("正在发送验证码......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("phone", phone);
		InternetConfig config = Constant.getInternetConfig();
		// Key 1 is how ok here recognises a code reply.
		config.setKey(1);
		a.getData("https://api.example/konwledge/phone/front/tourist/sendCode", params, config);
	}

	@Override
	public void onValidationSucceeded() {
		views.regist_bt.setEnabled(false);
		showToast("注册中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", input_number.getText().toString().trim());
		params.put("code", input_code.getText().toString().trim());
		// The password is trimmed before sending, so spaces at the ends are dropped.
		params.put("password", input_password.getText().toString().trim());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(2);
		getData("https://api.example/konwledge/phone/front/tourist/regist", params, config);
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		showAuthToast(failedRule.getFailureMessage());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		// Key 1 is the code reply; any other key is taken as a finished registration.
		if (key == 1) {
			views.get_code.setEnabled(true);
			showAuthToast("验证码已发送，请注意查收");
		} else {
			Intent intent = new Intent();
			intent.putExtra("userName", input_number.getText().toString().trim());
			intent.putExtra("isAuto", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void err(ResponseEntity r) {
		// Both buttons are re-enabled because the error may come from either request.
		views.get_code.setEnabled(true);
		views.regist_bt.setEnabled(true);
	}
}

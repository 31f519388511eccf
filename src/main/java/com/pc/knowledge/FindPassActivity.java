/*
 * First step of password recovery: collects a phone number and SMS code, asks the server to send
 * the code, and hands both to FindPassConfigActivity once the fields validate. The Validator runs
 * the annotation checks in their order values, so the phone is checked before the code. Sending
 * reuses RegistActivity.sendCode, which disables the button; ok and err both enable it again.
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
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.verification.Rule;
import com.android.pc.ioc.verification.Validator;
import com.android.pc.ioc.verification.annotation.Regex;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;

import java.util.HashMap;

/**
 * 找回密码第一步：手机号和短信验证码，下一步设置新密码
 */
@InjectLayer(value = R.layout.activity_find_pass, parent = R.id.ll_contain)
public class FindPassActivity extends CommonActivity implements Validator.ValidationListener {
	/**
	 * The number must be 11 digits: a 1, then a digit from 1 to 9, then nine more digits; spaces
	 * at the ends are trimmed first.
	 */
	@InjectView
	@Regex(pattern = "^[1][1-9][0-9]{9}$", message = "手机号码不正确", order = 1, trim = true)
	public EditText input_number;
	/**
	 * Any run of non-space characters passes as a code.
	 */
	@InjectView
	@Regex(pattern = "^\\S+$", message = "请输入验证码", order = 2, trim = true)
	public EditText input_code;

	private class Views {
		public Button get_code, next_bt;
	}

	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	Views views;

	@InjectInit
	void init() {
		hideRight();
		hideUpload();
		setTopTitle("找回密码");
	}

	public void click(View v) {
		Handler_Ui.hideSoftKeyboard(input_number);
		switch (v.getId()) {
		case R.id.get_code:
			RegistActivity.sendCode(this, input_number, views.get_code);
			break;
		case R.id.next_bt:
			Validator validator = new Validator(this);
			validator.setValidationListener(this);
			validator.validate();
			break;
		}
	}

	@Override
	public void onValidationSucceeded() {
		Intent intent = new Intent(this, FindPassConfigActivity.class);
		intent.putExtra("phone", input_number.getText().toString().trim());
		intent.putExtra("code", input_code.getText().toString().trim());
		startActivity(intent);
		// The code is passed on as entered; finishing here means going back from the next step
		// skips this screen.
		finish();
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		showAuthToast(failedRule.getFailureMessage());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		// The code request is the only request this screen sends, so any success here means the
		// code went out.
		views.get_code.setEnabled(true);
		showAuthToast("验证码已发送，请注意查收");
	}

	@Override
	protected void err(ResponseEntity r) {
		views.get_code.setEnabled(true);
	}
}

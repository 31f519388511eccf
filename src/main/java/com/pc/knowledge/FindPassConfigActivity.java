package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.verification.Rule;
import com.android.pc.ioc.verification.Validator;
import com.android.pc.ioc.verification.annotation.ConfirmPassword;
import com.android.pc.ioc.verification.annotation.Password;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_find_pass_config, parent = R.id.ll_contain)
public class FindPassConfigActivity extends CommonActivity implements
		Validator.ValidationListener {
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	Views views;

	@InjectView
	@Password(minLength = 8, maxLength = 16, order = 1, message = "密码必须为8~16位")
	public EditText input_password;

	/**
	 * The order values make the length rule apply before the match check.
	 */
	@InjectView
	@ConfirmPassword(order = 2, message = "确认密码错误")
	public EditText repeat_input_password;

	String phone = "";
	String code = "";

	private class Views {
		public Button regist_bt;
	}

	@InjectInit
	void init() {
		// 隐藏导航条右边的按钮
		hideRight();
		hideUpload();
		setTopTitle(R.string.find_pass_config_title);

		// getStringExtra returns null when the extra is absent, so phone and code can be null here
		// despite their "" defaults.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.regist_bt:
			Handler_Ui.hideSoftKeyboard(repeat_input_password);
			// Disabled before validating so repeated taps cannot start a second request. It is
			// re-enabled on validation failure or on a request error. On success the activity
			// finishes instead.
			views.regist_bt.setEnabled(false);
			Validator validator = new Validator(this);
			validator.setValidationListener(this);
			validator.validate();
			break;
		}
	}

	@Override
	public void onValidationSucceeded() {
		regist();
	}

	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();

		if (failedView instanceof EditText) {
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		views.regist_bt.setEnabled(true);
	}

	/**
	 * 注册(找回密码)
	 */
	private void regist() {
		showToast("正在连接服务器,请等待......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", phone);
		params.put("code", code);
		params.put("password", input_password.getText().toString().trim());
		// Key 33 is set on the config just before the request, but ok() below does not check the
		// key.
		Constant.getInternetConfig().setKey(33);
		getData("https://mb.server.example/konwledge/phone/front/tourist/findPass", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, ResponseEntity r, int key) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("isFind", true);
		startActivity(intent);
		// Finished so Back from the result screen does not return to this form.
		finish();
	}

	@Override
	protected void err(ResponseEntity r) {
		views.regist_bt.setEnabled(true);
	}
}

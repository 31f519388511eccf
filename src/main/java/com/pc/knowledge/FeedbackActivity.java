/*
 * Sends the user's feedback text with the session id and closes the screen on success. The submit
 * button is disabled while the request is out and enabled again by err, so a failed send can be
 * retried without sending twice.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 意见反馈
 */
@InjectLayer(value = R.layout.activity_feedback, parent = R.id.ll_contain)
public class FeedbackActivity extends CommonActivity {
	private class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView submit;
		EditText content;
	}

	@InjectAll
	Views views;

	@InjectInit
	void init() {
		hideRight();
		setTopTitle("意见反馈");
	}

	public void click(View v) {
		String content = views.content.getText().toString().trim();
		// Blank or whitespace-only input is rejected before any request is made.
		if (content.length() == 0) {
			showAuthToast("请输入反馈内容");
			return;
		}
		Handler_Ui.hideSoftKeyboard(views.content);
		views.submit.setEnabled(false);
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		// The trimmed text is sent after a fixed label and a newline.
		params.put("content", "用户反馈:\n" + content);
		getData("https://api.server.example/konwledge/phone/front/version/err", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		Toast.makeText(this, "反馈成功，谢谢您的支持", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void err(ResponseEntity r) {
		views.submit.setEnabled(true);
	}
}

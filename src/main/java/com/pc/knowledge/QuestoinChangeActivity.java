/*
 * Edits a question the user owns: fills title and content from the serialized map passed in, sends
 * the change, and returns the updated map as the result. Content is kept with newlines as a
 * backslash followed by n. init turns them into real newlines for editing, the request escapes the
 * text with StringEscapeUtils.escapeJava, and ok turns newlines back before handing the map to the
 * caller. When the type extra is above zero the title field is locked.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 修改自己的题目：question 题目，type 已有的回答数(有回答时只能改内容)
 */
@InjectLayer(value = R.layout.activity_question_change, parent = R.id.ll_contain)
public class QuestoinChangeActivity extends CommonActivity {

	private class Views {
		EditText question_title, question_content;
	}

	@InjectAll
	Views views;

	private HashMap<String, Object> question;

	@SuppressWarnings("unchecked")
	@InjectInit
	void init() {
		setTopTitle("修改题目");
		hideRight();
		showRightText("保存");
		// The question extra must be present with questionTitle, questionContent and id entries.
		question = (HashMap<String, Object>) getIntent().getSerializableExtra("question");
		views.question_title.setText(question.get("questionTitle").toString());
		// For example, stored text a, backslash, n, b is shown as two lines, a and b.
		views.question_content.setText(question.get("questionContent").toString().replace("\\n", "\n"));
		if (getIntent().getIntExtra("type", 0) > 0) {
			views.question_title.setEnabled(false);
			showAuthToast("已有人回答，只能修改题目内容");
		}
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View v) {
		Handler_Ui.hideSoftKeyboard(views.question_content);
		// Both fields must be non-blank after trimming, though the untrimmed text is what gets
		// sent.
		if (views.question_title.getText().toString().trim().length() == 0) {
			showAuthToast("题目标题不能为空");
			return;
		}
		if (views.question_content.getText().toString().trim().length() == 0) {
			showAuthToast("题目内容不能为空");
			return;
		}
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("questionId", question.get("id").toString());
		params.put("questionTitle", views.question_title.getText().toString());
		// Escaping turns newlines into backslash-n and every non-ASCII character into a
		// backslash-u code before sending.
		params.put("quesitonContent", StringEscapeUtils.escapeJava(views.question_content.getText().toString()));
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(1);
		getData("https://api.example/konwledge/phone/front/question/changeQuestion", params, config);
	}

	@Override
	protected void ok(HashMap<String, Object> content, int key) {
		showAuthToast("修改成功");
		question.put("questionTitle", views.question_title.getText().toString());
		// Puts the edited content back in the same escaped-newline form init read, so the caller
		// gets the format it passed in.
		question.put("questionContent", views.question_content.getText().toString().replace("\n", "\\n"));
		Intent intent = new Intent();
		intent.putExtra("question", question);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

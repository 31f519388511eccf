/*
 * Handles taps and dismissals of notifications: cancels the notification by its id extra, then, if
 * a user setting exists, opens the matching detail screen. An intent with an accept extra first
 * reports acceptance or refusal to the server, and a refusal stops there. Otherwise the quan and
 * paper flags pick a post or paper screen, and anything else opens a question.
 */
package com.pc.knowledge.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.pc.knowledge.PaperDetailActivity;
import com.pc.knowledge.QuanDetailActivity;
import com.pc.knowledge.QuestionDetailActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 通知栏操作：点开邀请(com.question.refuse, accept=true)接受并查看题目，划掉邀请(com.question.accpet, accept=false)拒绝；
 * com.question.select.warning 打开对应的题目、帖子(quan)或套题(paper)
 */
public class NoticeReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("id", 0));
		if (App.app.getSetting() == null)
			return;
		HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("data");
		Intent open = new Intent();
		// NEW_TASK is required to start an activity from a receiver's context, which is not an
		// activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.hasExtra("accept")) {
			boolean accept = intent.getBooleanExtra("accept", false);
			// Reported in both cases; only an accepted invitation goes on to open the question.
			accept(intent.getStringExtra("taskId"), accept, data.get("id").toString());
			if (!accept)
				return;
			open.setClass(context, QuestionDetailActivity.class);
			open.putExtra("id", data.get("id").toString());
		} else if (intent.getBooleanExtra("quan", false)) {
			open.setClass(context, QuanDetailActivity.class);
			// For a post the id sits inside the nested info map rather than at the top of data.
			open.putExtra("id", ((HashMap<String, Object>) data.get("info")).get("id").toString());
			// The type extra arrives as a string and is parsed to an int for the post screen.
			open.putExtra("type", Integer.valueOf(intent.getStringExtra("type")));
		} else if (intent.getBooleanExtra("paper", false)) {
			open.setClass(context, PaperDetailActivity.class);
			open.putExtra("id", data.get("id").toString());
		} else {
			open.setClass(context, QuestionDetailActivity.class);
			open.putExtra("id", data.get("id").toString());
		}
		context.startActivity(open);
	}

	/** 接受或拒绝答题邀请 */
	private void accept(String taskId, boolean accept, String questionId) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("taskId", taskId);
		// Acceptance is sent as "1" and refusal as "0".
		params.put("hasAccept", accept ? "1" : "0");
		params.put("questionId", questionId);
		params.put("sessionid", App.app.getSetting().getSessionId());
		// The callback does nothing with the reply, and stop always returns false.
		FastHttp.ajax("https://api.server.example/konwledge/phone/front/question/acceptQuestion", params,
				Constant.getInternetConfig(), new AjaxCallBack() {

					@Override
					public boolean stop() {
						return false;
					}

					@Override
					public void callBack(ResponseEntity entity) {
					}
				});
	}
}

/*
 * Receiver for Getui push broadcasts that acts only on payload messages (GET_MSG_DATA) and only
 * while a user setting exists. The payload bytes are parsed as JSON into a map, nickName and price
 * default to empty text, and typeId picks the NotificationHandler method that builds the
 * notification, each getting the whole map, its data sub-map and the task id.
 */
package com.pc.knowledge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pc.util.Handler_Json;
import com.igexin.sdk.PushConsts;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.NotificationHandler;

import java.util.HashMap;

/**
 * 个推透传消息：{"typeId":消息类型,"nickName":发送人,"price":价值,"type":圈子类型,"data":{"id":题目/套题id,"info":{"id":帖子id}}}
 * typeId 与我的消息相同：1,2,3邀请 4关闭提醒 5最佳 6评论 7回答 8出售套题 10圈子评论 11追加赏金 12移除 13审核失败
 */
public class PushReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.getInt(PushConsts.CMD_ACTION) != PushConsts.GET_MSG_DATA || App.app.getSetting() == null)
			return;
		byte[] payload = bundle.getByteArray("payload");
		String taskId = bundle.getString("taskid");
		if (payload == null)
			return;
		// new String(payload) uses the platform default charset, which is UTF-8 on Android.
		HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(new String(payload));
		HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
		String nickName = map.containsKey("nickName") ? map.get("nickName").toString() : "";
		String price = map.containsKey("price") ? map.get("price").toString() : "";
		NotificationHandler handler = NotificationHandler.getInstance(context);
		// Types 1, 2 and 3 fall through to one method; typeId 9 and any value not listed have no
		// case, so nothing is shown for them.
		switch (Integer.valueOf(map.get("typeId").toString())) {
		case 1:
		case 2:
		case 3:
			handler.createQuestionNotification(context, nickName, price, map, data, taskId);
			break;
		case 11:
			handler.createAppendNotification(context, nickName, price, map, data, taskId);
			break;
		case 4:
			handler.createQuestionWarnningNotification(context, nickName, map, data, taskId);
			break;
		case 13:
			handler.createQuestionRejectNotification(context, nickName, map, data, taskId);
			break;
		case 12:
			handler.createQuestionBlockNotification(context, nickName, map, data, taskId);
			break;
		case 5:
			handler.createQuestionBestNotification(context, nickName, price, map, data, taskId);
			break;
		case 7:
			handler.createQuestionAnswerUserNotification(context, nickName, map, data, taskId);
			break;
		case 6:
			handler.createAitUserNotification(context, nickName, map, data, taskId);
			break;
		case 10:
			// Only type 10 reads the top-level type field, passed as text; price is passed only
			// for types 1 to 3, 5, 8 and 11.
			handler.createAitQuanUserNotification(context, nickName, map.get("type").toString(), map, data, taskId);
			break;
		case 8:
			handler.createSellPaperNotification(context, nickName, price, map, data, taskId);
			break;
		}
	}
}

// Stand-in for the Getui push SDK's PushManager: keeps whether push is on in a SharedPreferences file of its own.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		prefs(context).edit().putBoolean("service", true).commit();
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("push", true).commit();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("push", false).commit();
	}

	public void stopService(Context context) {
		prefs(context).edit().putBoolean("service", false).commit();
	}

	/** Delivers a transparent message as the push service does: a broadcast to the app (only while push is on). */
	public boolean deliver(Context context, String taskId, byte[] payload) {
		if (!isPushTurnedOn(context))
			return false;
		Intent intent = new Intent(PushConsts.ACTION).setPackage(context.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
		intent.putExtra("taskid", taskId);
		intent.putExtra("messageid", taskId);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
		return true;
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("service", false) && prefs(context).getBoolean("push", false);
	}
}

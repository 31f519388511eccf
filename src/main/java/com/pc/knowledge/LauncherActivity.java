/*
 * Shows a splash image, waits two seconds on a background thread, then decides where to send the
 * user. The worker thread posts an empty message to the handler. The handler reads the stored
 * setting. With a setting, it starts push and sends incomplete profiles to EditUserActivity, or
 * else starts the upload service and MainActivity. Without one, the "config" preferences choose
 * between login and welcome.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.Handler_Ui;
import com.igexin.sdk.PushManager;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.service.UploadService;

import java.util.HashMap;

@InjectLayer(R.layout.activity_launcher)
public class LauncherActivity extends Activity {

	UserSetting setting;

	private class Views {
		public ImageView loadingImage;
	}

	@InjectAll
	Views views;

	@InjectInit
	void init() {
		// 取消后台带进来的背景
		Handler_Ui.resetFLBack(views.loadingImage);
		// 新线程后台工作
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 简单的延迟操作
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The delay ends with a message rather than a direct call, so the activity starts
				// and finish() run on the UI thread, not the worker thread.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setting = App.app.getSetting();
			if (setting != null) {
				PushManager.getInstance().initialize(App.app);
				PushManager.getInstance().turnOnPush(App.app);
				// The profile counts as incomplete if the nickname is empty, the sex is "-1", or
				// the job id is not above zero. For example, a job id of "0" opens the editor with
				// "supplement" set to true.
				if (setting.getNickName() == null || setting.getNickName().trim().length() == 0 || setting.getSex().equals("-1") || Integer.valueOf(setting.getJobId()) <= 0) {
					Intent intent = new Intent(LauncherActivity.this, EditUserActivity.class);
					intent.putExtra("supplement", true);
					startActivity(intent);
					finish();
				} else {
					startService(new Intent(LauncherActivity.this, UploadService.class));
					startActivity(new Intent(LauncherActivity.this, MainActivity.class));
					finish();
				}
			} else {
				HashMap<String, Object> data = Handler_SharedPreferences.getAllByBasesName("config");
				if (data != null && data.containsKey("first")) {
					startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
				} else {
					startActivity(new Intent(LauncherActivity.this, WelcomeActivity.class));
				}
				finish();
			}

		}
	};

	public void click(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			finish();
			break;

		default:
			break;
		}
	}

}

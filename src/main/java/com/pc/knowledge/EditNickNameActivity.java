/*
 * Edits the nickname stored in the user settings. rightClick trims and checks the text, then
 * setUserNickName sends it as the nickName user setting. ok, called on success, writes the same
 * trimmed value to the settings, saves them and closes the screen.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Handler_Ui;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_edit_name, parent = R.id.ll_contain)
public class EditNickNameActivity extends CommonActivity {

	private class Views {
		EditText nickName;
	}

	@InjectAll
	Views views;

	/**
	 * Trimmed value of the last submission. ok stores this rather than rereading the text field.
	 */
	private String nickName;

	@InjectInit
	void init() {

		hideRight();
		showRightText(R.string.save_bt);
		setTopTitle(R.string.edit_nick_name);

		views.nickName.setText(App.app.getSetting().getNickName());
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View v) {
		Handler_Ui.hideSoftKeyboard(views.nickName);

		// The submitting toast is shown before validation, so it also appears when the input is
		// rejected.
		showToast("数据提交中......");
		nickName = views.nickName.getText().toString().trim();
		// The allowed length after trimming is 1 to 6 chars; for example, "  abcdefg " trims to 7
		// characters and is rejected.
		if (nickName.length() == 0) {
			showAuthToast("昵称不能为空");
		} else if (nickName.length() > 6) {
			showAuthToast("昵称不能超过6位");
		} else {
			setUserNickName("nickName", nickName);
		}

	}

	@Override
	protected void ok(HashMap<String, Object> data,int key) {
		showAuthToast("修改成功");
		UserSetting set = App.app.getSetting();
		set.setNickName(nickName);
		App.app.setSetting(set);
		App.app.saveSetting();

		finish();
	}

	private void setUserNickName(String key, String value) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("key", key);
		params.put("value", value);
		InternetConfig config = Constant.getInternetConfig();
		// Uses the same key 35 and endpoint as the job edit, differing only in the key and value
		// sent.
		config.setKey(35);
		getData("https://api.example/konwledge/phone/front/user/userSetting", params, config);
	}

}

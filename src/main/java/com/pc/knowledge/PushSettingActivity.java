/*
 * Edits push-notification preferences. init copies the stored UserSetting into a push switch, five
 * check images and three sound/vibration indicators. Each check image keeps its current "1"/"0"
 * state in its view tag. click flips a tag, sends that single key and value to the server, and
 * redraws the image. When the server answers with key 35, ok copies every tag and the push state
 * into the settings and saves them. The sound/vibration mode is saved locally at once, with no
 * request.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_push_setting)
public class PushSettingActivity extends CommonActivity {

	@InjectInit
	void init() {
		hideRight();
		setTopTitle(R.string.setting_title);
		UserSetting settings = App.app.getSetting();
		// The stored settings are used only when isPush and invite_msg are both non-null.
		// Otherwise every tag defaults to "1" and the images keep their layout defaults.
		if (settings.getIsPush() != null && settings.getInvite_msg() != null) {
			if (settings.getIsPush().equals("1")) {
				views.push_status.setImageResource(R.drawable.switch_on);
			} else {
				// With push off, the five option rows are hidden and the switch shows its off
				// image.
				changeViewStatus(View.GONE);
			}
			views.invite_status.setImageResource(settings.getInvite_msg().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			// The tag, not the image, is what click flips and what ok saves back.
			views.invite_status.setTag(settings.getInvite_msg());

			views.answer_status.setImageResource(settings.getAnswer_msg().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			views.answer_status.setTag(settings.getAnswer_msg());
			views.close_status.setImageResource(settings.getClose_msg().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			views.close_status.setTag(settings.getClose_msg());

			views.best_status.setImageResource(settings.getBest_msg().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			views.best_status.setTag(settings.getBest_msg());
			views.reply_status.setImageResource(settings.getReply_msg().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			views.reply_status.setTag(settings.getReply_msg());

			// All three mode indicators are hidden first, then the one matching sound and
			// vibration is shown. When both are not "1", none is shown.
			changeView();

			if (settings.getSound().equals("1") && settings.getVibration().equals("1")) {
				views.sound_shock_status.setVisibility(View.VISIBLE);
			} else if (settings.getSound().equals("1") && !settings.getVibration().equals("1")) {
				views.sound_status.setVisibility(View.VISIBLE);
			} else if (!settings.getSound().equals("1") && settings.getVibration().equals("1")) {
				views.shock_status.setVisibility(View.VISIBLE);
			}
		} else {
			views.invite_status.setTag("1");
			views.answer_status.setTag("1");
			views.close_status.setTag("1");
			views.best_status.setTag("1");
			views.reply_status.setTag("1");
		}
	}

	/**
	 * status is View.GONE or View.VISIBLE. The visibility of invite_label also stands for the push
	 * on/off state, and both click and ok read it.
	 */
	private void changeViewStatus(int status) {
		views.push_status.setImageResource(status == View.GONE ? R.drawable.switch_off : R.drawable.switch_on);
		views.invite_label.setVisibility(status);
		views.answer_label.setVisibility(status);
		views.close_label.setVisibility(status);
		views.best_label.setVisibility(status);
		views.reply_label.setVisibility(status);
	}

	public void click(View v) {

		App.app.getSetting();
		switch (v.getId()) {
		case R.id.push_label:
			// A visible invite_label means push is currently on. For example, when it is visible
			// the code sends isPush=0, hides the rows and shows switch_off.
			getUserInfo("isPush", views.invite_label.getVisibility() == View.VISIBLE ? "0" : "1");
			changeViewStatus(views.invite_label.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

			break;
		case R.id.invite_label:
			// The tag is flipped first so the request and the image both use the new value. For
			// example, "1" becomes "0", the code sends invite_msg=0 and shows check_n.
			views.invite_status.setTag(views.invite_status.getTag().toString().equals("1") ? "0" : "1");
			getUserInfo("invite_msg", views.invite_status.getTag().toString());
			views.invite_status.setImageResource(views.invite_status.getTag().toString().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			break;
		case R.id.answer_label:
			views.answer_status.setTag(views.answer_status.getTag().toString().equals("1") ? "0" : "1");

			getUserInfo("answer_msg", views.answer_status.getTag().toString());

			views.answer_status.setImageResource(views.answer_status.getTag().toString().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			break;
		case R.id.close_label:
			views.close_status.setTag(views.close_status.getTag().toString().equals("1") ? "0" : "1");

			getUserInfo("close_msg", views.close_status.getTag().toString());

			views.close_status.setImageResource(views.close_status.getTag().toString().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			break;
		case R.id.best_label:
			views.best_status.setTag(views.best_status.getTag().toString().equals("1") ? "0" : "1");

			getUserInfo("best_msg", views.best_status.getTag().toString());

			views.best_status.setImageResource(views.best_status.getTag().toString().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			break;
		case R.id.reply_label:
			views.reply_status.setTag(views.reply_status.getTag().toString().equals("1") ? "0" : "1");

			getUserInfo("reply_msg", views.reply_status.getTag().toString());

			views.reply_status.setImageResource(views.reply_status.getTag().toString().equals("1") ? R.drawable.check_p : R.drawable.check_n);
			break;
		case R.id.sound:
			// Exactly one indicator ends up visible. The vibration and sound values are written
			// and saved locally with no server call.
			changeView();
			views.sound_status.setVisibility(View.VISIBLE);
			App.app.getSetting().setVibration("0");
			App.app.getSetting().setSound("1");
			App.app.saveSetting();
			break;
		case R.id.shock:
			changeView();
			views.shock_status.setVisibility(View.VISIBLE);
			App.app.getSetting().setVibration("1");
			App.app.getSetting().setSound("0");
			App.app.saveSetting();
			break;
		case R.id.sound_shock:
			changeView();
			views.sound_shock_status.setVisibility(View.VISIBLE);
			App.app.getSetting().setVibration("1");
			App.app.getSetting().setSound("1");
			App.app.saveSetting();
			break;

		default:
			break;
		}
	}

	private void changeView() {
		views.sound_status.setVisibility(View.GONE);
		views.shock_status.setVisibility(View.GONE);
		views.sound_shock_status.setVisibility(View.GONE);
	}

	/**
	 * Sends one changed preference together with the session id. Key 35 on the config labels the
	 * reply so ok can recognise it.
	 */
	private void getUserInfo(String key, String value) {

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("key", key);
		params.put("value", value);
		InternetConfig c = Constant.getInternetConfig();
		c.setKey(35);

		getData("https://mb.knowledge.example/konwledge/phone/front/user/userSetting", params, c);
	}

	@Override
	protected void ok(HashMap<String, Object> info, int key) {

		switch (key) {
		case 35:
			// Every tag is stored, not just the one that changed, together with the push state
			// taken from invite_label. The saved settings therefore match what is on screen once
			// the server has accepted a change.
			App.app.getSetting().setAnswer_msg(views.answer_status.getTag().toString());
			App.app.getSetting().setInvite_msg(views.invite_status.getTag().toString());
			App.app.getSetting().setClose_msg(views.close_status.getTag().toString());
			App.app.getSetting().setBest_msg(views.best_status.getTag().toString());
			App.app.getSetting().setReply_msg(views.reply_status.getTag().toString());
			App.app.getSetting().setIsPush(views.invite_label.getVisibility() == View.VISIBLE ? "1" : "0");
			App.app.saveSetting();
			break;

		default:
			break;
		}

	}

	@InjectAll
	Views views;

	/**
	 * Each label View sends its clicks to click(), and the ImageView next to it shows that
	 * option's state. click switches on the ids R.id.push_label and the others with matching
	 * names.
	 */
	private class Views {
		@InjectBinder(method = "click", listeners = { OnClick.class })
		View push_label;
		ImageView push_status;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		View invite_label;
		ImageView invite_status;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		View answer_label;
		ImageView answer_status;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		View close_label;
		ImageView close_status;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		View best_label;
		ImageView best_status;

		@InjectBinder(method = "click", listeners = { OnClick.class })
		View reply_label;
		ImageView reply_status;
		@InjectBinder(method = "click", listeners = { OnClick.class })
		View sound;
		ImageView sound_status;
		@InjectBinder(method = "click", listeners = { OnClick.class })
		View shock;
		ImageView shock_status;
		@InjectBinder(method = "click", listeners = { OnClick.class })
		View sound_shock;
		ImageView sound_shock_status;
	}
}

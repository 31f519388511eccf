/*
 * Shows the signed-in user's profile from the shared App setting and sends one field change at a
 * time to the server. Tapping a row either opens another screen (nickname, field, company, photo
 * picker) or, for sex, a pick list. Company and photo picks come back through onActivityResult and
 * go to save, like the sex pick. save stores the pending key, value and name in fields before the
 * request, and ok later reads those fields to copy the change into the setting, save it and
 * redraw. So a second save before the first reply would change what ok applies.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.PersonStatus;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.service.UploadService;
import com.pc.knowledge.util.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 个人资料：头像、昵称、性别、领域、公司；supplement 为登录后补全资料
 */
@InjectLayer(value = R.layout.activity_edit_user, parent = R.id.ll_contain)
public class EditUserActivity extends CommonActivity {
	private class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		View head_lay, nick_lay, sex_lay, job_lay, company_lay;
		ImageView head;
		TextView nick_name, sex, job_name, company_name;
	}

	@InjectAll
	Views views;
	/**
	 * True when opened with the supplement extra; it hides the top-left button and shows the
	 * right-hand Done text that rightClick handles.
	 */
	private boolean supplement;
	// 提交中的修改
	private String key, value, name;

	@InjectInit
	void init() {
		hideRight();
		setTopTitle("个人资料");
		supplement = getIntent().getBooleanExtra("supplement", false);
		if (supplement) {
			hideLeft();
			showRightText("完成");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume because the nickname and field screens are started without
		// expecting a result, so the setting is re-read here instead.
		show();
	}

	private void show() {
		UserSetting s = App.app.getSetting();
		// A null or empty nickname shows the not-set text.
		views.nick_name.setText(s.getNickName() == null || s.getNickName().length() == 0 ? "未设置" : s.getNickName());
		// Sex is kept as a string: "1" shows male, "0" female, and anything else (such as "-1",
		// which rightClick rejects) shows not set.
		views.sex.setText(s.getSex().equals("1") ? "男" : s.getSex().equals("0") ? "女" : "未设置");
		views.job_name.setText(s.getJobName() == null ? "未设置" : s.getJobName());
		views.company_name.setText(s.getCompanyName() == null || s.getCompanyName().length() == 0 ? "暂未关联公司" : s.getCompanyName());
		// Only the bigPhoto entry is shown; when it is absent the ImageView is left as it was.
		if (s.getImages() != null && s.getImages().containsKey("bigPhoto")) {
			imageLoader.displayImage(Constant.ImageUrl.question_image(4, s.getImages().get("bigPhoto").toString(), 2), views.head, App.app.options);
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.head_lay:
			Intent image = new Intent(this, ImageBrowserActivity.class);
			// Asks the picker for at most one image in large-image mode (select_type 0); request
			// code 3 is matched in onActivityResult.
			image.putExtra("type", 1);
			image.putExtra("select_type", 0);
			startActivityForResult(image, 3);
			break;
		case R.id.nick_lay:
			startActivity(new Intent(this, EditNickNameActivity.class));
			break;
		case R.id.sex_lay:
			showList(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hideDialog();
					// The list order makes the position the stored code: tapping male at position
					// 1 calls save("sex", "1"), which show then renders as male, matching the
					// check above.
					save("sex", position + "", null, null);
				}
			}, new String[] { "女", "男" }, "type");
			break;
		case R.id.job_lay:
			startActivity(new Intent(this, EditJobActivity.class));
			break;
		case R.id.company_lay:
			Intent company = new Intent(this, CompanyActivity.class);
			company.putExtra("type", 2);
			// Request code 0 brings back the company id and name that onActivityResult reads.
			startActivityForResult(company, 0);
			break;
		}
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View v) {
		UserSetting s = App.app.getSetting();
		// Completing the profile needs a non-blank nickname, a sex other than "-1" and a job id
		// that parses as an integer above zero.
		if (s.getNickName() == null || s.getNickName().trim().length() == 0 || s.getSex().equals("-1") || Integer.valueOf(s.getJobId()) <= 0) {
			showAuthToast("请完善昵称、性别和领域");
			return;
		}
		// The upload service starts before the main screen opens; finish removes this screen from
		// the back stack.
		startService(new Intent(this, UploadService.class));
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 0) {
			save("companyId", data.getStringExtra("id"), data.getStringExtra("name"), null);
		} else if (requestCode == 3 && data.getStringArrayListExtra("images") != null) {
			HashMap<String, File> files = getFiles(data.getStringArrayListExtra("images"));
			// The first key of the file map is sent as the value, with the map as the upload; an
			// empty map saves nothing.
			if (files.size() > 0) {
				save("photo", files.keySet().iterator().next(), null, files);
			}
		}
	}

	/**
	 * Records the pending change first, because ok has no other way to know what was submitted;
	 * name is used only for the company and files only for the photo.
	 */
	private void save(String key, String value, String name, HashMap<String, File> files) {
		this.key = key;
		this.value = value;
		this.name = name;
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("key", key);
		params.put("value", value);
		InternetConfig config = Constant.getInternetConfig();
		// Tags this request with key 35; ok here does not look at its k argument.
		config.setKey(35);
		getData("https://api.example/konwledge/phone/front/user/userSetting", params, files, config);
	}

	@Override
	protected void ok(HashMap<String, Object> data, int k) {
		UserSetting s = App.app.getSetting();
		// Branches on the remembered key: sex and companyId update their fields, and any other key
		// (from the callers here, photo) stores value as bigPhoto and posts a PersonStatus event.
		if (key.equals("sex")) {
			s.setSex(value);
		} else if (key.equals("companyId")) {
			s.setCompanyId(value);
			s.setCompanyName(name);
		} else {
			// Reuses the setting's image map, or creates one when it has none.
			HashMap<String, Object> images = s.getImages() == null ? new HashMap<String, Object>() : s.getImages();
			images.put("bigPhoto", value);
			s.setImages(images);
			EventBus.getDefault().post(new PersonStatus());
		}
		App.app.saveSetting();
		showAuthToast("修改成功");
		show();
	}
}

/*
 * Form screen that collects a company name, a logo picked through ImageBrowserActivity, intro text
 * and intro images, then hands them in a ReleaseCompanyEntity to ReleaseCompanyConfirmActivity. An
 * entity passed in the intent fills the form for editing, and its images go into both the
 * inherited imagesList and the app-wide small-files list. Picking a logo saves the app-wide drr
 * map into this activity's own drr and empties the shared one, and onActivityResult puts it back
 * whatever the result. When the preview returns RESULT_OK this screen reports RESULT_OK and
 * closes, and onDestroy empties the shared drr and small-files state.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.image.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加公司：名称、logo、简介和图片，下一步预览后加入上传队列
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_release_company)
public class ReleaseCompanyActivity extends CommonActivity {
	private class Views {
		public EditText company_name;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public ImageView logo;
		public EditText company_content;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public ImageView take_image;
	}

	@InjectAll
	Views v;

	/** 编辑上传队列中的公司时传入 */
	private ReleaseCompanyEntity entity;
	/**
	 * Local path of the chosen logo; it stays null until one is picked or read from an edited
	 * entity, and a null is written into the entity as is.
	 */
	private String logo;
	/** 选 logo 前简介图片的选择，选完后恢复 */
	private HashMap<String, ArrayList<String>> drr = new HashMap<String, ArrayList<String>>();

	@InjectInit
	void init() {
		setTopTitle("添加公司");
		hideRight();
		showRightText("下一步");
		// The watcher is attached before the edited entity's content is set below, so that setText
		// also passes through beforeChanged and textChange.
		v.company_content.addTextChangedListener(textWatcher);
		if (getIntent().hasExtra("entity")) {
			entity = (ReleaseCompanyEntity) getIntent().getSerializableExtra("entity");
			v.company_name.setText(entity.getTitle());
			logo = entity.getLogo();
			if (logo != null) {
				imageLoader.displayImage("file://" + logo, v.logo, App.app.options);
			}
			imagesList.addAll(entity.getImages());
			// The edited entity's images are mirrored into the shared small-files list, which
			// onDestroy clears again.
			App.app.getSmallFiles().addAll(imagesList);
			v.company_content.setText(entity.getContent());
		}
	}

	public void onClick(View view) {
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		switch (view.getId()) {
		case R.id.logo:
			// Keep the shared drr selections aside and empty the shared map so the logo picker
			// starts without them; request code 1 in onActivityResult restores them.
			drr.clear();
			drr.putAll(App.app.getDrr());
			App.app.getDrr().clear();
			intent.putExtra("type", 1);
			intent.putExtra("select_type", 0);
			startActivityForResult(intent, 1);
			break;
		case R.id.take_image:
			// Intro images use request code 2, whose result goes to the inherited activityResult
			// together with the content field.
			intent.putExtra("type", 3);
			intent.putExtra("select_type", 2);
			intent.putExtra("crop", false);
			startActivityForResult(intent, 2);
			break;
		}
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View view) {
		// Only the name is required: a blank or whitespace-only name shows a toast and stops here,
		// while content, logo and images may be empty.
		String title = v.company_name.getText().toString().trim();
		if (title.length() == 0) {
			showAuthToast("公司名称不能为空");
			return;
		}
		Handler_Ui.hideSoftKeyboard(v.company_content);
		if (entity == null) {
			entity = new ReleaseCompanyEntity();
		}
		// Reusing the edited entity keeps its other fields such as status, msg and creatTime,
		// while these four are overwritten.
		entity.setTitle(title);
		entity.setLogo(logo);
		entity.setContent(v.company_content.getText().toString());
		// A copy is stored so later changes to imagesList do not alter the entity handed to the
		// preview.
		entity.setImages(new ArrayList<String>(imagesList));
		Intent intent = new Intent(this, ReleaseCompanyConfirmActivity.class);
		intent.putExtra("info", entity);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// logo
			App.app.getDrr().clear();
			App.app.getDrr().putAll(drr);
			// A logo counts only with RESULT_OK and a non-empty images list; only the first path
			// is used, so a list of two paths keeps the first.
			if (resultCode == Activity.RESULT_OK && data.getStringArrayListExtra("images").size() > 0) {
				logo = data.getStringArrayListExtra("images").get(0);
				imageLoader.displayImage("file://" + logo, v.logo, App.app.options);
			}
			break;
		case 2:// 简介图片
			activityResult(requestCode, resultCode, data, v.company_content);
			break;
		case 3:// 预览页已加入上传队列
			if (resultCode == Activity.RESULT_OK) {
				// The preview's success is passed on to whoever opened this form, and the form
				// closes.
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textChange(s, v.company_content);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeChanged(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
	}

	@Override
	protected void err(ResponseEntity entity) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing here ends the shared picking state so the next screen does not see this form's
		// selections.
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
	}
}

/*
 * Composes a circle post and submits it to the endpoint chosen by a numeric type. The type comes
 * from the intent or from the circle picker. Circle themes are fetched at startup under response
 * key 49 and feed the picker. One item listener serves all pickers and fills the difficulty,
 * result, job and circle fields. On submit the form is checked and add() posts the title, escaped
 * content, session id and any images. A successful reply to any key other than 49 closes the
 * screen.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_release_quan)
public class ReleaseQuanActivity extends CommonActivity implements
		View.OnClickListener {
	private class Views {
		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public ImageView take_image;

		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public LinearLayout company_label;

		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public ImageView release_bt;

		public TextView company_name;

		public EditText quan_title;

		public LinearLayout condition;

		public EditText quan_content;
		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public LinearLayout quan_label;
		public TextView quan_name;

		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public LinearLayout job_label;
		public TextView result;
		public TextView job;
		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public LinearLayout result_label;
		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public LinearLayout difficulty_label;
		public EditText job_name;
		public TextView difficulty;
	}

	@InjectInit
	void init() {
		setTopTitle(R.string.add_bbs);

		hideRight();

		v.quan_content.addTextChangedListener(textWatcher);

		// A type of -1 means none was given, so the circle picker is shown; a type of 3 also
		// reveals the interview fields.
		type = getIntent().getIntExtra("type", -1);

		if (type == -1) {// 需要选择一个圈子
			v.quan_label.setVisibility(View.VISIBLE);
		}

		// The id and themeId extras preset the company and the theme; without them both stay empty
		// strings.
		if (getIntent().hasExtra("id")) {
			companyId = getIntent().getStringExtra("id");
		}

		if (getIntent().hasExtra("themeId")) {
			id = getIntent().getStringExtra("themeId");
		}

		if (type == 3) {
			v.condition.setVisibility(View.VISIBLE);
		}

		// Choosing position 0 in each list sets defaults, so difficulty, result and jobId are
		// filled before any submit.
		showDifficulty(0);
		showResult(0);
		showJob(0);

		getQuanHome();
	}

	ArrayList<HashMap<String, Object>> themes = new ArrayList<HashMap<String, Object>>();

	/**
	 * The key 49 routes the reply to ok, which adds the returned entries to themes for the circle
	 * picker.
	 */
	private void getQuanHome() {
		showToast("正在获取圈子列表......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());

		InternetConfig internetConfig = Constant.getInternetConfig();
		internetConfig.setKey(49);
		getData("https://knowledge.example/konwledge/phone/front/quan/quanType", params, internetConfig);
	}

	/**
	 * Key 49 is the circle list. Every other key comes from a post sent by add (16, 19, 21, 23 or
	 * 27), so a success there closes the screen.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void ok(HashMap<String, Object> hashMap, int key) {
		switch (key) {
		case 49:
			if (hashMap.containsKey("data")) {
				themes.addAll((ArrayList<HashMap<String, Object>>) hashMap
						.get("data"));
			}
			break;
		default:// 发帖
			hideToast();
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	protected void err(ResponseEntity entity) {
	}

	@InjectAll
	Views v;

	private int type = -1;

	@Override
	public void onClick(View view) {
		final Intent intent = new Intent();

		switch (view.getId()) {
		case R.id.take_image:
			intent.setClass(this, ImageBrowserActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("select_type", 2);
			intent.putExtra("crop", false);
			startActivityForResult(intent, 2);
			break;
		case R.id.company_label:
			intent.setClass(this, CompanyActivity.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, 0);
			break;
		case R.id.release_bt:
			// The checks run in order and stop at the first failure: a circle must be set, type 3
			// needs a company, the title needs a non-space character, and so does the content
			// after [=key=] markers are removed. This means a post made only of markers is
			// refused.
			if (type == -1) {
				showAuthToast("必须选择一个圈子");
				return;
			}

			Handler_Ui.hideSoftKeyboard(v.quan_content);
			String eg = "\\[=\\w+=\\]";
			if (type == 3 && companyId.length() == 0) {
				showAuthToast("必须选择一个公司");
				return;
			}

			if (v.quan_title.getText().toString().trim().length() < 1) {
				showAuthToast("帖子标题不能少于为空");
				return;
			}
			if (v.quan_content.getText().toString().replaceAll(eg, "")
					.trim().length() < 1) {
				showAuthToast("帖子内容不能少于为空");
				return;
			}

			add();
			break;
		case R.id.quan_label:
			// The circle list is built from themes, so it holds fetched themes only once the key
			// 49 reply has arrived.
			showList(onSelectedListener, Constant.Number.getQuanType(themes),
					"quan", "");
			break;
		case R.id.job_label:
			showInviteJob(onSelectedListener);
			break;
		case R.id.difficulty_label:
			showList(onSelectedListener, Constant.Number.getDifficultyInfo(),
					"difficulty", "");
			break;
		case R.id.result_label:
			showList(onSelectedListener, Constant.Number.getResult(),
					"result", "");
			break;
		default:
			break;
		}
	}

	String content = "";
	ArrayList<HashMap<String, Object>> company = new ArrayList<HashMap<String, Object>>();
	private String companyId = "";
	private String companyName = "";
	private String id = "";

	/**
	 * The list's tag decides which field the chosen position updates, and the dialog is then
	 * closed.
	 */
	AdapterView.OnItemClickListener onSelectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			if (parent.getTag().equals("difficulty")) {
				showDifficulty(position);
			} else if (parent.getTag().equals("result")) {
				showResult(position);
			} else if (parent.getTag().equals("job")) {
				showJob(position);
			}else if(parent.getTag().equals("quan")) {
				showQuan(position);
			}
			hideDialog();
		};
	};

	String difficulty;


	/**
	 * Stores the position itself as the difficulty value; for example, position 2 sends "2".
	 */
	public void showDifficulty(int position) {
		HashMap<String, Object> entity = Constant.Number.getDifficultyInfo()
				.get(position);
		difficulty = position + "";
		v.difficulty.setText("难度" + entity.get("type").toString());
	}

	private boolean isResult = false;

	/**
	 * Unlike difficulty, this stores the entry's id field rather than the position.
	 */
	public void showResult(int position) {
		HashMap<String, Object> entity = Constant.Number.getResult().get(
				position);
		result = entity.get("id") + "";
		v.result.setText("面试" + entity.get("type").toString());
	}

	String result;
	String jobName;
	String jobId;

	/**
	 * Positions 0 and 1 are fixed circles that give types 1 and 2. Any higher position picks a
	 * fetched theme at position - 2 and sets type 4, so add sends a theme post with that theme's
	 * id. For example, position 3 uses themes index 1.
	 */
	public void showQuan(int position) {
		HashMap<String, Object> entity = Constant.Number.getQuanType(themes).get(
				position);

		switch (position) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		default:
			id = themes.get(position-2).get("id").toString();
			type = 4;
			break;
		}

		v.quan_name.setText(entity.get("type").toString());
	}

	/**
	 * jobId is set either way. Position 0 shows the free-text job name box; other entries hide it
	 * and show the name with a suffix.
	 */
	public void showJob(int position) {
		HashMap<String, Object> entity = App.app.getSetting().getJob()
				.get(position);
		jobId = entity.get("id").toString();
		if (position == 0) {
			v.job_name.setVisibility(View.VISIBLE);
			v.job.setText(entity.get("jobName").toString());
		} else {
			v.job_name.setVisibility(View.GONE);
			v.job.setText(entity.get("jobName").toString() + "软件工程师");
		}
	}

	/**
	 * Forwards edits to the content field to the shared textChange and beforeChanged handlers.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textChange(s, v.quan_content);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeChanged(s);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * A successful request 8 closes this screen, and a successful request 0 carries the chosen
	 * company's name and id. All other results, including the image picker started with request 2,
	 * go to activityResult together with the content field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 8) {
				finish();
				return;
			}

			if (requestCode == 0) {// 获取公司
				companyName = data.getStringExtra("name");
				companyId = data.getStringExtra("id");
				v.company_name.setText(companyName);
				return;
			}
		}
		activityResult(requestCode, resultCode, data, v.quan_content);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These collections are held on the App.app singleton rather than this screen, so they are
		// emptied when it is destroyed.
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
	}

	/**
	 * Each type sets its own response key and endpoint, and every reply is handled by ok's default
	 * branch. When imagesList is not empty, the files from getFiles are sent along with the
	 * fields. Any other type sends nothing.
	 */
	public void add() {
		showToast("提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("title", v.quan_title.getText().toString());

		params.put(
				"content",
				StringEscapeUtils
						.escapeJava(v.quan_content.getText().toString()));

		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		switch (type) {
		case 0:// 公司评论
			config.setKey(16);
			// companyId is sent only when one was chosen or passed in.
			if (companyId.length() != 0)
				params.put("companyId", companyId);
			if (imagesList.size() != 0) {
				getData("https://knowledge.example/konwledge/phone/front/quan/addCompanyQuan", params, getFiles(imagesList),
						config);
			} else {
				getData("https://knowledge.example/konwledge/phone/front/quan/addCompanyQuan", params, config);
			}
			break;
		case 1:// 求职
			config.setKey(19);

			if (imagesList.size() != 0) {
				getData("https://knowledge.example/konwledge/phone/front/quan/addJobQuan", params, getFiles(imagesList),
						config);
			} else {
				getData("https://knowledge.example/konwledge/phone/front/quan/addJobQuan", params, config);
			}
			break;
		case 2:
			config.setKey(21);

			if (imagesList.size() != 0) {
				getData("https://knowledge.example/konwledge/phone/front/quan/addAcmenQuan", params, getFiles(imagesList),
						config);
			} else {
				getData("https://knowledge.example/konwledge/phone/front/quan/addAcmenQuan", params, config);
			}
			break;
		case 3:
			config.setKey(23);

			// jobName is sent only when typed. result, difficulty and jobId hold the values set by
			// the pickers or by init's defaults.
			jobName = v.job_name.getText().toString().trim();
			if (jobName.length() > 0) {
				params.put("jobName", jobName);
			}

			params.put("result", result);
			params.put("difficulty", difficulty);
			params.put("jobId", jobId);
			params.put("companyId", companyId);

			if (imagesList.size() != 0) {
				getData("https://knowledge.example/konwledge/phone/front/quan/addInviteQuan", params, getFiles(imagesList),
						config);
			} else {
				getData("https://knowledge.example/konwledge/phone/front/quan/addInviteQuan", params, config);
			}
			break;
		case 4:// 添加一个主题帖
			// id comes from the themeId extra or from showQuan.
			params.put("id", id);
			params.put("typeId", "1");//固定为1
			config.setKey(27);
			if (imagesList.size() != 0) {
				getData("https://knowledge.example/konwledge/phone/front/quan/addThemeQuan", params, getFiles(imagesList),
						config);
			} else {
				getData("https://knowledge.example/konwledge/phone/front/quan/addThemeQuan", params, config);
			}
			break;
		default:
			break;
		}
	}
	

}

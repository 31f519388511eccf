/*
 * Builds a question set ("paper") for release: header fields for company, job, job level,
 * description and price, plus an ordered list of questions whose title and answer are each typed
 * text or an image path. init fills the state from a passed ReleasePaperEntity or from App
 * settings, then calls autoView to draw it. After that, onClick and onActivityResult grow or trim
 * the items map while the layouts paper_items and paper_one_photo mirror it. Pickers answer
 * through request codes 0 (company), 2 (bulk image import), 3 and 6 (title image), 4 and 5 (answer
 * image) and 7 (confirmation). rightClick checks the input, packs the non-empty items into the
 * entity and sends it to PaperConfirmActivity.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.image.ImageGridActivity2;
import com.pc.knowledge.util.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The layout is injected into the parent container ll_contain. The activity itself listens for
 * clicks on rows and dialog views built at runtime, which the injected Views fields cannot reach.
 */
@InjectLayer(value = R.layout.activity_release_paper, parent = R.id.ll_contain)
public class ReleasePaperActivity extends CommonActivity implements
		View.OnClickListener {
	/**
	 * init reads these fields at once, so injection must have filled them before it runs; see
	 * Views for which ones send clicks to onClick.
	 */
	@InjectAll
	Views v;
	// 存放大图
	private ArrayList<String> imagesBig = new ArrayList<String>();
	// 存放小图
	private ArrayList<String> imagesSmall = new ArrayList<String>();

	/**
	 * Created in init and reused for every question row inflated later.
	 */
	private LayoutInflater inflater;

	/**
	 * Question drafts keyed 0, 1, 2 and so on, in insertion order. Keys per map are
	 * "title"/"isTitlePhoto" and "answer"/"isAnswerPhoto", where "1" means the value is an image
	 * path and "0" means typed text; "only" instead holds one whole-paper image. The highest key
	 * normally holds the empty draft that the input fields write into. Deleted questions are
	 * cleared rather than removed, so keys keep matching row view ids.
	 */
	private LinkedHashMap<Integer, HashMap<String, String>> items = new LinkedHashMap<Integer, HashMap<String, String>>();
	/**
	 * Ids sent with the paper, filled from settings, from the incoming entity or from the pickers
	 * in onClick and onActivityResult.
	 */
	private String jobId = "";
	private String company = "";
	private String companyId = "";
	private String jobLevelId = "";
	/**
	 * Set only when the caller passes an "entity" extra; rightClick then updates this same object.
	 */
	private ReleasePaperEntity entity;

	@InjectInit
	void init() {
		if (getIntent().hasExtra("entity")) {
			entity = (ReleasePaperEntity) getIntent().getSerializableExtra(
					"entity");
		}
		setTopTitle(R.string.release_paper_title);
		hideRight();
		showRightText(R.string.release_paper_submit);

		String job = null;
		String jobLevel = null;
		// Puts in one empty draft so that add_paper_item_bt and the image results always find a
		// map at key items.size()-1.
		items.put(0, new HashMap<String, String>());
		inflater = LayoutInflater.from(this);
		if (entity == null) {
			job = App.app.getSetting().getJobName();
			jobId = App.app.getSetting().getJobId();
			// With no entity, the defaults are the configured job and the job level at index 1, so
			// that level list must hold at least two entries.
			jobLevel = App.app.getSetting().getJobLevel().get(1).get("levelName").toString();
			jobLevelId = App.app.getSetting().getJobLevel().get(1).get("id").toString();
		} else {
			job = entity.getJob();
			v.job.setText(job);
			jobId = entity.getJobId();
			jobLevel = entity.getJobLevel();
			v.job_level.setText(jobLevel);
			jobLevelId = entity.getJobLevelId();
			if (entity.getCompany() != null) {
				v.company_name.setText(entity.getCompany());
			}
			if (entity.getCompanyId() != null) {
				companyId = entity.getCompanyId();
			}
			if (entity.getQuestion() != null) {
				// Questions from the entity replace the first draft. For example, three saved
				// questions become keys 0, 1 and 2, and a fresh empty draft goes in at key 3.
				items.clear();
				for (int i = 0; i < entity.getQuestion().size(); i++) {
					items.put(i, entity.getQuestion().get(i));
				}
				items.put(items.size(), new HashMap<String, String>());
			}
			v.paper_describe.setText(entity.getDescribe());
			v.et_price.setText(entity.getPrice());
		}
		// Runs in both branches, so for an entity it sets again the values already set above.
		v.job_level.setText(jobLevel);
		v.job.setText(job);
		autoView();

	}

	/**
	 * Draws a view for each entry in items. "only" entries go into paper_one_photo and switch the
	 * screen to single-photo mode. Entries with a title become numbered rows in paper_items. Empty
	 * drafts get no view but still advance count.
	 */
	private void autoView() {
		if (items.size() <= 0) {
			return;
		}
		int count = 0;
		for (HashMap<String, String> item : items.values()) {
			count++;
			// Decodes twice: the first pass, with inJustDecodeBounds, only reads the image size.
			// The second decodes with the sample size BitmapCache picks for a box two thirds of
			// the screen, e.g. 720 by 1280 on a 1080 by 1920 display.
			if (item.containsKey("only")) {
				ImageView bigImagView = new ImageView(this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(item.get("only"),
						options);
				int editWidth = Handler_System
						.getDisplayMetrics().get("width") * 2 / 3;
				int editHeight = Handler_System
						.getDisplayMetrics().get("height") * 2
						/ 3;
				options.inSampleSize = BitmapCache.calculateInSampleSize(
						options, editWidth, editHeight);
				options.inJustDecodeBounds = false;
				Bitmap newB = BitmapFactory.decodeFile(item.get("only"),
						options);
				bigImagView.setImageBitmap(newB);
				bigImagView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				Handler_Ui.imageLLViewReset(bigImagView, newB.getWidth(),
						newB.getHeight(), true);
				v.paper_one_photo.addView(bigImagView);
				v.one_photo.setVisibility(View.VISIBLE);
				v.paper_one_photo.setVisibility(View.VISIBLE);
				// The include button takes the delete look; clicking it in this state leaves
				// single-photo mode (see edit_include in onClick).
				v.edit_include
						.setBackgroundResource(R.drawable.paper_item_delet);
				reset();
				v.paper_item_input_label.setVisibility(View.GONE);
			} else if (item.containsKey("title") && item.containsKey("isTitlePhoto")) {
				View paper_item = inflater.inflate(
						R.layout.item_release_paper, null);
				View answer_label = paper_item
						.findViewById(R.id.answer_label);
				ImageView item_paper_title_iv = (ImageView) paper_item
						.findViewById(R.id.item_paper_title_iv);
				ImageView item_paper_answer_iv = (ImageView) paper_item
						.findViewById(R.id.item_paper_answer_iv);
				ImageView delete = (ImageView) paper_item
						.findViewById(R.id.delete);
				// Row id and delete tag are both the current child count; the delete case in
				// onClick uses that number as the items key and to find the row.
				delete.setTag(v.paper_items.getChildCount());
				delete.setOnClickListener(this);
				paper_item.setId(v.paper_items.getChildCount());
				TextView item_paper_title_tv = (TextView) paper_item
						.findViewById(R.id.item_paper_title_tv);
				TextView item_paper_answer_tv = (TextView) paper_item
						.findViewById(R.id.item_paper_answer_tv);
				TextView question_index = (TextView) paper_item
						.findViewById(R.id.question_index);
				// count is 1-based over all entries, so the second entry shows 第2题.
				question_index.setText("第"+count+"题");
				// "1" means title holds an image file path and "0" means typed text; any other
				// value leaves both views hidden.
				if (item.get("isTitlePhoto").equals("1")) {
					item_paper_title_iv.setImageBitmap(BitmapFactory
							.decodeFile(item.get("title")));
					item_paper_title_iv.setVisibility(View.VISIBLE);
				} 
				if (item.get("isTitlePhoto").equals("0")) {
					item_paper_title_tv.setText(item.get("title"));
					item_paper_title_tv.setVisibility(View.VISIBLE);
				} 
				if (item.containsKey("answer") && item.containsKey("isAnswerPhoto")) {
					if (item.get("isAnswerPhoto").equals("1")) {
						item_paper_answer_iv.setImageBitmap(BitmapFactory
								.decodeFile(item.get("answer")));
						item_paper_answer_iv.setVisibility(View.VISIBLE);
						answer_label.setVisibility(View.VISIBLE);
					}
					if (item.get("isAnswerPhoto").equals("0")) {
						item_paper_answer_tv.setText(item.get("answer"));
						item_paper_answer_tv.setVisibility(View.VISIBLE);
						answer_label.setVisibility(View.VISIBLE);
					}
				} 
				v.paper_items.addView(paper_item);
				v.paper_items.setVisibility(View.VISIBLE);
				reset();
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Default target for the picker cases; company_label and question_small_photo_lay switch
		// to another class before launching.
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		switch (view.getId()) {
		case R.id.edit_include: {
			// A second click while in single-photo mode leaves it: the image views go, the input
			// label returns and every "only" entry is emptied in place, so rightClick later skips
			// it.
			if (v.one_photo.getVisibility() == View.VISIBLE) {
				v.paper_one_photo.setVisibility(View.GONE);
				v.paper_one_photo.removeAllViews();
				v.one_photo.setVisibility(View.GONE);
				// 恢复
				v.paper_item_input_label.setVisibility(View.VISIBLE);
				v.edit_include
						.setBackgroundResource(R.drawable.paper_include);
				for (HashMap<String, String> item : items.values()) {
					if (item.containsKey("only")) {
						item.clear();
					}
				}
				return;
			}
			// This local v hides the Views field for the rest of the block. It is the dialog
			// offering big, small or auto import, each answered by request code 2.
			View v = inflater.inflate(R.layout.top_dialog_import_paper, null);
			v.findViewById(R.id.big_photo_lay).setOnClickListener(this);
			v.findViewById(R.id.small_photo_lay).setOnClickListener(this);
			v.findViewById(R.id.auto_photo_lay).setOnClickListener(this);

			showDialog(v);
			break;
		}
		// 大图
		case R.id.big_photo_lay:
			// type and select_type are read by ImageBrowserActivity; select_type comes back in the
			// result, where 3 (auto) takes its own path.
			intent.putExtra("type", 5);
			intent.putExtra("select_type", 0);
			startActivityForResult(intent, 2);
			break;
		// 小图
		case R.id.small_photo_lay:
			intent.putExtra("type", 10);
			intent.putExtra("select_type", 1);
			startActivityForResult(intent, 2);
			break;
		// 小图自动生成题
		case R.id.auto_photo_lay:
			intent.putExtra("type", 10);
			intent.putExtra("select_type", 3);
			startActivityForResult(intent, 2);
			break;
		case R.id.company_label:
			intent.setClass(this, CompanyActivity.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, 0);
			break;
		case R.id.job_label:
			showJob(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// position indexes the settings job list, the same list the dialog shows.
					HashMap<String, Object> entity = App.app.getSetting()
							.getJob().get(position);
					jobId = entity.get("id").toString();
					v.job.setText(entity.get("jobName").toString());
					hideDialog();
				}
			});
			break;
		case R.id.job_level_label:
			showJobLevel(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					HashMap<String, Object> entity = App.app.getSetting()
							.getJobLevel().get(position);
					jobLevelId = entity.get("id").toString();
					v.job_level.setText(entity.get("levelName").toString());
					hideDialog();
				}
			});
			break;
		// 问题题目
		case R.id.paper_title_photo:
			// Once small images have been imported, the user chooses between the big-photo browser
			// (request 3) and a grid over imagesSmall (request 6); otherwise the browser opens
			// directly.
			if (imagesSmall.size() != 0) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.top_dialog_paper_question,
						null);
				View views = v.findViewById(R.id.question_big_photo_lay);
				views.setOnClickListener(this);
				views.setTag("title");
				views = v.findViewById(R.id.question_small_photo_lay);
				views.setTag("title");
				views.setOnClickListener(this);
				showDialog(v);
			} else {
				intent.putExtra("select_type", 2);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 3);
			}
			break;
		// 问题答案
		case R.id.paper_content_photo:
			// Same choice for the answer, answered by request 4 or 5.
			if (imagesSmall.size() != 0) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.top_dialog_paper_question,
						null);
				View views = v.findViewById(R.id.question_big_photo_lay);
				views.setOnClickListener(this);
				views.setTag("answer");
				views = v.findViewById(R.id.question_small_photo_lay);
				views.setTag("answer");
				views.setOnClickListener(this);
				showDialog(v);
			} else {
				intent.putExtra("select_type", 2);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 4);
			}
			break;
		// 拍大图
		case R.id.question_big_photo_lay:
			intent.putExtra("type", 1);
			intent.putExtra("select_type", 2);
			// The tag set by the dialog picks title (3) or answer (4).
			startActivityForResult(intent,
					view.getTag().equals("title") ? 3 : 4);
			break;
		// 相册
		case R.id.question_small_photo_lay:
			intent = new Intent(this, ImageGridActivity2.class);
			intent.putExtra("imagelist", imagesSmall);
			// Here "answer" maps to 5 and anything else to 6, matching onActivityResult, where 6
			// and 3 both fill the title.
			startActivityForResult(intent,
					view.getTag().equals("answer") ? 5 : 6);
			break;
		case R.id.add_paper_item_bt:
			// Typed text is written into the current draft over any image already stored there, so
			// for the same field text replaces a picked image.
			HashMap<String, String> item = items.get(items.size() - 1);
			String title = v.paper_question_title_input.getText().toString();
			String answer = v.paper_question_answer_input.getText().toString();
			if (title.length() != 0) {
				item.put("title", title);
				item.put("isTitlePhoto", "0");
			} 
			if (answer.length() != 0) {
				item.put("answer", answer);
				item.put("isAnswerPhoto", "0");
			} 
			// A draft with no title is refused and stays in place with what it holds; an answer
			// alone, for example, keeps the draft open for another try.
			if (item.size() == 0 || !item.containsKey("title")) {
				showAuthToast("题目为必填项");
				return;
			}
			View paper_item = inflater.inflate(
					R.layout.item_release_paper, null);
			View answer_label = paper_item
					.findViewById(R.id.answer_label);
			ImageView item_paper_title_iv = (ImageView) paper_item
					.findViewById(R.id.item_paper_title_iv);
			ImageView item_paper_answer_iv = (ImageView) paper_item
					.findViewById(R.id.item_paper_answer_iv);
			ImageView delete = (ImageView) paper_item
					.findViewById(R.id.delete);
			ImageView answer_delete = (ImageView) paper_item
					.findViewById(R.id.answer_delete);
			// Row id and both delete tags use the draft's key, items.size()-1, which ties the row
			// to its map.
			delete.setTag(items.size() - 1);
			delete.setOnClickListener(this);
			answer_delete.setTag(items.size() - 1);
			answer_delete.setOnClickListener(this);
			paper_item.setId(items.size() - 1);
			TextView item_paper_title_tv = (TextView) paper_item
					.findViewById(R.id.item_paper_title_tv);
			TextView item_paper_answer_tv = (TextView) paper_item
					.findViewById(R.id.item_paper_answer_tv);
			TextView question_index = (TextView) paper_item
					.findViewById(R.id.question_index);
			if (item.containsKey("isTitlePhoto") && item.get("isTitlePhoto").equals("0")) {
				item_paper_title_tv.setText(item.get("title"));
				item_paper_title_tv.setVisibility(View.VISIBLE);
			} else if (item.containsKey("title")){
				item_paper_title_iv.setImageBitmap(BitmapFactory
						.decodeFile(item.get("title")));
				item_paper_title_iv.setVisibility(View.VISIBLE);
			}
			
			if (item.containsKey("isAnswerPhoto") && item.get("isAnswerPhoto").equals("0")) {
				item_paper_answer_tv.setText(item.get("answer"));
				item_paper_answer_tv.setVisibility(View.VISIBLE);
				answer_label.setVisibility(View.VISIBLE);
			} else if (item.containsKey("answer")) {
				item_paper_answer_iv.setImageBitmap(BitmapFactory
						.decodeFile(item.get("answer")));
				item_paper_answer_iv.setVisibility(View.VISIBLE);
				answer_label.setVisibility(View.VISIBLE);
			}
			// items.size() is key+1 here, so the question at key 0 is labelled 第1题.
			question_index.setText("第"+items.size()+"题");
			v.paper_items.addView(paper_item);
			reset();
			// A new empty draft goes in at the next key. The input area goes back to text entry,
			// and the import area is hidden once a question exists.
			items.put(items.size(), new HashMap<String, String>());
			v.paper_question_title_input.setVisibility(View.VISIBLE);
			v.paper_question_title_image.setVisibility(View.INVISIBLE);
			v.paper_question_answer_input.setVisibility(View.VISIBLE);
			v.paper_question_answer_image.setVisibility(View.INVISIBLE);
			v.paper_question_title_image.setImageBitmap(null);
			v.paper_question_answer_image.setImageBitmap(null);
			v.paper_question_title_input.setText("");
			v.paper_question_answer_input.setText("");
			v.includ.setVisibility(View.GONE);
			break;
		case R.id.delete:
			// The map is emptied but kept, so other keys and row ids stay aligned, and rightClick
			// skips empty maps. When the last row goes, reset1 restores the label margin and the
			// import area comes back.
			int number = Integer.valueOf(view.getTag().toString());
			items.get(number).clear();
			LinearLayout itemView = (LinearLayout) v.paper_items.findViewById(number);
			v.paper_items.removeView(itemView);
			if (v.paper_items.getChildCount() == 0) {
				reset1();
				v.includ.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_delete:
			int answer_number = Integer.valueOf(view.getTag().toString());
			item = items.get(answer_number);
			item.remove("answer");
			item.remove("isAnswerPhoto");
			itemView = (LinearLayout) v.paper_items.findViewById(answer_number);
			// Removes three children, starting at index 3, of the row's first LinearLayout; this
			// depends on item_release_paper placing the answer views there.
			LinearLayout answerView = (LinearLayout) itemView.getChildAt(0);
			answerView.removeViews(3, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the input label's top margin to that of paper_items while the list is shown; reset1
	 * sets it back to 0 when the list is hidden. The params are changed in place, so the new
	 * margin shows at the next layout pass.
	 */
	private void reset() {
		v.paper_items.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.paper_item_input_label
				.getLayoutParams();
		layoutParams.topMargin = ((LinearLayout.LayoutParams) v.paper_items
				.getLayoutParams()).topMargin;
	}
	
	private void reset1() {
		v.paper_items.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.paper_item_input_label
				.getLayoutParams();
		layoutParams.topMargin = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any open dialog is closed first, whatever the picker returned.
		hideDialog();
		if (resultCode == Activity.RESULT_OK) {
			// 选择公司返回
			if (requestCode == 0) {
				company = data.getStringExtra("name");
				companyId = data.getStringExtra("id");
				v.company_name.setText(company);
			} else {
				// Every OK result other than the company one clears the App-wide getDrr collection
				// before the picked paths are used.
				App.app.getDrr().clear();
				// 问题新加,题目答案
				if (requestCode == 6 || requestCode == 3) {
					// Pickers return either one path as "image" or a list as "images", of which
					// only the first is used. The path that zipBitMap returns for it is what gets
					// stored in the draft.
					String onlyImage = "";
					if (data.hasExtra("image")) {
						onlyImage = data.getStringExtra("image");
					} else if (data.hasExtra("images")) {
						onlyImage = data.getStringArrayListExtra("images").get(
								0);
					}
					HashMap<String, String> item = items.get(items.size() - 1);
					item.put("title", zipBitMap(onlyImage));
					item.put("isTitlePhoto", "1");
					v.paper_question_title_input.setVisibility(View.INVISIBLE);
					v.paper_question_title_image.setVisibility(View.VISIBLE);
					v.paper_question_title_image.setImageBitmap(BitmapFactory
							.decodeFile(item.get("title")));
				} else if (requestCode == 5 || requestCode == 4) {
					String onlyImage = "";
					if (data.hasExtra("image")) {
						onlyImage = data.getStringExtra("image");
					} else if (data.hasExtra("images")) {
						onlyImage = data.getStringArrayListExtra("images").get(
								0);
					}
					HashMap<String, String> item = items.get(items.size() - 1);
					item.put("answer", zipBitMap(onlyImage));
					item.put("isAnswerPhoto", "1");
					v.paper_question_answer_input.setVisibility(View.INVISIBLE);
					v.paper_question_answer_image.setVisibility(View.VISIBLE);
					v.paper_question_answer_image.setImageBitmap(BitmapFactory
							.decodeFile(item.get("answer")));
				} else {
					// 选择图片返回
					if (requestCode == 2) {
						// isSmall and select_type come back from ImageBrowserActivity for request
						// 2.
						boolean isSmall = data.getBooleanExtra("isSmall", false);
						int type = data.getIntExtra("select_type", -1);
						// 自动生成
						if (type == 3) {
							items.clear();
							v.paper_items.removeAllViews();
							imagesSmall.clear();
							imagesSmall.addAll(data.getStringArrayListExtra("images"));
							for (String file : imagesSmall) {
								View paper_item = inflater.inflate(
										R.layout.item_release_paper, null);
								paper_item.setId(items.size());
								ImageView item_paper_title_iv = (ImageView) paper_item
										.findViewById(R.id.item_paper_title_iv);
								ImageView delete = (ImageView) paper_item
										.findViewById(R.id.delete);
								ImageView view = (ImageView) paper_item
										.findViewById(R.id.answer_delete);
								TextView question_index = (TextView) paper_item
										.findViewById(R.id.question_index);
								question_index
										.setText("第" + (items.size() + 1) + "题");
								item_paper_title_iv.setImageBitmap(BitmapFactory
										.decodeFile(file));
								item_paper_title_iv.setVisibility(View.VISIBLE);
								delete.setTag(v.paper_items.getChildCount());
								delete.setOnClickListener(this);
								v.paper_items.addView(paper_item);
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("title", zipBitMap(file));
								item.put("isTitlePhoto", "1");
								items.put(items.size(), item);

							}
							v.includ.setVisibility(View.GONE);
							v.paper_items.setVisibility(View.VISIBLE);
							items.put(items.size(), new HashMap<String, String>());
							return;
						}
						// A small-image import replaces imagesSmall and leaves single-photo mode;
						// a non-empty imagesSmall makes the title and answer photo buttons show
						// the choice dialog.
						if (isSmall) {
							App.app.getDrr().clear();
							v.paper_one_photo.setVisibility(View.GONE);
							v.one_photo.setVisibility(View.GONE);
							v.edit_include
									.setBackgroundResource(R.drawable.paper_include);
							imagesSmall.clear();
							for (String image : imagesSmall) {
								File f = new File(image);
								f.deleteOnExit();
							}
							imagesSmall.addAll(data
									.getStringArrayListExtra("images"));
						} else {
							// A big-image import enters single-photo mode and adds one "only"
							// entry per image after the existing entries, each shown at up to two
							// thirds of the screen.
							v.one_photo.setVisibility(View.VISIBLE);
							v.edit_include
									.setBackgroundResource(R.drawable.paper_item_delet);
							v.paper_item_input_label.setVisibility(View.GONE);
							v.paper_one_photo.setVisibility(View.VISIBLE);
							imagesBig.clear();
							imagesBig.addAll(data
									.getStringArrayListExtra("images"));
							v.paper_one_photo.removeAllViews();
							for (String file : imagesBig) {
								ImageView bigImagView = new ImageView(this);
								BitmapFactory.Options options = new BitmapFactory.Options();
								// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(file,
										options);
								int editWidth = Handler_System
										.getDisplayMetrics().get(
										"width") * 2 / 3;
								int editHeight = Handler_System
										.getDisplayMetrics().get(
										"height") * 2 / 3;
								options.inSampleSize = BitmapCache
										.calculateInSampleSize(options, editWidth,
												editHeight);
								options.inJustDecodeBounds = false;
								Bitmap newB = BitmapFactory.decodeFile(file,
										options);
								bigImagView.setImageBitmap(newB);
								bigImagView
										.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
								Handler_Ui.imageLLViewReset(bigImagView,
										newB.getWidth(), newB.getHeight(), true);
								v.paper_one_photo.addView(bigImagView);
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("only", zipBitMap(file));
								items.put(items.size(), item);
							}
						}

					}
					// Request 7 is the confirmation screen; an OK from it ends this activity too.
					if (requestCode == 7) {
						finish();
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Submit handler for the right-hand text in the title bar.
	 */
	@InjectMethod({ @InjectListener(listeners = OnClick.class, ids = { R.id.right_text }) })
	private void rightClick(View view) {
		// Company and description are required. Job, level and price are taken as shown, and an
		// empty price is sent as "0".
		if (companyId.toString().length() ==0) {
			showAuthToast("公司为必填项");
			return;
		}
		if (v.paper_describe.getText().toString().length() == 0) {
			showAuthToast("描述为必填项");
			return;
		}
		ReleasePaperEntity entity = null;
		if (0 == 0) {
			entity = this.entity;
		}
		if (entity == null) {
			entity = new ReleasePaperEntity();
		}
		entity.setCompanyId(companyId);
		// The entity's own question list is cleared and refilled with each non-empty map in key
		// order. Cleared questions and the empty draft drop out, and count is the size that
		// remains.
		ArrayList<HashMap<String, String>> question = entity.getQuestion();
		question.clear();
		for (HashMap<String, String> item : items.values()) {
			if (item.size() != 0) {
				question.add(item);
			}
		}
		if (question.size() == 0) {
			showAuthToast("你的套题没有题目");
			return;
		}
		entity.setCount(question.size()+"");
		entity.setJobId(jobId);
		entity.setJob(v.job.getText().toString());
		entity.setJobLevel(v.job_level.getText().toString());
		entity.setJobLevelId(jobLevelId);
		entity.setCompany(v.company_name.getText().toString().trim());
		entity.setDescribe(v.paper_describe.getText().toString());
		entity.setPrice(v.et_price.getText().toString().length()==0?"0":v.et_price.getText().toString());
		Intent intent = new Intent(this, PaperConfirmActivity.class);
		intent.putExtra("paper", entity);
		// Request code 7 makes onActivityResult finish this screen when the confirmation returns
		// OK.
		startActivityForResult(intent, 7);
	}

	@Override
	public void onBackPressed() {
		// The App-level getDrr and getSmallFiles collections are cleared on back as well as in
		// onDestroy.
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
		super.onDestroy();
	}

	private class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public LinearLayout company_label;
		public TextView company_name;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public LinearLayout job_label;
		public TextView job;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public LinearLayout job_level_label;
		public TextView job_level;
		public EditText paper_describe;
		// 单图
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View one_photo;
		// 标题
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View paper_title_photo;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View paper_content_photo;
		// 套题价格
		public EditText et_price;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View edit_include;
		public LinearLayout paper_one_photo;
		public LinearLayout paper_items;
		public EditText paper_question_title_input;
		public EditText paper_question_answer_input;
		public ImageView paper_question_title_image;
		public ImageView paper_question_answer_image;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public View add_paper_item_bt;
		public LinearLayout paper_item_input_label;
		public LinearLayout includ;
	}
}

/*
 * Shows a read-only summary of a ReleasePaperEntity passed in the "paper" extra and, on submit,
 * stores it locally and returns RESULT_OK. init fills the header fields and walks the question
 * maps. A map with "only" is a whole-paper photo added to paper_one_photo, while a map with
 * "title" and "isTitlePhoto" becomes an inflated item_paper_confirm row in paper_main. rightClick
 * stamps the entity and saves it through Handler_SharedPreferences under its name. Pressing back
 * returns RESULT_CANCELED instead.
 */
package com.pc.knowledge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.util.BitmapCache;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;

@InjectLayer(parent = R.id.ll_contain,value = R.layout.activity_paper_confirm_detail)
public class PaperConfirmActivity extends CommonActivity {
	@InjectAll
	Views views;
	/**
	 * Read from the intent in init and saved by rightClick.
	 */
	ReleasePaperEntity entity;
	private LayoutInflater inflater;

	@InjectInit
	void init() {
		setTopTitle(R.string.release_paper_confirm_title);
		hideRight();
		showRightText(R.string.release_paper_submit);
		inflater = LayoutInflater.from(this);
		entity = (ReleasePaperEntity) getIntent().getSerializableExtra("paper");
		String job = entity.getJob();
		String jobLevel = entity.getJobLevel();
		String company = entity.getCompany();

		views.job_level.setText(jobLevel);
		views.job.setText(job);
		views.company.setText(company);
		// The price is shown with a dollar sign appended.
		views.prices.setText(entity.getPrice() + "$");
		views.describe.setText(entity.getDescribe());
		// The total counts every question map, photo entries included.
		views.item_number.setText("总共" + entity.getQuestion().size() + "题");
		int i = 0;
		for (HashMap<String, String> question : entity.getQuestion()) {
			// i counts every map, including "only" entries and skipped ones, so a row's number is
			// its position in the whole list. After one "only" entry, the first row reads question
			// 2.
			i++;
			if (question.containsKey("only")) {
				ImageView imageView = new ImageView(this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image dimensions, not its pixels, so the sample
				// size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(question.get("only"), options);
				// The target is two thirds of the screen, multiplied before dividing. A 1080 by
				// 1920 screen gives 720 by 1280.
				int w = Handler_System.getDisplayMetrics().get("width")
						* 2 / 3;
				int h = Handler_System.getDisplayMetrics().get("height")
						* 2 / 3;
				options.inSampleSize = BitmapCache.calculateInSampleSize(
						options, w, h);
				// The second pass decodes the pixels at the chosen sample size.
				options.inJustDecodeBounds = false;
				Bitmap newB = BitmapFactory.decodeFile(question.get("only"),
						options);
				imageView.setImageBitmap(newB);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The view is resized from the decoded bitmap's own width and height.
				Handler_Ui.imageLLViewReset(imageView, newB.getWidth(),
						newB.getHeight(), true);
				views.paper_one_photo.addView(imageView);
			} else if (question.containsKey("title")) {
				// A title map without isTitlePhoto adds no row.
				if (question.containsKey("isTitlePhoto")) {
					View paper_item = inflater.inflate(
							R.layout.item_paper_confirm, null);
					ImageView item_paper_title_iv = (ImageView) paper_item
							.findViewById(R.id.item_paper_title_iv);
					TextView item_paper_title_tv = (TextView) paper_item
							.findViewById(R.id.item_paper_title_tv);
					TextView question_index = (TextView) paper_item
							.findViewById(R.id.question_index);

					ImageView item_paper_answer_iv = (ImageView) paper_item
							.findViewById(R.id.item_paper_answer_iv);
					TextView item_paper_answer_tv = (TextView) paper_item
							.findViewById(R.id.item_paper_answer_tv);
					question_index.setText("第" + i + "题");
					// "1" means title holds an image file path and "0" means it holds the text.
					// Only the matching view is made visible.
					if (question.get("isTitlePhoto").equals("1")) {
						item_paper_title_iv.setImageBitmap(BitmapFactory
								.decodeFile(question.get("title")));
						item_paper_title_iv.setVisibility(View.VISIBLE);
					}
					if (question.get("isTitlePhoto").equals("0")) {
						item_paper_title_tv.setText(question.get("title"));
						item_paper_title_tv.setVisibility(View.VISIBLE);
					}
					// The answer is shown only when both "answer" and "isAnswerPhoto" are present,
					// with the same "1"/"0" meaning.
					if (question.containsKey("answer")) {
						if (question.containsKey("isAnswerPhoto")) {
							if (question.get("isAnswerPhoto").equals("1")) {
								item_paper_answer_iv.setImageBitmap(BitmapFactory
										.decodeFile(question.get("answer")));
								item_paper_answer_iv.setVisibility(View.VISIBLE);
							}
							if (question.get("isAnswerPhoto").equals("0")) {
								item_paper_answer_tv.setText(question
										.get("answer"));
								item_paper_answer_tv.setVisibility(View.VISIBLE);
							}
						}
					}
					views.paper_main.addView(paper_item);
				}
			}
		}
	}

	@InjectMethod({ @InjectListener(listeners = OnClick.class, ids = R.id.right_text) })
	private void rightClick(View view) {
		// Submission needs at least one question; otherwise a toast reports the paper as
		// incomplete.
		if (entity != null && entity.getQuestion()!=null&&entity.getQuestion().size()!=0) {
			entity.setStatus(1);
			// The creation time is reset on every submit.
			entity.setCreatTime(System.currentTimeMillis());
			// An entity that already has a name overwrites its stored entry. A new one is named
			// with the current time in milliseconds, which becomes its key for later saves.
			if (entity.getName()!=null) {
				Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(),entity.getName(),entity);
			}else{
				String time = System.currentTimeMillis() + "";
				entity.setName(time);
				Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(),time,entity);
			}
			setResult(RESULT_OK);
			finish();
		}else{
			showAuthToast("套题不完整");
		}
	}

	private class Views {
		public TextView job;
		public TextView job_level;
		public TextView company;
		public TextView prices;
		public TextView item_number;
		public TextView describe;
		public LinearLayout paper_main;
		public LinearLayout paper_one_photo;
	}

	@Override
	public void onBackPressed() {
		// Tells the caller the paper was not submitted.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}

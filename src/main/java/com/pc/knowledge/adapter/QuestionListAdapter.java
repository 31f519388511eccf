/*
 * Renders one row per question on a list screen, or a status view when there is no data. Each row
 * shows the title, a highlight marker, a type icon, a job tag, company, reward labels, the answer
 * count, the age, the author and up to three image thumbnails. An open question gets a countdown
 * view that swaps itself for an expired image when it runs out; closed and other states show a
 * fixed image. Thumbnail sizes come from each image's stored dimensions scaled by the screen
 * ratio. The full-size URL is put on each thumbnail and added to the inherited urls list for the
 * showBig click handler.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;
import com.pc.knowledge.view.TimeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class QuestionListAdapter extends CommonAdapter {

	private View.OnClickListener l;

	/**
	 * Sets the loaded bitmap straight on the target ImageView when loading completes; the other
	 * callbacks do nothing.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		public void onLoadingComplete(String imageUri, File file) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(loadedImage);
		}
	};

	public QuestionListAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
		super(mContext, data, imageLoader);
	}

	@Override
	public int getCount() {
		// At least one row is reported, so an empty list shows the status view at position 0.
		return data.size() > 0 ? data.size() : 1;
	}

	@Override
	public View getView(int position, View convertView) {
		if (getCount() == 1 && data.size() == 0 && position == 0) {
			return getStatusView();
		}
		View contentView = null;
		Views view = null;
		// Views without a tag, such as the status view, are not reusable as question rows, so a
		// new row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			contentView = View.inflate(mContext,
					R.layout.home_question_item2, null);
			view = new Views();
			view.laba_type = (ImageView) contentView.findViewById(R.id.laba_type);
			view.tv_title = (TextView) contentView.findViewById(R.id.tv_title);
			view.question_company = (TextView) contentView.findViewById(R.id.question_company);
			view.question_head = (ImageView) contentView.findViewById(R.id.question_head);
			view.project_name = (TextView) contentView.findViewById(R.id.project_name);
			view.title_left = (ImageView) contentView.findViewById(R.id.list_title_left);
			view.tv_limit_time = (TimeTextView) contentView.findViewById(R.id.tv_limit_time);
			view.tv_content_title = (TextView) contentView.findViewById(R.id.tv_content_title);
			view.question_job = (TextView) contentView.findViewById(R.id.question_job);
			view.iv_question_image = (ImageView) contentView.findViewById(R.id.iv_question_image);
			view.iv_question_image2 = (ImageView) contentView.findViewById(R.id.iv_question_image2);
			view.iv_question_image3 = (ImageView) contentView.findViewById(R.id.iv_question_image3);
			view.tv_status = (ImageView) contentView.findViewById(R.id.tv_status);
			view.question_nickname = (TextView) contentView.findViewById(R.id.question_nickname);
			view.tv_msg_number = (TextView) contentView.findViewById(R.id.tv_msg_number);
			view.tv_creat_time = (TextView) contentView.findViewById(R.id.tv_creat_time);

			view.point_label = contentView.findViewById(R.id.point_label);
			view.gold_label = contentView.findViewById(R.id.gold_label);
			view.question_gold = (TextView) contentView.findViewById(R.id.question_gold);
			view.question_point = (TextView) contentView.findViewById(R.id.question_point);
			contentView.setTag(view);
		} else {
			contentView = convertView;
			view = (Views) contentView.getTag();
		}

		// 数据
		HashMap<String, Object> question = data.get(position);

		// Thumbnails and the marker are hidden first because a recycled row may still show a
		// previous question's.
		view.iv_question_image.setVisibility(View.GONE);
		view.iv_question_image2.setVisibility(View.GONE);
		view.iv_question_image3.setVisibility(View.GONE);
		view.title_left.setVisibility(View.GONE);

		if(question.get("essence").toString().equals("1")) {
			view.title_left.setImageResource(R.drawable.list_title_left_red);
			view.title_left.setVisibility(View.VISIBLE);
		}
		// The yellow marker is checked second, so it overrides the red one; essence "1" with point
		// 60 ends up yellow.
		if(Integer.valueOf(question.get("point").toString()) > 50 || Integer.valueOf(question.get("gold").toString()) > 50) {
			view.title_left.setImageResource(R.drawable.list_title_left_yellow);
			view.title_left.setVisibility(View.VISIBLE);
		}

		// 问题状态。0—未关闭、1—已关闭、2—审核中
		if (Integer.valueOf(question.get("status").toString()) == 0) {
			view.tv_status.setVisibility(View.GONE);
			view.tv_limit_time.setVisibility(View.VISIBLE);
			// limitTime is in minutes and creatTime in seconds; both become milliseconds, so a
			// limit of 30 gives 1800000.
			long limitTime = Long.valueOf(question.get("limitTime")
					.toString()) * 60 * 1000; // 时间 (分钟)
			long creatTime = Long.valueOf(question.get("creatTime").toString()) * 1000;

			// The status image rides on the countdown's tag so the finish callback can reach it
			// without the holder.
			view.tv_limit_time.setTag(view.tv_status);

			view.tv_limit_time.setFinish(new TimeTextView.Finish() {
				@Override
				public void finished(View v) {
					v.setVisibility(View.GONE);
					((ImageView) v.getTag()).setImageResource(R.drawable.guoqi);
					((ImageView) v.getTag()).setVisibility(View.VISIBLE);
				}
			});

			// 设置时间
			view.tv_limit_time.setLimtTime(creatTime, limitTime);
		} else if (Integer.valueOf(question.get("status").toString()) == 1) {
			view.tv_status.setImageResource(R.drawable.finish);
			view.tv_status.setVisibility(View.VISIBLE);
			view.tv_limit_time.setVisibility(View.GONE);
		} else {
			view.tv_status.setImageResource(R.drawable.review);
			view.tv_status.setVisibility(View.VISIBLE);
			view.tv_limit_time.setVisibility(View.GONE);
		}

		if (question.containsKey("questionTitle")) {
			String title = question.get("questionTitle").toString();
			view.tv_title.setText(title);
		}

		// Made visible again before the checks because "0" hides it; a patternId outside 0 to 3
		// keeps whatever background the recycled row had.
		view.laba_type.setVisibility(View.VISIBLE);

		if(question.get("patternId").toString().equals("0")) {
			view.laba_type.setVisibility(View.GONE);
		}

		if(question.get("patternId").toString().equals("1")) {
			view.laba_type.setBackgroundResource(R.drawable.big_laba);
		}

		if(question.get("patternId").toString().equals("2")) {
			view.laba_type.setBackgroundResource(R.drawable.small_laba);
		}

		if(question.get("patternId").toString().equals("3")) {
			view.laba_type.setBackgroundResource(R.drawable.private_laba);
		}

		// Job
		if (question.containsKey("jobName")) {
			// Finds the job whose id matches jobId and uses its colour string; with no match the
			// background stays as it was.
			for (HashMap<String, Object> job : App.app.getSetting()
					.getJob()) {
				if (job.get("id").toString()
						.equals(question.get("jobId").toString())) {
					view.question_job.setBackgroundColor(Color
							.parseColor(job.get("color").toString()));
					break;
				}
			}
			String jobName = question.get("jobName").toString() + "面试题";
			view.question_job.setText(jobName);
		}

		if (question.containsKey("company")) {
			view.project_name.setVisibility(View.VISIBLE);
			view.question_company.setVisibility(View.VISIBLE);
			HashMap<String, Object> companyMap = (HashMap<String, Object>) question
					.get("company");
			String project = companyMap.get("project").toString().trim();
			// The project is trimmed first, so a blank or whitespace-only project hides the label.
			if (project.length() == 0) {
				view.project_name.setVisibility(View.GONE);
			} else {
				view.project_name.setText(project);
			}

			view.question_company.setText(companyMap.get("name").toString()
					.trim());
		} else {
			view.project_name.setVisibility(View.GONE);
			view.question_company.setVisibility(View.VISIBLE);
			view.question_company.setText("");
			view.question_company.setText("暂未关联公司");
		}

		view.tv_msg_number.setText(question.get("answer_count").toString());
		long creat_time = Long.valueOf(question.get("creatTime").toString()) * 1000;
		view.tv_creat_time.setText("发布于" + RelativeDateFormat.format(creat_time));

		String point = question.get("point").toString();
		String gold = question.get("gold").toString();
		view.point_label.setVisibility(View.GONE);
		view.gold_label.setVisibility(View.GONE);
		view.question_point.setText("");
		// Each label shows only for a value above zero, after trimming the text before parsing.
		if (Integer.valueOf(point.trim()) > 0) {
			view.point_label.setVisibility(View.VISIBLE);
			view.question_point.setText(point);
		}

		view.question_gold.setText("");
		if (Integer.valueOf(gold.trim()) > 0) {
			view.question_gold.setText(gold);
			view.gold_label.setVisibility(View.VISIBLE);
		}

		String content = question.get("questionContent").toString();

		// Splits the content on markers of the form [=word=]. For "Intro[=a=]tail" the parts are
		// "Intro" and "tail". Content made only of markers, such as "[=a=]", yields an empty array
		// because Java drops trailing empty parts, and that hides the title.
		String eg = "\\[=\\w+=\\]";
		final String[] contents = content.split(eg);
		if (contents.length == 0) {
			view.tv_content_title.setVisibility(View.GONE);
		} else {
			view.tv_content_title.setVisibility(View.VISIBLE);
		}

		if (question.containsKey("images")) {
			LinkedHashMap<String, HashMap<String, Object>> imageMap = (LinkedHashMap<String, HashMap<String, Object>>) question.get("images");
			Set<String> keySet = imageMap.keySet();

			int index = 0;
			// Iterates in insertion order; only the first three images fill slots, and later keys
			// still go through the size maths but set nothing.
			for(String key:keySet) {
				String url = imageMap.get(key).get("bigPhoto").toString();
				int w = Integer.valueOf(imageMap.get(key).get("small_w").toString());
				int h = Integer.valueOf(imageMap.get(key).get("small_h").toString());
				float sh = 150 * Handler_System.getHeightRoate();
				// Width keeps the aspect ratio at a fixed height. At ratio 1, a 400x200 image
				// gives sh 150 and sw 300, which exceeds 200, so it is big and gets a 200x150
				// centre-cropped box. A 100x200 image gives sw 75 and is stretched into a 75x150
				// box.
				int sw = (int) (sh / h * w);
				boolean isBig = false;

				if(sw > 200 * Handler_System.getHeightRoate()) {
					isBig = true;
				}
				if(index == 0) {
					// The tag holds the size-1 URL for the large view, while the thumbnail itself
					// loads the size-2 URL.
					view.iv_question_image.setTag(Constant.ImageUrl.question_image(0, url, 1));
					view.iv_question_image.setOnClickListener(showBig);
					// The contains check keeps urls free of duplicates when the same row is bound
					// again.
					if(!urls.contains(Constant.ImageUrl.question_image(0, url, 1))) {
						urls.add(Constant.ImageUrl.question_image(0, url, 1));
					}

					view.iv_question_image.setVisibility(View.VISIBLE);
					if(isBig) {
						view.iv_question_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						view.iv_question_image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(view.iv_question_image, isBig ? (int) (200 * Handler_System.getWidthRoate()) : sw, isBig ?  (int) (150 * Handler_System.getHeightRoate()) : (int) sh, false);

					imageLoader.displayImage(Constant.ImageUrl.question_image(0, url, 2), view.iv_question_image,
							App.app.options, new AnimateFirstDisplayListener());
				} else if(index == 1) {
					view.iv_question_image2.setTag(Constant.ImageUrl.question_image(0, url, 1));
					view.iv_question_image2.setOnClickListener(showBig);
					if(!urls.contains(Constant.ImageUrl.question_image(0, url, 1))) {
						urls.add(Constant.ImageUrl.question_image(0, url, 1));
					}
					view.iv_question_image2.setVisibility(View.VISIBLE);
					if(isBig) {
						view.iv_question_image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						view.iv_question_image2.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(view.iv_question_image2, isBig ? (int) (200 * Handler_System.getWidthRoate()) : sw, isBig ?   (int) (150 * Handler_System.getHeightRoate()) : (int) sh, false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(0, url, 2), view.iv_question_image2,
							App.app.options, new AnimateFirstDisplayListener());
				} else if(index == 2) {
					view.iv_question_image3.setTag(Constant.ImageUrl.question_image(0, url, 1));
					view.iv_question_image3.setOnClickListener(showBig);
					if(!urls.contains(Constant.ImageUrl.question_image(0, url, 1))) {
						urls.add(Constant.ImageUrl.question_image(0, url, 1));
					}
					view.iv_question_image3.setVisibility(View.VISIBLE);
					if(isBig) {
						view.iv_question_image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						view.iv_question_image3.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(view.iv_question_image3,isBig ? (int) (200 * Handler_System.getWidthRoate()) : sw, isBig ?   (int) (150 * Handler_System.getHeightRoate()) : (int) sh, false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(0, url, 2), view.iv_question_image3,
							App.app.options, new AnimateFirstDisplayListener());
				}
				index++;
			}

			// With images, only the text before the first marker is shown, and a blank first part
			// hides the title.
			if(contents.length == 0 || contents[0].trim().length() == 0) {
				view.tv_content_title.setVisibility(View.GONE);
			} else {
				view.tv_content_title.setVisibility(View.VISIBLE);
				view.tv_content_title.setText(contents[0]);
			}
		} else {
			// Without images, every marker is stripped and the rest is shown in full.
			view.tv_content_title.setText(content.replaceAll(eg, ""));
		}

		// The nested user map is only read when the entry's text is non-empty.
		if (question.containsKey("nickName") && question.get("nickName").toString().length() > 0) {
			HashMap<String, Object> user = (HashMap<String, Object>) question
					.get("nickName");

			view.question_nickname.setText(user.get("nickName")
					.toString());

			String sex = user.get("sex").toString();

			ImageView sexView = (ImageView) contentView.findViewById(R.id.sex);

			// "-1" hides the icon and "0" and "1" pick an icon; other values leave the recycled
			// row's icon as it was.
			if (sex.equals("-1")) {
				sexView.setVisibility(View.GONE);
			} else if (sex.equals("0")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.woman);
			} else if (sex.equals("1")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.man);
			}
			if (user.containsKey("images")) {
				HashMap<String, Object> photos = (HashMap<String, Object>) user
						.get("images");
				imageLoader.displayImage(Constant.ImageUrl.question_image(4,
						photos.get("bigPhoto").toString(), 2),
						view.question_head, App.app.options,
						new AnimateFirstDisplayListener());
			} else {
				view.question_head.setImageResource(R.drawable.demo_head3);
			}
		} else {
			// Clears the author fields so a recycled row doesn't keep the previous question's
			// author.
			view.question_nickname.setText("");
			contentView.findViewById(R.id.sex).setVisibility(View.GONE);
			view.question_head.setImageResource(R.drawable.demo_head3);
		}

		return contentView;
	}

	/**
	 * Holder cached in the row's tag; point_label and gold_label are plain Views because only
	 * their visibility changes.
	 */
	private class Views {
		public TextView tv_title, question_company, project_name, question_job,
				question_nickname, tv_msg_number, tv_creat_time,
				tv_content_title, question_point, question_gold;
		public TimeTextView tv_limit_time;
		public ImageView question_head, tv_status, iv_question_image,
				iv_question_image2, iv_question_image3, laba_type, title_left;
		private View point_label, gold_label;
	}
}

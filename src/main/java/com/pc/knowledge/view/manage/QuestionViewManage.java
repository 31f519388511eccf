/*
 * Builds and fills the header of a question detail screen from a map of string keys to objects.
 * getView inflates the header layout, binds its child views into views, wires the storage button
 * to the caller's listener and calls showInfo. Later, showChange, setReceve and setReadcount
 * refresh the same views, so getView must run first. showInfo sets the author, reward, company,
 * push pattern, countdown and block state, then hands off to setData, which interleaves text
 * segments and inline images in the question body. The image loader must be set with setLoader
 * before a map with an avatar or images is shown.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_System;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Handler_Ui;
import com.pc.knowledge.util.RelativeDateFormat;
import com.pc.knowledge.view.TimeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionViewManage extends ViewManageCommon {
	@InjectAll
	Views views;

	/**
	 * Holds the header's child views; they are filled by injection in getView, so each field is
	 * null until then.
	 */
	private class Views {
		public TextView title3;
		public TextView send_number;
		public TextView reader_number;
		public TextView question_time, question_type;
		public TextView user_name;
		public TextView question_title, tv_gold, question_content,
				question_company;
		public ImageView sex;
		public ImageView user_head, tv_status, storage, block;
		public TextView title1, title2;
		public LinearLayout contain;
		public TimeTextView question_limit;
		public LinearLayout second_content, question_pattern;
	}

	private String pattern;
	/**
	 * The caller's listener, kept so the company label can reuse it whenever a company is present.
	 */
	private View.OnClickListener clickListener;

	/**
	 * The layout is inflated with the application context, while context keeps the caller's, which
	 * setData uses to build child views and the avatar click uses to start an activity.
	 */
	public View getView(Context context, final HashMap<String, Object> info,
			View.OnClickListener clickListener) {

		this.context = context;
		this.clickListener = clickListener;
		View head = LayoutInflater.from(App.app).inflate(
				R.layout.activity_question_detail_head, null);
		// Binding must come before any use of views; both the storage listener and showInfo below
		// depend on it.
		Handler_Inject.injectOrther(this, head);

		views.storage.setOnClickListener(clickListener);

		showInfo(info);

		return head;

	}

	/**
	 * Ignores a null map; otherwise it re-renders the whole header over the existing views.
	 */
	public void showChange(HashMap<String, Object> questionDetail) {
		if (questionDetail != null) {
			showInfo(questionDetail);
		}
	}

	public void showInfo(final HashMap<String, Object> questionInfo) {
		if (questionInfo != null) {
			// The avatar only opens the author's profile when the viewer is someone else; for the
			// viewer's own question no listener is set here.
			if (!questionInfo.get("userId").toString()
					.equals(App.app.getSetting().getId())) {
				views.user_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("id", questionInfo.get("userId")
								.toString());
						context.startActivity(intent);
					}
				});
			}
			// point, gold, userId, creatTime, status and blockId are read without containsKey
			// checks, so the map must carry them. A positive point wins: point 5 with gold 20
			// shows "5$" on the point background, while point 0 shows "20$" on the gold one.
			int point = Integer
					.valueOf(questionInfo.get("point").toString());
			int gold = Integer.valueOf(questionInfo.get("gold").toString());
			if (point > 0) {
				views.tv_gold.setText(point + "$");
				views.tv_gold.setBackgroundResource(R.drawable.question_point);
			} else {
				views.tv_gold.setText(gold + "$");
				views.tv_gold.setBackgroundResource(R.drawable.question_gold);
			}
			// A company shows as project(name), so project "A" with name "B" gives "A(B)". Without
			// a company the label stays visible with a fixed placeholder text and keeps any click
			// listener set by an earlier call.
			if (questionInfo.containsKey("company")) {
				views.question_company.setVisibility(View.VISIBLE);
				views.question_company.setOnClickListener(clickListener);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> company = (HashMap<String, Object>) questionInfo
						.get("company");
				views.question_company.setText(company.get("project").toString().trim()+"("+company.get("name").toString().trim()+")");
			} else {
				views.question_company.setVisibility(View.VISIBLE);
				views.question_company.setText("暂未关联公司");
			}
			if (questionInfo.containsKey("readcount")) {
				views.reader_number.setText(questionInfo.get("readcount").toString());
			}
			// Despite its key, nickName holds a nested user map that carries images, sex and the
			// nickName string itself.
			if (questionInfo.containsKey("nickName")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> user = (HashMap<String, Object>) questionInfo
						.get("nickName");
				if (user.containsKey("images")) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> images = (HashMap<String, Object>) user
							.get("images");
					loader.displayImage(Constant.ImageUrl.question_image(4,
							images.get("bigPhoto").toString(), 2),
							views.user_head, App.app.options,
							new AnimateFirstDisplayListener());

				} else {
					views.user_head.setImageResource(R.drawable.demo_head3);
				}
				String sexs = user.get("sex").toString(); // -1 保密 0 女 1 男
				// Any sex value other than the three listed leaves the icon as a previous call
				// left it.
				if (sexs.equals("-1")) {
					views.sex.setVisibility(View.GONE);
				} else if (sexs.equals("0")) {
					views.sex.setVisibility(View.VISIBLE);
					views.sex.setBackgroundResource(R.drawable.woman);
				} else if (sexs.equals("1")) {
					views.sex.setVisibility(View.VISIBLE);
					views.sex.setBackgroundResource(R.drawable.man);
				}
				String nickName = user.get("nickName").toString();
				views.user_name.setText(nickName);
			} else {
				views.user_name.setText("");
			}
			// patternId is only read when pattern is present and must then parse as an integer;
			// values outside 0 to 3 leave the pattern views unchanged.
			if (questionInfo.containsKey("pattern")) {
				pattern = questionInfo.get("pattern").toString();
				int patternId = Integer.valueOf(questionInfo
						.get("patternId").toString());
				switch (patternId) {
				case 0:
					views.title1.setText("您未选择任何推送");
					views.title1.setTextColor(Color.WHITE);
					views.question_pattern
							.setBackgroundResource(R.drawable.question_no_laba);
					views.title2.setText("|查看人数");
					views.title2.setTextColor(Color.WHITE);
					views.title3.setTextColor(Color.WHITE);
					views.send_number.setVisibility(View.GONE);
					break;
				case 1:
					views.question_pattern
							.setBackgroundResource(R.drawable.question_big_laba);
					break;
				case 2:
					views.title1.setTextColor(Color.parseColor("#DFDAFF"));
					views.title2.setTextColor(Color.parseColor("#DFDAFF"));
					views.title3.setTextColor(Color.parseColor("#DFDAFF"));
					views.question_pattern
							.setBackgroundResource(R.drawable.question_small_laba);
					break;
				case 3:
					views.title1.setTextColor(Color.parseColor("#FFDBEF"));
					views.title2.setTextColor(Color.parseColor("#FFDBEF"));
					views.title3.setTextColor(Color.parseColor("#FFDBEF"));
					views.question_pattern
							.setBackgroundResource(R.drawable.question_person_laba);
					break;
				}
				// For viewers other than the author, the send count and first title are hidden and
				// only the view count label remains, overriding what the switch set above.
				if (!questionInfo.get("userId").toString()
						.equals(App.app.getSetting().getId())) {
					views.title1.setVisibility(View.GONE);
					views.title2.setText("查看人数");
					views.send_number.setVisibility(View.GONE);
				}
			}

			if (questionInfo.containsKey("jobName")) {
				views.question_type.setText(questionInfo.get("jobName")
						.toString());
			}
			// creatTime arrives in seconds and is turned into milliseconds, so 1,000 becomes
			// 1,000,000.
			long creatTime = Long.valueOf(questionInfo.get("creatTime")
					.toString()) * 1000;

			int status = Integer.valueOf(questionInfo.get("status").toString());
			// Status 0 shows a live countdown; 2 and every other value show a fixed status image
			// and hide the timer.
			if (status == 0) {
				views.tv_status.setVisibility(View.GONE);
				views.question_limit.setVisibility(View.VISIBLE);
				// limitTime is in minutes: 30 gives 30 × 60 × 1000 = 1,800,000 ms, which is passed
				// with the creation time to the countdown.
				long limit = Long.valueOf(questionInfo.get("limitTime")
						.toString()) * 60 * 1000;

				// The status image rides on the timer's tag, so the finish callback, which only
				// receives the timer view, can swap in the expired image and show it.
				views.question_limit.setTag(views.tv_status);
				views.question_limit.setFinish(new TimeTextView.Finish() {
					@Override
					public void finished(View v) {
						v.setVisibility(View.GONE);
						((ImageView) v.getTag())
								.setBackgroundResource(R.drawable.guoqi);
						((ImageView) v.getTag()).setVisibility(View.VISIBLE);
					}
				});
				views.question_limit.setLimtTime(creatTime, limit);
			} else if (status == 2) {
				views.tv_status.setBackgroundResource(R.drawable.review);
				views.tv_status.setVisibility(View.VISIBLE);
				views.question_limit.setVisibility(View.GONE);
			} else {
				views.tv_status.setBackgroundResource(R.drawable.finish);
				views.tv_status.setVisibility(View.VISIBLE);
				views.question_limit.setVisibility(View.GONE);
			}
			views.question_time.setText("发布于"
					+ RelativeDateFormat.format(creatTime));
			// Resetting first keeps a previously blocked question from staying blocked; any
			// blockId other than "0" hides the content container and shows the block image.
			views.block.setVisibility(View.GONE);
			views.contain.setVisibility(View.VISIBLE);
			if (!questionInfo.get("blockId").toString().equals("0")) {
				views.block.setVisibility(View.VISIBLE);
				views.contain.setVisibility(View.GONE);
			}
			setData(questionInfo);
		}
	}

	public void showUser(ArrayList<HashMap<String, Object>> invitUsers) {

	}

	public View getStorageView() {
		return views.storage;
	}

	private ImageLoader loader;

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}

	public void close() {
		views.question_limit.setVisibility(View.GONE);
	}

	/**
	 * Title and content are required keys. Content is cut at [=key=] placeholders: text before the
	 * first becomes question_content, later non-blank segments become new TextViews in
	 * second_content, and image i follows segment i. For example, "abc[=k1=]def[=k2=]" gives
	 * segments abc and def with keys k1 and k2, rendered as abc, k1, def, k2.
	 */
	public void setData(HashMap<String, Object> data) {
		views.question_title.setText(data.get("questionTitle").toString());
		String content = data.get("questionContent").toString();
		String eg = "\\[=\\w+=\\]";
		// split drops trailing empty segments, so content made only of placeholders gives an empty
		// array, and "abc[=k1=][=k2=]" gives just ["abc"]; the last loop then places the images
		// left over.
		String[] contents = content.split(eg);
		// Clearing first keeps repeated calls from stacking old text and images.
		views.second_content.removeAllViews();
		if (data.containsKey("images")) {
			@SuppressWarnings("unchecked")
			HashMap<String, HashMap<String, Object>> images = (HashMap<String, HashMap<String, Object>>) data
					.get("images");
			// image placeholders in the text look like [=key=]
			Pattern pattern = Pattern.compile("\\[=(.*?)=\\]");
			Matcher match = pattern.matcher(content);

			// Keys keep placeholder order but skip those absent from images, so pairing with text
			// segments is by position among the keys found.
			ArrayList<String> keys = new ArrayList<String>();
			while (match.find()) {
				String key = match.group(1);
				if (images.containsKey(key)) {
					keys.add(key);
				}
			}
			int width = Handler_System.getDisplayMetrics().get(
					"width");
			// With only placeholders and no text, the main text view is hidden and every found
			// image is stacked.
			if (contents.length == 0) {
				views.question_content.setVisibility(View.GONE);
				for (int i = 0; i < keys.size(); i++) {
					String picture = images.get(keys.get(i)).get("bigPhoto")
							.toString();
					int big_w = Integer.valueOf(images.get(keys.get(i))
							.get("big_w").toString());
					int big_h = Integer.valueOf(images.get(keys.get(i))
							.get("big_h").toString());

					// 100 marks images that are fitted to the container width
					float roate = width * 1.0f / big_w;
					if (roate > 0 && roate <= 1) {
						roate = 1f;
					} else if (roate > 1 && roate <= 2) {
						roate = 100f;
					} else if (roate > 2 && roate <= 3) {
						roate = 2.0f;
					} else {
						roate = 2.5f;
					}
					if (roate == 0) {
						roate = 1f;
					}
					ImageView view = new ImageView(context);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setPadding(0, 5, 0, 5);
					// The tag carries the image URL for the show click listener, and urls gets
					// each such URL once, in first-seen order.
					view.setTag(Constant.ImageUrl.question_image(0,
							picture, 1));
					view.setOnClickListener(show);

					if (!urls.contains(Constant.ImageUrl.question_image(
							0, picture, 1))) {
						urls.add(Constant.ImageUrl.question_image(0,
								picture, 1));
					}

					if (roate == 100) {
						// Bucket 100 passes the natural size, the container's layout width and
						// true instead of a scaled size.
						int max_w = views.second_content.getLayoutParams().width;

						Handler_Ui.imageLLViewReset(view, big_w, big_h, max_w,
								true);
					} else {
						Handler_Ui.imageLLViewReset(view, (int) (big_w * roate),
								(int) (big_h * roate), false);
					}

					views.second_content.addView(view);
					loader.displayImage(Constant.ImageUrl.question_image(
							0, picture, 1),
							view, App.app.options);
				}
				return;
			} else {
				for (int i = 0; i < contents.length; i++) {
					String content_ = contents[i];
					if (i == 0) {
						// A blank first segment hides the main text view; blank later segments add
						// no text, but their paired image still follows.
						if (content_.trim().length() == 0) {
							views.question_content.setVisibility(View.GONE);
						} else {
							// Literal backslash-n pairs in the stored text become real line
							// breaks.
							views.question_content.setText(content_.replace("\\n",
									"\n"));
						}
					} else {
						if (content_.trim().length() == 0) {

						} else {
							// Extra segments copy the main view's layout params and pixel text
							// size so that they match it.
							TextView tv = new TextView(context);
							tv.setLayoutParams(views.question_content
									.getLayoutParams());
							tv.setText(content_.replace("\\n", "\n"));
							tv.setPadding(0, 3, 0, 3);

							tv.setTextColor(context.getResources().getColor(
									R.color.home_menu_title_p));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, views.question_content
									.getTextSize());
							views.second_content.addView(tv);
						}
					}

					// Each segment is followed by the image at the same index, if one is left.
					if (i < keys.size()) {
						String picture = images.get(keys.get(i)).get("bigPhoto")
								.toString();
						int big_w = Integer.valueOf(images.get(keys.get(i))
								.get("big_w").toString());
						int big_h = Integer.valueOf(images.get(keys.get(i))
								.get("big_h").toString());

						float roate = width * 1.0f / big_w;
						if (roate > 0 && roate <= 1) {
							roate = 1f;
						} else if (roate > 1 && roate <= 2) {
							roate = 100f;
						} else if (roate > 2 && roate <= 3) {
							roate = 2.0f;
						} else {
							roate = 2.5f;
						}
						if (roate == 0) {
							roate = 1f;
						}

						ImageView view = new ImageView(context);
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						view.setTag(Constant.ImageUrl.question_image(0,
								picture, 1));
						view.setOnClickListener(show);
						view.setPadding(0, 5, 0, 5);
						if (roate == 100) {
							int max_w = views.second_content.getLayoutParams().width;
							Handler_Ui.imageLLViewReset(view, big_w, big_h, max_w,
									true);
						} else {
							Handler_Ui.imageLLViewReset(view, (int) (big_w * roate),
									(int) (big_h * roate), false);
						}
						if (!urls.contains(Constant.ImageUrl.question_image(
								0, picture, 1))) {
							urls.add(Constant.ImageUrl.question_image(
									0, picture, 1));
						}
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
								.getLayoutParams();
						views.second_content.addView(view);

						loader.displayImage(Constant.ImageUrl.question_image(
								0, picture, 1),
								view, App.app.options);
					}
				}

				// Images beyond the segment count are appended after all the text, in key order.
				for (int j = contents.length; j < keys.size(); j++) {
					String picture = images.get(keys.get(j)).get("bigPhoto")
							.toString();
					int big_w = Integer.valueOf(images.get(keys.get(j))
							.get("big_w").toString());
					int big_h = Integer.valueOf(images.get(keys.get(j))
							.get("big_h").toString());

					float roate = width * 1.0f / big_w;
					if (roate > 0 && roate <= 1) {
						roate = 1f;
					} else if (roate > 1 && roate <= 2) {
						roate = 100f;
					} else if (roate > 2 && roate <= 3) {
						roate = 2.0f;
					} else {
						roate = 2.5f;
					}

					if (roate == 0) {
						roate = 1f;
					}

					ImageView view = new ImageView(context);
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setPadding(0, 5, 0, 5);
					view.setTag(Constant.ImageUrl.question_image(0,
							picture, 1));
					view.setOnClickListener(show);
					if (roate == 100) {
						int max_w = views.second_content.getLayoutParams().width;
						Handler_Ui.imageLLViewReset(view, big_w, big_h, max_w,
								true);
					} else {
						Handler_Ui.imageLLViewReset(view, (int) (big_w * roate),
								(int) (big_h * roate), false);
					}
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
							.getLayoutParams();
					views.second_content.addView(view);

					if (!urls.contains(Constant.ImageUrl.question_image(0,
							picture, 1))) {
						urls.add(Constant.ImageUrl.question_image(0,
								picture, 1));
					}

					loader.displayImage(Constant.ImageUrl.question_image(
							0, picture, 1),
							view, App.app.options);
				}
			}

		} else {
			// Without an images map, placeholders are removed and the remaining text goes to the
			// main view, while second_content stays empty.
			views.question_content.setText(content.replaceAll(eg, "").replace(
					"\\n", "\n"));
		}
	}

	public void setReceve(String receve) {
		views.send_number.setText(receve);
	}

	public void setReadcount(String readcount) {
		views.reader_number.setText(readcount);
	}

}

/*
 * Binds each question map in data to a question_item1 row and caches the row's child views in a
 * Views holder stored as the row's tag. When data is empty, getCount reports one row, and getView
 * returns getStatusView() for it. For each question it fills in the author from the nested
 * "nickName" map and sets an optional label. The "status" value chooses between a live countdown
 * and a fixed closed text, and tv_gold is anchored to whichever of the two is shown. The question
 * text holds placeholders shaped like [=key=]; the first placeholder that has an entry in "images"
 * selects the thumbnail.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.view.TimeTextView;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionListAdapter1 extends CommonAdapter {
	private View.OnClickListener itemClickListener;

	public QuestionListAdapter1(Context context, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}

	/**
	 * Holds the child views of one inflated row, so findViewById runs once per inflation rather
	 * than once per bind.
	 */
	private class Views {
		public TextView tv_userNickName;
		public TextView tv_question_content;
		public ImageView iv_question_image;
		public TimeTextView tv_time_limit;// 挑战中下的倒计时
		public TextView tv_status; // 已结题下的
		public TextView company;
		public TextView tv_job;
		public TextView tv_gold;

		public ImageView head;
		public ImageView label;
	}

	@Override
	public View getView(int postion, View convertView) {

		Views views;
		// A recycled row is reused only if it carries the holder tag, which is set below right
		// after inflation.
		if (convertView != null && convertView.getTag() != null) {
			views = (Views) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.question_item1, null);
			views = new Views();
			views.tv_userNickName = (TextView) convertView
					.findViewById(R.id.tv_userNickName);
			views.tv_question_content = (TextView) convertView
					.findViewById(R.id.tv_question_content);
			views.tv_time_limit = (TimeTextView) convertView
					.findViewById(R.id.tv_time_limit);
			views.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			views.company = (TextView) convertView.findViewById(R.id.company);
			views.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			views.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
			views.head = (ImageView) convertView.findViewById(R.id.head);
			views.iv_question_image = (ImageView) convertView.findViewById(R.id.iv_question_image);

			views.label = (ImageView) convertView.findViewById(R.id.label);
			convertView.setTag(views);
		}
		// With empty data, getCount returns 1, so position 0 is the placeholder row and the status
		// view replaces the inflated row.
		if (getCount() == 1 && data.size() == 0 && postion == 0) {
			convertView = getStatusView();
		} else {

			HashMap<String, Object> map = data.get(postion);

			// The "nickName" key holds a nested user map; the display string is that map's own
			// "nickName" entry.
			if (map.containsKey("nickName")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> user = (HashMap<String, Object>) map
						.get("nickName");
				if (user.containsKey("images")) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> images = (HashMap<String, Object>) user
							.get("images");
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(4,
									images.get("bigPhoto").toString(), 2),
							views.head, App.app.options,
							new AnimateFirstDisplayListener());
				} else {
					views.head.setImageResource(R.drawable.demo_head3);
				}

				String nickName = user.get("nickName").toString();
				views.tv_userNickName.setText(nickName);
			} else {
				views.tv_userNickName.setText("");
				views.head.setImageResource(R.drawable.demo_head3);
			}

			// The label is reset to GONE on every bind so that a recycled row does not keep the
			// label of its previous item.
			views.label.setVisibility(View.GONE);
			if (map.containsKey("high")) {
				views.label.setVisibility(View.VISIBLE);// 设置是否显示拨高标签
			}
			// 根据题目状态设置是否显示倒计时
			int status = Integer.valueOf(map.get("status").toString());
			// Any status other than 1 means the question is still running and shows the countdown.
			if (status != 1) {// 挑战题目
				// addRule replaces the earlier LEFT_OF anchor on these same params, so a recycled
				// row switches cleanly between tv_time_limit and tv_status.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.tv_gold
						.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.tv_time_limit); // 相对于已经设置控件的id
				views.tv_gold.setLayoutParams(params);

				views.tv_status.setVisibility(View.GONE);
				views.tv_time_limit.setVisibility(View.VISIBLE);

				// limitTime is in minutes and creatTime in seconds, and both are converted to
				// milliseconds, e.g. limitTime 30 gives 1,800,000 ms and creatTime 1000 gives
				// 1,000,000 ms.
				long limitTime = Long.valueOf(map.get("limitTime").toString())
						* 60 * 1000;
				long creatTime = Long.valueOf(map.get("creatTime").toString()) * 1000;
				views.tv_time_limit.setLimtTime(creatTime, limitTime);
			} else {// 结题
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.tv_gold
						.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.tv_status); // 相对于已经设置控件的id
				views.tv_gold.setLayoutParams(params);
				views.tv_status.setVisibility(View.VISIBLE);
				views.tv_status.setText("已结题");
				// INVISIBLE hides the countdown but keeps its space in the layout, unlike GONE.
				views.tv_time_limit.setVisibility(View.INVISIBLE);
			}

			if (map.containsKey("jobId")) {
				String jobId = map.get("jobId").toString();
				// The value "-1" shows as "其他"; any other jobId is shown as its raw text.
				if (jobId.equals("-1")) {
					views.tv_job.setText("其他");
				} else {
					views.tv_job.setText(jobId);
				}
			} else {
				views.tv_job.setText("");
			}
			if (map.containsKey("company")) {
				views.company.setText(map.get("company").toString());
			} else {
				views.company.setText("");
			}
			String point =  map.get("point").toString();
			String gold = map.get("gold").toString();
			// A blank or whitespace-only value becomes "0", e.g. point "" and gold "5" give
			// "0/5$".
			views.tv_gold.setText((point.trim().length() == 0 ? "0" : point) + "/"
					+ (gold.trim().length() == 0 ? "0" : gold) + "$");
			
			// The line limits are restored on every bind because the image branch lowers maxLines
			// to 1 on this recycled view.
			views.tv_question_content.setMinLines(1);
			views.tv_question_content.setMaxLines(3);

			String content = map.get("questionContent").toString();
			// The split regex matches only word-character keys; "Hi [=a1=] there" splits into "Hi
			// " and " there", while "[=a=]" alone yields an empty array because Java drops
			// trailing empty strings.
			String eg = "\\[=\\w+=\\]";
			String contents[]=content.split(eg);
			
			views.iv_question_image.setVisibility(View.GONE);
				if(map.containsKey("images")){
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) map.get("images");
				String key = "";
				// This pattern captures any characters between the markers, non-greedily, so each
				// match gives one key.
				Pattern p = Pattern.compile("\\[=(.*?)=\\]");
				Matcher m = p.matcher(content);
				// 取内容中第一个有对应图片的占位符
				while (m.find()) {
					key = m.group(1);
					if (images.containsKey(key)) {
						break;
					}
				}

				// An image is shown only if the chosen key exists and its entry has bigPhoto or
				// smallPhoto; bigPhoto wins when both are present.
				if (images != null && !images.isEmpty()
						&& images.containsKey(key)
						&& (images.get(key).containsKey("bigPhoto") || images.get(key).containsKey("smallPhoto"))) {

					String url = (images.get(key).containsKey("bigPhoto") ? images.get(key).get("bigPhoto") : images.get(key).get("smallPhoto")).toString();
					// small_w and small_h must be integer strings, and they pass through reset
					// before the view is resized.
					int small_w = Integer.valueOf(images.get(key).get("small_w").toString());
					int small_h = Integer.valueOf(images.get(key).get("small_h").toString());

					Handler_Ui.imageLLViewReset(views.iv_question_image, reset(small_w), reset(small_h), false);
					views.iv_question_image.setVisibility(View.VISIBLE);
					// When a thumbnail is shown, the text is cut to one line.
					views.tv_question_content.setMaxLines(1);
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(0, url,2), views.iv_question_image, App.app.options, new AnimateFirstDisplayListener());
							
				}
				// In this branch, only the text before the first placeholder is shown, and it is
				// hidden when blank, e.g. content starting with a placeholder.
				if(contents.length==0||contents[0].trim().length()==0){
					views.tv_question_content.setVisibility(View.GONE);
				}else{
					views.tv_question_content.setVisibility(View.VISIBLE);
					// The three full-width spaces indent the first line.
					views.tv_question_content.setText("　　　"+contents[0]);
				}
				
			}else{
				views.iv_question_image.setVisibility(View.GONE);
				views.tv_question_content.setVisibility(View.VISIBLE);
				// Without an images map, every placeholder is stripped and the whole text is
				// shown.
				views.tv_question_content.setText("　　　"+content.replaceAll(eg, ""));
			}
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		// Never returns 0, so the empty list still produces one placeholder row.
		return data.size() > 0 ? data.size() : 1;
	}
	
}

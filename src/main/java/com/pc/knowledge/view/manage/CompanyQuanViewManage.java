/*
 * Builds and fills the header of a company page. getView inflates the layout and runs the
 * injection that fills views, so it must run before setData. setData then shows the name, source
 * icon, a fraud or own-company label, the average score, counts, the cleaned intro text and the
 * logo.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;

/**
 * 公司圈头部：公司 logo、名称、评分、简介和题目数
 */
public class CompanyQuanViewManage {
	@InjectAll
	Views views;
	private View head;
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private class Views {
		public View company_label, go_marking;
		public ImageView title_image, source, label;
		public TextView title, scores_title, tv_content_title, question_number, paper_number, invite_number;
		public RatingBar scores;
	}

	public View getView(Context context, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		head = LayoutInflater.from(App.app).inflate(R.layout.activity_company_quan_head, null);
		Handler_Inject.injectOrther(this, head);
		return head;
	}

	@SuppressWarnings("unchecked")
	public void setData(HashMap<String, Object> company) {
		// A null company shows a not-found title and hides the rating entry.
		if (company == null) {
			views.title.setText("该公司不存在");
			views.go_marking.setVisibility(View.GONE);
			return;
		}
		views.company_label.setOnClickListener(clickListener);
		views.go_marking.setOnClickListener(clickListener);
		views.title.setText(company.get("name").toString());
		// String.valueOf turns a missing value into "null", so a missing source shows the person
		// icon and a missing fraud flag shows no label.
		views.source.setImageResource(String.valueOf(company.get("source")).equals("1") ? R.drawable.company_system
				: R.drawable.company_person);
		views.label.setVisibility(View.GONE);
		if (String.valueOf(company.get("fraud")).equals("1")) {
			views.label.setImageResource(R.drawable.cheat);
			views.label.setVisibility(View.VISIBLE);
		}
		// Checked after the fraud flag, so the user's own company label replaces the fraud label
		// when both apply.
		if (company.get("id").toString().equals(App.app.getSetting().getCompanyId())) {
			views.label.setImageResource(R.drawable.our);
			views.label.setVisibility(View.VISIBLE);
		}
		// 五项打分的平均分
		if (company.containsKey("scores")) {
			HashMap<String, Object> scores = (HashMap<String, Object>) company.get("scores");
			float total = 0;
			// Scores of 4, 3, 5, 4 and 4 add up to 20, giving a rating of 4.0 and the text "4.0分".
			for (String key : new String[] { "wagescore", "atmospherescore", "pressurescore", "jobscore", "prospectscore" }) {
				total += Float.valueOf(scores.get(key).toString());
			}
			views.scores.setRating(total / 5);
			views.scores_title.setText(String.format("%.1f分", total / 5));
		}
		if (company.containsKey("question_n"))
			views.question_number.setText(company.get("question_n").toString());
		if (company.containsKey("paper_n"))
			views.paper_number.setText(company.get("paper_n").toString());
		if (company.containsKey("invite_n"))
			views.invite_number.setText(company.get("invite_n").toString());
		if (company.containsKey("content"))
			views.tv_content_title.setText(company.get("content").toString().replaceAll("\\[=\\w+=\\]", ""));

		String logo = String.valueOf(company.get("logo"));
		HashMap<String, HashMap<String, Object>> images = (HashMap<String, HashMap<String, Object>>) company.get("images");
		// The logo field is a key into the images map, and that entry's bigPhoto name is turned
		// into a full URL.
		if (images != null && images.containsKey(logo)) {
			imageLoader.displayImage(Constant.ImageUrl.question_image(2, images.get(logo).get("bigPhoto").toString(), 2),
					views.title_image, App.app.options, new AnimateFirstDisplayListener());
		} else {
			views.title_image.setImageResource(R.drawable.logo_default);
		}
	}
}

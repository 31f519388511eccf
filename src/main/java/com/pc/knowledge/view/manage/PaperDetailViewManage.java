/*
 * Fills the header of a paper detail screen from a map of paper fields. getView stores the map and
 * listener, inflates the layout and runs injection, and the @InjectInit init then calls setData if
 * a map was given. setData can also be called later with fresh data. It sets the author block,
 * price, company title and an average rating. setRating and setCount update single fields
 * afterwards. setLoader must be called before any data with author images arrives.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Time;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;

public class PaperDetailViewManage extends ViewManageCommon {
	@InjectAll
	Views views;
	/**
	 * Kept so that the author-avatar click reads the latest map passed to setData.
	 */
	private HashMap<String, Object> paperInfo;
	private ImageLoader loader;
	/**
	 * One listener is shared by the storage icon, the company title and the rating area. The
	 * caller tells them apart by the clicked view.
	 */
	private OnClickListener clickListener;

	private class Views {
		public ImageView storage;
		public ImageView user_head;
		public ImageView sex;
		public TextView user_name;
		public TextView paper_type;
		public TextView paper_company;
		public RatingBar ratingbar;
		public TextView paper_time;
		public TextView paper_content;
		public TextView job_type;
		public TextView item_number;
		public LinearLayout rating;
		public TextView tv_gold;
		public TextView tv_buy_number;
		public LinearLayout second_content;
		public TextView paper_title;
	}

	public View getView(Context context, HashMap<String, Object> paperInfo,
			OnClickListener clickListener) {
		this.paperInfo = paperInfo;
		this.clickListener = clickListener;
		this.context = context;
		View v = LayoutInflater.from(App.app).inflate(
				R.layout.activity_paper_detail_head, null);
		Handler_Inject.injectOrther(this, v);
		return v;
	}

	/**
	 * Skips filling when getView received null, so the map can be supplied later through setData.
	 */
	@InjectInit
	private void init() {
		if (paperInfo != null) {
			setData(paperInfo);
		}

	}

	public void setData(final HashMap<String, Object> paperInfo) {
		this.paperInfo = paperInfo;
		// The avatar only becomes clickable for papers by other users. No listener is set for the
		// current user's own paper.
		if (!paperInfo.get("userId").toString()
				.equals(App.app.getSetting().getId())) {
			views.user_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("id", PaperDetailViewManage.this.paperInfo.get("userId").toString());
					context.startActivity(intent);
				}
			});
		}

		views.storage.setOnClickListener(clickListener);
		// This is overwritten below: with the nested nickname when the map is present, or with ""
		// when it is absent.
		views.user_name.setText(String.valueOf(paperInfo.get("nickName")));

		if (paperInfo.containsKey("nickName")) {
			// "nickName" holds a nested map with the author's images, sex and display name.
			HashMap<String, Object> nickName = (HashMap<String, Object>) paperInfo
					.get("nickName");
			if (nickName.containsKey("images")) {
				HashMap<String, Object> images = (HashMap<String, Object>) nickName
						.get("images");
				// loader must already be set through setLoader here, or this throws.
				loader.displayImage(Constant.ImageUrl.question_image(
						4, images.get("bigPhoto")
								.toString(), 2),
						views.user_head, App.app.options,
						new AnimateFirstDisplayListener());
			} else {
				views.user_head.setImageResource(R.drawable.demo_head3);
			}
			String sexs = nickName.get("sex").toString();
			// "-1" hides the icon, "0" and "1" pick the two drawables. Any other value leaves the
			// icon as it was.
			if (sexs.equals("-1")) {
				views.sex.setVisibility(View.GONE);
			} else if (sexs.equals("0")) {
				views.sex.setVisibility(View.VISIBLE);
				views.sex.setBackgroundResource(R.drawable.woman);
			} else if (sexs.equals("1")) {
				views.sex.setVisibility(View.VISIBLE);
				views.sex.setBackgroundResource(R.drawable.man);
			}

			String name = nickName.get("nickName").toString();
			views.user_name.setText(name);
		} else {
			views.user_name.setText("");
		}

		views.job_type.setText(paperInfo.get("jobLevelId").toString());

		if (paperInfo.containsKey("jobName")) {
			views.paper_type.setText(paperInfo.get("jobName").toString());
		}
		views.paper_content.setText(paperInfo.get("describes").toString());
		// creatTime is stored in seconds and is scaled to milliseconds, for example 1000 becomes
		// 1000000.
		long creatTime = Long.valueOf(paperInfo.get("creatTime").toString()) * 1000;
		Handler_Time handler_Time = Handler_Time.getInstance(creatTime);
		views.paper_time.setText(handler_Time.getTimestampSecond());
		// A price of "0" shows fixed free-of-charge texts instead of the buy count and price.
		if (paperInfo.get("price").toString().equals("0")) {
			views.tv_gold.setText("免费");
			views.tv_buy_number.setText("无需购买");
		} else {
			views.tv_buy_number.setText("已有"
					+ paperInfo.get("buyCount").toString() + "人购买");
			views.tv_gold.setText(new StringBuilder(
					paperInfo.get("price").toString()).append("$").toString());
		}

		if (paperInfo.containsKey("company")) {
			views.paper_title.setVisibility(View.VISIBLE);
			views.paper_title.setOnClickListener(clickListener);
			HashMap<String, Object> company = (HashMap<String, Object>) paperInfo
					.get("company");
			// The title shows as project(name), with each part trimmed first.
			views.paper_title.setText(new StringBuilder(company.get("project")
					.toString().trim()).append("(")
					.append(company.get("name").toString().trim()).append(")")
					.toString());
		} else {
			views.paper_title.setVisibility(View.GONE);
		}

		float count = 0.0f;
		// The average is score divided by scoreCount, for example 14 / 4 = 3.5. A count of 0 gives
		// 0 instead of dividing by zero.
		float total = (float) Integer.valueOf(paperInfo.get("score").toString());
		int number = Integer.valueOf(paperInfo.get("scoreCount").toString());

		if (number == 0) {
			count = 0.0f;
		} else {
			count = (total * 1.0f) / number;
		}

		views.ratingbar.setRating(count);

		views.rating.setOnClickListener(clickListener);
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}

	public View getStorageView() {
		return views.storage;
	}

	/**
	 * Recomputes the same average from new totals, for example after the user submits a rating.
	 */
	public void setRating(float total, int number) {
		float count = 0.0f;
		if (number == 0) {
			count = 0.0f;
		} else {
			count = total * 1.0f / number;
		}
		views.ratingbar.setRating(count);
	}

	public void setCount(int number) {
		views.item_number.setText("共" + number + "题");
	}
}

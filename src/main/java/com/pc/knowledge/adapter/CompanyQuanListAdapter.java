/*
 * Binds one list row per post map for a company feed: author, avatar, sex badge, title, relative
 * post time, answer count, an essence label, up to three thumbnail images and a text snippet.
 * getCount reports one row even with no data, so getView can return a status view instead of a
 * post row. Each row view caches its child views in a Views holder stored as the view's tag, and
 * recycled rows are reset before being refilled. Image rows add each full-size image URL to the
 * shared urls list, and the showBig listener is attached to those thumbnails.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CompanyQuanListAdapter extends CommonAdapter {

	public CompanyQuanListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
		super(context, data, imageLoader);

	}

	@Override
	public int getCount() {
		// Returns 1 for an empty list so the adapter still shows one row, the status view built in
		// getView.
		return data.size() > 0 ? data.size() : 1;
	}

	@Override
	public View getView(int position, View convertView) {
		// The single placeholder row exists only while data is empty, so position 0 gets the
		// status view and never reaches data.get.
		if (getCount() == 1 && data.size() == 0 && position == 0) {
			return getStatusView(4);
		}
		Views views;
		// Inflates fresh when there is nothing to recycle or the recycled view carries no Views
		// holder tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.activity_quan_item, null);
			views = new Views();
			views.tv_content_title = (TextView) convertView.findViewById(R.id.tv_content_title);
			views.nickname = (TextView) convertView.findViewById(R.id.nickname);
			views.type = (TextView) convertView.findViewById(R.id.type);
			views.company = (TextView) convertView.findViewById(R.id.company);
			views.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			views.creat_time = (TextView) convertView.findViewById(R.id.creat_time);
			views.tv_msg_number = (TextView) convertView.findViewById(R.id.tv_msg_number);
			views.label = (ImageView) convertView.findViewById(R.id.label);
			views.iv_question_image = (ImageView) convertView.findViewById(R.id.iv_question_image);
			views.iv_question_image2 = (ImageView) convertView.findViewById(R.id.iv_question_image2);
			views.iv_question_image3 = (ImageView) convertView.findViewById(R.id.iv_question_image3);
			views.user_head = (ImageView) convertView.findViewById(R.id.user_head);

			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}
		// Resets the avatar to the default first, because a recycled row may still show another
		// user's photo.
		views.user_head.setImageResource(R.drawable.demo_head3);
		HashMap<String, Object> quan = data.get(position);
		String content = quan.get("content").toString();
		// creatTime is stored in seconds; multiplying by 1000 gives the milliseconds
		// RelativeDateFormat receives.
		long creatime = Long.valueOf(quan.get("creatTime").toString()) * 1000L;
		views.creat_time.setText("发布于" + RelativeDateFormat.format(creatime));
		views.type.setVisibility(View.GONE);
		views.company.setVisibility(View.GONE);
		views.tv_msg_number.setText(quan.get("answer_count").toString());
		// Matches inline placeholders of the form "[=word=]". For "hello[=a=]world", split gives
		// ["hello","world"]. Text made only of placeholders, such as "[=a=]", splits to an empty
		// array.
		String eg = "\\[=\\w+=\\]";
		String[] contents = content.split(eg);
		if (contents.length == 0) {
			views.tv_content_title.setVisibility(View.GONE);
		} else {
			views.tv_content_title.setVisibility(View.VISIBLE);
		}
		// All three thumbnails are hidden up front so a recycled row never keeps images from an
		// earlier post; only slots filled below become visible again.
		views.iv_question_image.setVisibility(View.GONE);
		views.iv_question_image2.setVisibility(View.GONE);
		views.iv_question_image3.setVisibility(View.GONE);
		if (quan.containsKey("images")) {
			LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) quan
					.get("images");
			int count = 0;
			for (String key : images.keySet()) {
				String imageUrl = images.get(key).get("bigPhoto").toString(), big_url = images.get(key).get("bigPhoto")
						.toString();
				// For GIFs the displayed thumbnail comes from smallPhoto, while the tag and urls
				// entry still use bigPhoto.
				if (big_url.endsWith("gif") || big_url.endsWith("GIF")) {
					big_url = images.get(key).get("smallPhoto").toString();
				}
				int small_w = Integer.valueOf(images.get(key).get("small_w").toString());
				int small_h = Integer.valueOf(images.get(key).get("small_h").toString());
				// h is a float, so h / small_h is float division. With a ratio of 1, h = 150; a
				// 300x100 source gives w = 450 > 200, so isBig is true and the slot becomes
				// 200x150 with CENTER_CROP. A 100x150 source gives w = 100, so it is shown at
				// 100x150 with FIT_XY.
				float h = 150 * Handler_System.getHeightRoate();
				int w = (int) (h / small_h * small_w);
				boolean isBig = w > 200 * Handler_System.getHeightRoate() ? true : false;
				// Only the first three entries, in the LinkedHashMap's insertion order, fill a
				// slot; later entries still advance count but are not displayed.
				if (count == 0) {
					views.iv_question_image.setTag(Constant.ImageUrl.question_image(3, imageUrl, 1));
					views.iv_question_image.setOnClickListener(showBig);
					// Keeps each full image URL in urls only once, even when the same row is bound
					// again on scrolling.
					if (!urls.contains(Constant.ImageUrl.question_image(3, imageUrl, 1))) {
						urls.add(Constant.ImageUrl.question_image(3, imageUrl, 1));
					}
					views.iv_question_image.setVisibility(View.VISIBLE);
					if (isBig) {
						views.iv_question_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						views.iv_question_image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image, isBig ? (int) (200 * Handler_System
							.getWidthRoate()) : w, isBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) h,
							false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3, big_url, 2),
							views.iv_question_image, App.app.options, new AnimateFirstDisplayListener());
				} else if (count == 1) {
					views.iv_question_image2.setTag(Constant.ImageUrl.question_image(3, imageUrl, 1));
					views.iv_question_image2.setOnClickListener(showBig);
					if (!urls.contains(Constant.ImageUrl.question_image(3, imageUrl, 1))) {
						urls.add(Constant.ImageUrl.question_image(3, imageUrl, 1));
					}
					views.iv_question_image2.setVisibility(View.VISIBLE);
					if (isBig) {
						views.iv_question_image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						views.iv_question_image2.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image2, isBig ? (int) (200 * Handler_System
							.getWidthRoate()) : w, isBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) h,
							false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3, big_url, 2),
							views.iv_question_image2, App.app.options, new AnimateFirstDisplayListener());
				} else if (count == 2) {
					views.iv_question_image3.setTag(Constant.ImageUrl.question_image(3, imageUrl, 1));
					views.iv_question_image3.setOnClickListener(showBig);
					if (!urls.contains(Constant.ImageUrl.question_image(3, imageUrl, 1))) {
						urls.add(Constant.ImageUrl.question_image(3, imageUrl, 1));
					}
					views.iv_question_image3.setVisibility(View.VISIBLE);
					if (isBig) {
						views.iv_question_image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						views.iv_question_image3.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image3, isBig ? (int) (200 * Handler_System
							.getWidthRoate()) : w, isBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) h,
							false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3, big_url, 2),
							views.iv_question_image3, App.app.options, new AnimateFirstDisplayListener());
				}
				count++;
			}
			// With images present, the snippet is only the text before the first placeholder, and
			// the text view is hidden when that part is blank.
			if (contents.length == 0 || contents[0].trim().length() == 0) {
				views.tv_content_title.setVisibility(View.GONE);
			} else {
				views.tv_content_title.setVisibility(View.VISIBLE);
				content = contents[0];
			}
		} else {
			// Without images, placeholders are simply removed, so "hello[=a=]world" becomes
			// "helloworld".
			content = content.replaceAll(eg, "");
		}
		// The "nickName" entry is itself a map of user fields: nickName, sex and an optional
		// images map.
		if (quan.containsKey("nickName") && quan.get("nickName").toString().length() > 0) {
			HashMap<String, Object> user = (HashMap<String, Object>) quan.get("nickName");
			views.nickname.setText(user.get("nickName").toString());
			if (user.containsKey("images")) {
				HashMap<String, Object> photos = (HashMap<String, Object>) user.get("images");
				imageLoader.displayImage(Constant.ImageUrl.question_image(4, photos.get("bigPhoto").toString(), 2),
						views.user_head, App.app.options, new AnimateFirstDisplayListener());
			} else {
				views.user_head.setImageResource(R.drawable.demo_head3);
			}
			String sex = user.get("sex").toString();
			// The sex icon is not cached in Views, so it is looked up on every bind.
			ImageView sexView = (ImageView) convertView.findViewById(R.id.sex);
			// Sex "-1" hides the icon, "0" shows the woman drawable and "1" the man drawable.
			if (sex.equals("-1")) {
				sexView.setVisibility(View.GONE);
			} else if (sex.equals("0")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.woman);
			} else if (sex.equals("1")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.man);
			}

		} else {
			// With no user data, the name is cleared and the sex icon hidden, so nothing from a
			// recycled row shows through.
			views.nickname.setText("");
			convertView.findViewById(R.id.sex).setVisibility(View.GONE);
		}
		if (quan.containsKey("title")) {
			views.tv_title.setText(quan.get("title").toString());
		}
		// The label is hidden by default and shown only when isessence is "1".
		views.label.setVisibility(View.GONE);
		if (quan.get("isessence").toString().equals("1")) {
			views.label.setVisibility(View.VISIBLE);
			views.label.setImageResource(R.drawable.jinghua_label);
		}

		// Sets the snippet last, after content has been cut to its first segment or had its
		// placeholders removed.
		views.tv_content_title.setText(content);
		return convertView;
	}

	HashMap<String, Object> company;

	public void setCompany(HashMap<String, Object> company) {
		this.company = company;
	}

	/**
	 * Row view holder, stored as the row's tag so later binds skip the findViewById lookups.
	 */
	private class Views {
		public TextView tv_content_title, nickname, type, company, tv_title, creat_time, tv_msg_number, prise;
		public ImageView label, iv_question_image, iv_question_image2, iv_question_image3, user_head;

	}

}

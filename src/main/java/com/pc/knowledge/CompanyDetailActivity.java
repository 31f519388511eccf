/*
 * Shows a company profile from a map passed in the launching intent: name, basic text, web
 * address, logo, and a body text that can embed images. init fills the fixed views and then calls
 * setData. setData splits the content on [=id=] markers and places text views and image views in
 * order inside second_content, adding each image URL to the inherited urls list. Clicks on the
 * four entry rows reach onClick through the Views binder and open the question, paper, invite or
 * quan screens with this company's data.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公司页面
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_company_detail)
public class CompanyDetailActivity extends CommonActivity {

	@InjectAll
	Views views;

	/**
	 * Company map read from the "company" extra in init; onClick later passes it, or its id, on to
	 * the next screens.
	 */
	HashMap<String, Object> company;
	/**
	 * Copy of the company's "images" map (image id to photo data), used here only to find the
	 * logo's bigPhoto.
	 */
	HashMap<String, Object> images = new HashMap<String, Object>();

	@InjectInit
	void init() {
		hideUpload();
		hideRight();
		// An intent carrying a "quan" extra hides the quan entry row and the line above it.
		if (getIntent().hasExtra("quan")) {
			views.bottom_line.setVisibility(View.GONE);
			views.company_quan.setVisibility(View.GONE);
		}
		// Precondition: the caller must pass a map under "company" that has at least "name",
		// "logo" and "content" (the last is read in setData), or the toString calls throw
		// NullPointerException.
		company = (HashMap<String, Object>) getIntent().getSerializableExtra("company");
		setTopTitle("公司简介");
		views.title.setText(company.get("name").toString());

		views.company.setFocusable(false);
		views.company.setClickable(false);

		if (company.containsKey("basic")) {
			views.basic.setText(company.get("basic").toString());
		}
		if (company.containsKey("images")) {
			images.putAll((HashMap<String, Object>) company.get("images"));
		}
		String iconId = company.get("logo").toString();
		// A blank logo id, or one with no entry in images, leaves the logo view untouched.
		if (iconId.trim().length() != 0) {
			if (images.containsKey(iconId)) {
				String imagesurl = ((HashMap<String, Object>) images.get(iconId)).get("bigPhoto").toString();
				imageLoader.displayImage(Constant.ImageUrl.question_image(2, imagesurl, 0), views.logo, App.app.options,
						new AnimateFirstDisplayListener());
			}
		}
		if (company.containsKey("weburl")) {
			views.web.setText(company.get("weburl").toString());
		}

		setData(company);
	}

	public void click(View v) {
		switch (v.getId()) {
		}
	}

	public void setData() {
	}

	@InjectMethod({ @InjectListener(ids = { R.id.right_bt }, listeners = OnClick.class) })
	private void rightClick(View v) {

	}

	/**
	 * Bound to the four entry rows by the Views binder. The question, paper and invite screens get
	 * the whole company map under "companyId", while the quan screen gets only the id string under
	 * "id".
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.company_question:
			intent.setClass(this, CompanyQuestionActivity.class);
			intent.putExtra("companyId", company);
			startActivity(intent);
			break;
		case R.id.company_paper:
			intent.setClass(this, CompanyPaperActivity.class);
			intent.putExtra("companyId", company);
			startActivity(intent);
			break;
		case R.id.company_invite:
			intent.setClass(this, CompanyInviteQuanActivity.class);
			intent.putExtra("companyId", company);
			startActivity(intent);
			break;
		case R.id.company_quan:
			intent.setClass(this, CompanyQuanActivity.class);
			intent.putExtra("id", company.get("id").toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void ok(HashMap<String, Object> json, int from) {
	}

	@Override
	protected void err(ResponseEntity r) {
	}

	/**
	 * 设置公司详情显示内容
	 * 
	 * @param c 公司数据
	 */
	public void setData(HashMap<String, Object> c) {
		// Content holds text with image markers such as "[=a1=]". Splitting
		// "intro[=a1=]more[=b2=]" gives ["intro", "more"], because String.split drops trailing
		// empty strings. The id pattern yields "a1" and "b2", so text i is followed by image
		// ids[i]. The split pattern only matches \w ids, while the id pattern accepts any
		// characters between the brackets.
		String companyData = c.get("content").toString();
		String s = "\\[=\\w+=\\]";
		String rex = "\\[=(.*?)=\\]";

		String splitString[] = companyData.split(s);
		if (c.containsKey("images")) {
			HashMap<String, HashMap<String, Object>> images = (HashMap<String, HashMap<String, Object>>) c
					.get("images");
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(companyData);
			ArrayList<String> ids = new ArrayList<String>();
			while (matcher.find()) {
				String id = matcher.group(1);
				// Only marker ids that have an entry in the images map are kept, so ids can be
				// shorter than the number of markers.
				if (images.containsKey(id)) {
					ids.add(id);
				}
			}
			// Screen width in pixels; it is divided by each image's width to choose a display
			// scale.
			int screenWidth = Handler_System.getDisplayMetrics().get("width");
			// Length 0 happens when the content is made only of markers, e.g. "[=a=][=b=]", since
			// every piece is empty and split strips trailing empties. An empty content string
			// gives [""], length 1, so it takes the text path.
			if (splitString.length == 0) {
				views.company.setVisibility(View.GONE);
				/* 添加图片部分，没有文字，只有图片内容 */
				for (int i = 0; i < ids.size(); i++) {
					String url = images.get(ids.get(i)).get("bigPhoto").toString();
					// big_w and big_h must parse as integers, or Integer.valueOf throws
					// NumberFormatException.
					int imageWidth = Integer.valueOf(images.get(ids.get(i)).get("big_w").toString());
					int imageHeight = Integer.valueOf(images.get(ids.get(i)).get("big_h").toString());
					// Example with a 720 px screen: width 800 gives 0.9 and scale 1; width 500
					// gives 1.44, marked 100; width 300 gives 2.4 and scale 2 (600 px); width 200
					// gives 3.6 and scale 2.5. A width of 0 gives Infinity, which falls to 2.5.
					float zoom = screenWidth * 1.0f / imageWidth;
					if (zoom > 0 && zoom <= 1) {
						zoom = 1;
					} else if (zoom > 1 && zoom <= 2) {
						zoom = 100;
					} else if (zoom > 2 && zoom <= 3) {
						zoom = 2;
					} else {
						zoom = 2.5f;
					}
					zoom = zoom == 0 ? 1 : zoom;
					ImageView imageView = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(0, 5, 0, 5);
					// The tag stores the built image URL, and every image view shares the bigPhoto
					// click listener.
					imageView.setTag(Constant.ImageUrl.question_image(2, url, 0));
					imageView.setOnClickListener(bigPhoto);
					if (!urls.contains(Constant.ImageUrl.question_image(2, url, 0))) {
						urls.add(Constant.ImageUrl.question_image(2, url, 0));
					}
					// 100 is a marker value, not a factor: those images keep their original width
					// and height and the call gets true instead of false.
					if (zoom == 100) {
						Handler_Ui.imageLLViewReset(imageView, imageWidth, imageHeight, true);
					} else {
						Handler_Ui.imageLLViewReset(imageView, (int) (imageWidth * zoom), (int) (imageHeight * zoom),
								false);

					}

					views.second_content.addView(imageView);
					imageLoader.displayImage(Constant.ImageUrl.question_image(2, url, 0), imageView, App.app.options);
				}

				// Nothing else is shown in the image-only case, so the text handling below is
				// skipped.
				return;
			}
			if (splitString.length != 0) {
				for (int i = 0; i < splitString.length; i++) {
					String content = splitString[i];
					// The first segment reuses the layout's company TextView, and it is hidden if
					// blank. Literal backslash-n sequences in the content become real line breaks.
					if (i == 0) {
						if (content.trim().length() == 0) {
							views.company.setVisibility(View.GONE);
						} else {
							views.company.setText(content.replace("\\n", "\n"));
						}
					} else {
						if (content.trim().length() == 0) {

						} else {
							// Later segments get new TextViews that copy the layout params and
							// text size of the company view. The size is set in COMPLEX_UNIT_PX
							// because getTextSize returns pixels. Blank segments add no view.
							TextView tv = new TextView(this);
							tv.setLayoutParams(views.company.getLayoutParams());
							tv.setText(content.replace("\\n", "\n"));
							tv.setPadding(0, 3, 0, 3);
							tv.setTextColor(getResources().getColor(R.color.home_menu_title_p));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, views.company.getTextSize());
							views.second_content.addView(tv);
						}
					}
					// The image for this segment is placed right after its text, as long as an id
					// remains for index i.
					if (i < ids.size()) {
						String url = images.get(ids.get(i)).get("bigPhoto").toString();
						int imageWidth = Integer.valueOf(images.get(ids.get(i)).get("big_w").toString());
						int imageHeight = Integer.valueOf(images.get(ids.get(i)).get("big_h").toString());
						float zoom = screenWidth * 1.0f / imageWidth;
						if (zoom > 0 && zoom <= 1) {
							zoom = 1;
						} else if (zoom > 1 && zoom <= 2) {
							zoom = 100;
						} else if (zoom > 2 && zoom <= 3) {
							zoom = 2;
						} else {
							zoom = 2.5f;
						}
						zoom = zoom == 0 ? 1 : zoom;
						ImageView imageView = new ImageView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setTag(Constant.ImageUrl.question_image(2, url, 0));
						imageView.setOnClickListener(bigPhoto);
						imageView.setPadding(0, 5, 0, 5);
						if (zoom == 100) {
							Handler_Ui.imageLLViewReset(imageView, imageWidth, imageHeight, true);
						} else {
							Handler_Ui.imageLLViewReset(imageView, (int) (imageWidth * zoom), (int) (imageHeight * zoom),
									false);

						}
						if (!urls.contains(Constant.ImageUrl.question_image(2, url, 0))) {
							urls.add(Constant.ImageUrl.question_image(2, url, 0));
						}
						params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						views.second_content.addView(imageView);
						imageLoader.displayImage(Constant.ImageUrl.question_image(2, url, 0), imageView, App.app.options);
					}
				}
				/* 字数不够 */
				for (int k = splitString.length; k < ids.size(); k++) {
					// Adds the images left over when there are more ids than text segments. For
					// example, 1 segment and 3 ids draws ids[1] and ids[2] here.
					String url = images.get(ids.get(k)).get("bigPhoto").toString();
					int imageWidth = Integer.valueOf(images.get(ids.get(k)).get("big_w").toString());
					int imageHeight = Integer.valueOf(images.get(ids.get(k)).get("big_h").toString());
					float zoom = screenWidth * 1.0f / imageWidth;
					if (zoom > 0 && zoom <= 1) {
						zoom = 1;
					} else if (zoom > 1 && zoom <= 2) {
						zoom = 100;
					} else if (zoom > 2 && zoom <= 3) {
						zoom = 2;
					} else {
						zoom = 2.5f;
					}
					zoom = zoom == 0 ? 1 : zoom;
					ImageView imageView = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(0, 5, 0, 5);
					imageView.setTag(Constant.ImageUrl.question_image(2, url, 0));
					imageView.setOnClickListener(bigPhoto);
					if (zoom == 100) {
						Handler_Ui.imageLLViewReset(imageView, imageWidth, imageHeight, true);
					} else {
						Handler_Ui.imageLLViewReset(imageView, (int) (imageWidth * zoom), (int) (imageHeight * zoom),
								false);

					}
					params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					views.second_content.addView(imageView);
					if (!urls.contains(Constant.ImageUrl.question_image(2, url, 0))) {
						urls.add(Constant.ImageUrl.question_image(2, url, 0));
					}
					imageLoader.displayImage(Constant.ImageUrl.question_image(2, url, 0), imageView, App.app.options);
				}
			}
		} else {
			// 如果没有图片
			String content = companyData.replaceAll(s, "");
			// Without an images map, the markers are removed and only the text is shown.
			views.company.setText(content.replace("\\n", "\n"));
		}
	}

	/** 界面控件对象 */
	private class Views {
		/**
		 * Taps on these four rows are routed to onClick.
		 */
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public RelativeLayout company_question, company_paper, company_invite, company_quan;
		public TextView title, company, basic, web;
		public LinearLayout second_content;
		public ImageView logo, bottom_line;

	}

}

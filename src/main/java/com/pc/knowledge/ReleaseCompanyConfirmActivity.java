/*
 * Previews a company entry passed in the intent under "info" and, when the top bar's right text is
 * tapped, stores it in shared preferences and returns RESULT_OK. init fills the title and logo,
 * then setData lays out the content. setData splits the content at [=key=] markers, where each key
 * is the MD5 of a picked image's file path. It places text segments and pictures in turn, sizing
 * each picture from bounds decoded from its file without loading its pixels.
 */
package com.pc.knowledge;

import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.android.pc.util.MD5;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_release_company_confirm)
public class ReleaseCompanyConfirmActivity extends CommonActivity {
	private class Views {
		public LinearLayout second_content;
		public TextView company;
		public TextView title;
		public ImageView logo;
	}

	/**
	 * Requires the "info" extra to hold a ReleaseCompanyEntity, since its title, logo and content
	 * are read straight away.
	 */
	@InjectInit
	void init() {
		hideRight();
		hideUpload();
		setTopTitle(R.string.company_preview);

		showRightText(R.string.release_paper_submit);
		releaseCompanyEntity = (ReleaseCompanyEntity) getIntent()
				.getSerializableExtra("info");

		v.company.setFocusable(false);
		v.company.setClickable(false);

		v.title.setText(releaseCompanyEntity.getTitle());
		imageLoader.displayImage("file:///" + releaseCompanyEntity.getLogo(),
				v.logo, App.app.options);

		setData(releaseCompanyEntity);
	}

	@Override
	protected void err(ResponseEntity entity) {
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
	}

	@InjectAll
	Views v;
	ReleaseCompanyEntity releaseCompanyEntity;
	UserSetting setting;

	public void click(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Lays text and pictures out in reading order: segment i, then picture i. For example
	 * "A[=k1=]B[=k2=]C" gives segments A, B, C and keys k1, k2, shown as A, k1, B, k2, C. With no
	 * pictures the markers are only removed.
	 */
	public void setData(ReleaseCompanyEntity entity) {
		String content = entity.getContent();

		String eg = "\\[=\\w+=\\]";
		// split drops trailing empty strings, so content made only of markers gives an empty
		// array, and content ending in a marker gives fewer segments than keys.
		String[] contents = content.split(eg);

		if (entity.getImages().size() > 0) {// 有图片
			ArrayList<String> list = entity.getImages();
			HashMap<String, HashMap<String, Object>> images = new HashMap<String, HashMap<String, Object>>();
			for (String string : list) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; // 设为 true 则解析器不返回图片实例，但是可以获取尺寸
				BitmapFactory.decodeFile(string, options);

				HashMap<String, Object> value = new HashMap<String, Object>();
				value.put("bigPhoto", string);
				value.put("big_w", options.outWidth);
				value.put("big_h", options.outHeight);
				// Keyed by the MD5 of the file path, which is the text the content's markers are
				// matched against.
				images.put(MD5.Md5(string), value);
			}

			Pattern p = Pattern.compile("\\[=(.*?)=\\]");// 正则表达式
			Matcher m = p.matcher(content);

			// Keeps only markers whose key names a picked image, in the order they appear in the
			// content.
			ArrayList<String> keys = new ArrayList<String>();
			while (m.find()) {
				String key = m.group(1);
				if (images.containsKey(key))
					keys.add(key);
			}

			// Screen width in pixels; each picture's scale factor is chosen from it.
			int w = Handler_System.getDisplayMetrics().get("width");

			// No text at all: hide the company view and stack every matched picture in marker
			// order.
			if (contents.length == 0) {
				v.company.setVisibility(View.GONE);

				for (int i = 0; i < keys.size(); i++) {
					String picture = images.get(keys.get(i)).get("bigPhoto")
							.toString();
					int big_w = Integer.valueOf(images.get(keys.get(i))
							.get("big_w").toString());
					int big_h = Integer.valueOf(images.get(keys.get(i))
							.get("big_h").toString());

					// The scale is chosen by the ratio of screen width to image width. Up to 1
					// keeps the size; over 1 and up to 2 sets 100 as a flag for original size with
					// the last argument true; over 2 and up to 3 doubles it; anything else
					// multiplies by 2.5. At width 1080, a 400 px image gives 2.7 and is drawn 800
					// px wide, while a 600 px image gives 1.8 and takes the flag path.
					float roate = w * 1.0f / big_w;
					if (roate > 0 && roate <= 1) {
						roate = 1;
					} else if (roate > 1 && roate <= 2) {
						roate = 100;
					} else if (roate > 2 && roate <= 3) {
						roate = 2;
					} else {
						roate = 2.5f;
					}
					if (roate == 0) {
						roate = 1;
					}

					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setPadding(0, 5, 0, 5);

					if (roate == 100) {
						Handler_Ui.imageLLViewReset(img, big_w, big_h, true);
					} else {
						Handler_Ui.imageLLViewReset(img,
								(int) (big_w * roate), (int) (big_h * roate),
								false);
					}

					v.second_content.addView(img);
					imageLoader.displayImage("file:///" + picture, img,
							App.app.options);
				}
				return;
			}

			for (int i = 0; i < contents.length; i++) {
				String content_ = contents[i];
				// The first segment goes into the layout's own company view and is hidden when
				// blank. Later non-blank segments get new text views styled like it.
				if (i == 0) {
					if (content_.trim().length() == 0) {
						v.company.setVisibility(View.GONE);
					} else {
						v.company.setText(Html.fromHtml(content_));
					}
				} else {
					if (content_.trim().length() != 0) {
						TextView textView = new TextView(this);
						textView.setLayoutParams(v.company.getLayoutParams());
						textView.setText(Html.fromHtml(content_));
						textView.setPadding(0, 3, 0, 3);
						textView.setTextColor(getResources().getColor(
								R.color.home_menu_title_p));
						// getTextSize returns pixels, so the unit is set to px to copy the size
						// without scaling it a second time.
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								v.company.getTextSize());
						v.second_content.addView(textView);
					}
				}

				// Picture i follows segment i while matched pictures remain.
				if (i < keys.size()) {
					String picture = images.get(keys.get(i)).get("bigPhoto")
							.toString();
					int big_w = Integer.valueOf(images.get(keys.get(i))
							.get("big_w").toString());
					int big_h = Integer.valueOf(images.get(keys.get(i))
							.get("big_h").toString());

					float roate = w * 1.0f / big_w;
					if (roate > 0 && roate <= 1) {
						roate = 1;
					} else if (roate > 1 && roate <= 2) {
						roate = 100;
					} else if (roate > 2 && roate <= 3) {
						roate = 2;
					} else {
						roate = 2.5f;
					}
					if (roate == 0) {
						roate = 1;
					}

					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setPadding(0, 5, 0, 5);

					if (roate == 100) {
						Handler_Ui.imageLLViewReset(img, big_w, big_h, true);
					} else {
						Handler_Ui.imageLLViewReset(img,
								(int) (big_w * roate), (int) (big_h * roate),
								false);
					}

					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) img
							.getLayoutParams();
					v.second_content.addView(img);

					imageLoader.displayImage("file:///" + picture, img,
							App.app.options);
				}
			}

			// 如果内容被分割为三份，而图片是4张以上，则从第四张开始动态添加ImageView
			for (int i = contents.length; i < keys.size(); i++) {
				// Also catches pictures whose markers come after the last text, such as a trailing
				// marker, using the same sizing rules.
				String picture = images.get(keys.get(i)).get("bigPhoto")
						.toString();
				int big_w = Integer.valueOf(images.get(keys.get(i))
						.get("big_w").toString());
				int big_h = Integer.valueOf(images.get(keys.get(i)).get("big_h")
						.toString());

				float roate = w * 1.0f / big_w;
				if (roate > 0 && roate <= 1) {
					roate = 1;
				} else if (roate > 1 && roate <= 2) {
					roate = 100;
				} else if (roate > 2 && roate <= 3) {
					roate = 2;
				} else {
					roate = 2.5f;
				}
				if (roate == 0) {
					roate = 1;
				}

				ImageView img = new ImageView(this);
				img.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setPadding(0, 5, 0, 5);

				if (roate == 100) {
					Handler_Ui.imageLLViewReset(img, big_w, big_h, true);
				} else {
					Handler_Ui.imageLLViewReset(img, (int) (big_w * roate),
							(int) (big_h * roate), false);
				}

				v.second_content.addView(img);
				imageLoader.displayImage("file:///" + picture, img,
						App.app.options);
			}
		} else {
			// No pictures: the markers are stripped and the whole text is shown as HTML in one
			// view.
			v.company.setText(Html.fromHtml(content.replaceAll(eg, "")));
		}
	}

	/**
	 * Bound to the top bar's right text, which init shows as the submit action.
	 */
	@InjectMethod({ @InjectListener(listeners = OnClick.class, ids = R.id.right_text) })
	private void rightClick(View view) {
		comment();
	}

	/*
	 * 默认作为草稿保存
	 */
	private void comment() {
		releaseCompanyEntity.setStatus(1);

		// The entity's name serves as its key in the company-data preferences store. An entity
		// without a name gets the current time in milliseconds, so later saves of the same entity
		// overwrite that entry. The creation time is refreshed on each save.
		if (releaseCompanyEntity.getName() != null) {
			releaseCompanyEntity.setCreatTime(System.currentTimeMillis());
			Handler_SharedPreferences.saveObject(
					Constant.Upload.getCompanyData(),
					releaseCompanyEntity.getName(), releaseCompanyEntity);
		} else {
			String name = System.currentTimeMillis() + "";
			releaseCompanyEntity.setName(name);
			releaseCompanyEntity.setCreatTime(System.currentTimeMillis());
			Handler_SharedPreferences.saveObject(
					Constant.Upload.getCompanyData(), name,
					releaseCompanyEntity);
		}

		// RESULT_OK tells the calling screen that the entity was stored.
		setResult(RESULT_OK);
		finish();
	}
}

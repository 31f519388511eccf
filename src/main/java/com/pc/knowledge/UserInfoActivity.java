/*
 * Shows one user's profile. init reads the user id from the launching Intent, and getUserInfo
 * requests it with key 34. The shared ok callback stores the returned map in user, and loadingHead
 * fills the views from it. The avatar loads through listener, which copies it into v.back and
 * draws a blurred, downscaled copy behind v.mengban. Tapping v.attention sends a toggle request
 * with key 37, and only its success makes ok flip the cached hasAttention flag and icon, so the
 * toggle does nothing until user is loaded.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.FastBlur;
import com.pc.knowledge.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

@InjectLayer(value = R.layout.activity_user_info, parent = R.id.ll_contain)
public class UserInfoActivity extends CommonActivity {

	/**
	 * 用户信息 *
	 */
	HashMap<String, Object> user;

	@SuppressWarnings("deprecation")
	@InjectInit
	void init() {
		hideRight();
		hideUpload();
		Handler_Ui.resetRLBack(v.back, v.mengban, v.head, v.front);
		// The caller must supply the id extra; click forwards the same extra to each section
		// screen.
		String id = getIntent().getStringExtra("id");

		getUserInfo(id);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param id
	 */
	private void getUserInfo(String id) {
		showToast("获取用户信息......");

		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("sessionid", App.app.getSetting().getSessionId());
		param.put("userId", id);
		InternetConfig config = Constant.getInternetConfig();
		// The key comes back to ok and selects the branch that stores the profile.
		config.setKey(34);
		getData("https://api.knowledge.example/konwledge/phone/front/user/getUserInfo",
				param, config);
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		switch (key) {
		case 34:
			// Replaces the cached profile, which loadingHead then renders.
			user = (HashMap<String, Object>) data.get("data");
			loadingHead();
			break;
		// Success of the toggle sent by attention. The flag flips by the same rule attention used
		// to build the request: a missing flag becomes "1", "1" becomes "0", and anything else
		// becomes "1".
		case 37:
			if(user.containsKey("hasAttention")) {
				if(user.get("hasAttention").toString().equals("1")) {
					user.put("hasAttention", "0");
					v.attention.setBackgroundResource(R.drawable.attention);
				} else {
					user.put("hasAttention", "1");
					v.attention.setBackgroundResource(R.drawable.attentioned);
				}
			} else {
				user.put("hasAttention", "1");
				v.attention.setBackgroundResource(R.drawable.attentioned);
			}

			break;
		}
	}

	@Override
	protected void err(ResponseEntity entry) {
		// Any failure only shows a toast, whichever key sent the request, so user and the
		// attention icon keep their state.
		showToast("网络错误，请求失败");
	}

	private void loadingHead() {
		if (user != null) {
			setTopTitle(user.get("nickName").toString());
			// With images present, the big photo loads into v.head asynchronously and listener
			// builds the blurred background. Without it, the bundled our_back image is blurred at
			// once instead.
			if(user.containsKey("images")) {
				HashMap<String,Object> images = (HashMap<String, Object>) user.get("images");
				imageLoader.displayImage(
						Constant.ImageUrl.question_image(4, images.get("bigPhoto").toString(), 0),
						v.head, App.app.options, listener);
			} else {
				v.back.setImageResource(R.drawable.our_back);
				Bitmap bkg = Util.convertViewToBitmap2(v.back);
				blur(bkg, v.mengban);
			}


			// Only the string "0" hides the VIP badge; any other value leaves it as the layout set
			// it.
			if(user.get("isVip").toString().equals("0")) {
				v.vip.setVisibility(ImageView.GONE);
			}
			v.level.setText("LV." + user.get("levelID").toString());
			// status and online must hold integer text, or Integer.valueOf throws before the rest
			// of the views are filled.
			int status = Integer.valueOf(user.get("status").toString());
			int online = Integer.valueOf(user.get("online").toString());

			// Online shows only when both values are 1; for example status 1 with online 0 shows
			// status_break.
			if(status == 1 && online == 1) {
				v.online.setBackgroundResource(R.drawable.status_online);
			} else {
				v.online.setBackgroundResource(R.drawable.status_break);
			}
			// Sex "0" and "1" each pick an icon; any other value hides the view.
			if (user.get("sex").toString().equals("0")) {
				v.sex.setBackgroundResource(R.drawable.wuman_no_back);
			} else if (user.get("sex").toString().equals("1")) {
				v.sex.setBackgroundResource(R.drawable.man_no_back);
			} else {
				v.sex.setVisibility(View.GONE);
			}
			if(user.containsKey("hasAttention")) {
				if(user.get("hasAttention").toString().equals("1")) {
					v.attention.setBackgroundResource(R.drawable.attentioned);
				} else {
					v.attention.setBackgroundResource(R.drawable.attention);
				}
			} else {
				v.attention.setBackgroundResource(R.drawable.attention);
			}

			if(user.containsKey("jobName")) {
				v.job.setText(user.get("jobName").toString());
			} else {
				v.job.setText("其他");
			}
			// companyName is a nested map whose name is trimmed; without it a fixed placeholder
			// text is shown.
			if(user.containsKey("companyName")) {
				v.company_name.setVisibility(TextView.VISIBLE);
				HashMap<String,Object> company = (HashMap<String,Object>) user.get("companyName");
				v.company_name.setText(company.get("name").toString().trim());
			}else {
				v.company_name.setVisibility(TextView.VISIBLE);
				v.company_name.setText("暂未关联公司");
			}
			v.fensi_number.setText(user.get("attentions").toString());

			
			// Sum of the two invite counts, so invite_private 3 and invite_system 2 show "5". The
			// empty-string prefix turns the int into text.
			v.invite_number.setText(""+(Integer.valueOf(user.get("invite_private").toString()) + Integer.valueOf(user.get("invite_system").toString())));

		}
	}
	/**
	 * Bound by Views to the four section layouts. Each case picks the target activity, and every
	 * one receives the id extra this screen was started with.
	 */
	public void click(View view) {
		Intent in = new Intent();
		in.putExtra("id", getIntent().getStringExtra("id"));
		switch(view.getId()) {
			case R.id.question_lay:
				in.setClass(UserInfoActivity.this, UserQuestionActivity.class);
				break;
			case R.id.paper_lay:
				in.setClass(UserInfoActivity.this, UserPaperActivity.class);
				break;
			case R.id.quan_lay:
				in.setClass(UserInfoActivity.this, UserQuanActivity.class);
				break;
			case R.id.attention_lay:
				in.setClass(UserInfoActivity.this, UserAttentionActivity.class);
				break;
		}
		startActivity(in);
	}

	public void onClick(View view) {
		attention();
	}

	private void attention() {
		if (user == null) {
			return;
		}
		showToast("正在处理......");
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("id", user.get("id").toString());
		// The request asks for the opposite of the cached flag, with a missing flag counting as
		// not followed. The cache itself changes only in ok, once the server answers with key 37.
		if(user.containsKey("hasAttention")) {
			if(user.get("hasAttention").toString().equals("1")) {
				param.put("hasAttention", "0");
			} else {
				param.put("hasAttention", "1");
			}
		} else {
			param.put("hasAttention", "1");
		}
		param.put("type", "0");
		param.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(37);
		getData("https://api.knowledge.example/konwledge/phone/front/user/attention",
				param, config);
	}

	/**
	 * Receives the avatar load that loadingHead starts for v.head.
	 */
	SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// The same bitmap fills both v.back and the head view. v.back is then rendered to
				// a bitmap and blurred onto v.mengban.
				v.back.setImageBitmap(loadedImage);
				((ImageView) view).setImageBitmap(loadedImage);
				Bitmap bkg = Util.convertViewToBitmap2(v.back);
				if (bkg != null) {
					blur(bkg, v.mengban);
					v.back.destroyDrawingCache();
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On failure the bundled background is used instead, rendered through the drawing
			// cache and blurred. The cache is released whether or not a bitmap came out.
			v.back.setImageResource(R.drawable.our_back);
			v.back.buildDrawingCache();
			Bitmap bkg = v.back.getDrawingCache();
			if (bkg != null) {
				blur(bkg, v.mengban);
			}
			v.back.destroyDrawingCache();
		}
	};

	/**
	 * Draws bkg into a bitmap one eighth the size of v.mengban's layout params, shifted by the
	 * view's left and top so the matching region lines up. It then blurs that bitmap with radius 2
	 * and sets it as the view's background, where it is stretched back to full size. For example,
	 * a 720x400 area gives a 90x50 bitmap. Width and height must be fixed positive sizes, because
	 * createBitmap rejects a zero or negative size.
	 */
	private void blur(Bitmap bkg, View view) {
		float radius = 2;
		float scaleFactor = 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.mengban
				.getLayoutParams();

		Bitmap overlay = Bitmap
				.createBitmap((int) (params.width / scaleFactor),
						(int) (params.height / scaleFactor),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the eightfold downscale before the blur.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
				overlay));
	}

	private class Views {
		public ImageView back;
		public ImageView mengban;
		public ImageView head;
		public ImageView front;
		public ImageView vip;
		public TextView level;
		public ImageView online;

		public ImageView sex;
		public TextView job;
		public TextView company_name;
		public TextView fensi_number;
		public TextView invite_number;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public ImageView attention;
		
		@InjectBinder(listeners = OnClick.class, method = "click")
		public View question_lay;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public View paper_lay;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public View quan_lay;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public View attention_lay;
		
	}

	@InjectAll
	Views v;
}

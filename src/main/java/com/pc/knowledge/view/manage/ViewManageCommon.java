/*
 * Renders a reply's text by splitting it at [=key=] markers into the template TextView, extra
 * TextViews and inline ImageViews, and opens a swipeable viewer when an image is tapped. addReplay
 * fills the shared urls list with each image's full address and tags each ImageView with that same
 * address. The click listeners look that tag up in urls to get a start index, then pass the whole
 * list to an activity or dialog. The context field must be set before addReplay or any listener
 * runs, because both build views or start activities from it.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_Ui;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ImagePagerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.ACache;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用管理 View 类
 */
public class ViewManageCommon {
	Context context;
    /** 大图地址集合 */
    protected ArrayList<String> urls = new ArrayList<String>();
    /** 图片加载 */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /** 本地缓存文件 */
    protected ACache mCache = null;
	
	/**
	 * Matches the tapped view's tag as a string against urls; a tag not in the list does nothing,
	 * and a null tag throws.
	 */
	View.OnClickListener show = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = urls.indexOf(v.getTag().toString());
			if (position != -1) {
				String[] images = new String[urls.size()];
				imageBrower(position, urls.toArray(images));
			}
		}
	};
	
	/**
	 * The array and index go into the "image_urls" and "image_index" extras for ImagePagerActivity
	 * to read.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//防止错误Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag
		context.startActivity(intent);
	}
	
	/**
	 * 添加回复的内容(显示回复(能替换展示回复的图片)) 
	 * @param second_content(评论的LinearLayout 容器)
	 * @param hashMap(回复的内容Map)
	 * @param content(回复的易读内容)
	 * @param tv(TextView 模版)
	 * @param type(图片地址类型)
	 */
	protected void addReplay(LinearLayout second_content,HashMap<String,Object> hashMap,String content,TextView tv,int type){
		//[=smilie_1=]
		String eg = "\\[=\\w+=\\]";
		// Clears views left from an earlier call, so binding the same container again does not
		// stack duplicate rows.
		second_content.removeAllViews();
		if(hashMap.containsKey("images")){
			@SuppressWarnings("unchecked")
			LinkedHashMap<String,HashMap<String,Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) hashMap.get("images");
			// Trailing empty pieces are dropped by split. For "[=x=][=y=]" the contents array is
			// empty, so the template is hidden and both images come from the second loop.
			String[] contents = content.split(eg);
			Pattern p = Pattern.compile("\\[=(.*?)=\\]");
			Matcher m = p.matcher(content);
			ArrayList<String> keys = new ArrayList<String>();
			String key;
			// Only markers found in the images map become keys, kept in text order; text piece i
			// is followed by the image for keys.get(i).
			while (m.find()) {
				key = m.group(1);
				if(images.containsKey(key)){
					keys.add(key);
				}
			}
			if(contents.length == 0){
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);
			}
			for(int i = 0;i<contents.length;i++){
				String content_ = contents[i];//回复的内容
				if(i == 0){
					// Blank leading text hides the template instead of showing an empty line.
					if(content_.trim().length() == 0){
						tv.setVisibility(View.GONE);
					}else{
						tv.setText(content_);
					}
				}else{
					TextView rp = new TextView(context);
					rp.setLayoutParams(tv.getLayoutParams());
					rp.setText(content_);
					rp.setPadding(0, 3, 0, 3);
					rp.setTextColor(context.getResources().getColor(R.color.home_menu_title_p));
					// getTextSize returns pixels, so the copy sets its size in px to match the
					// template exactly.
					rp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
					second_content.addView(rp);
				}
				if(i < keys.size()){
					// This throws if an entry lacks bigPhoto, small_w or small_h, or if the sizes
					// are not integers.
					String big = images.get(keys.get(i)).get("bigPhoto").toString();
					int small_w = Integer.valueOf(images.get(keys.get(i)).get("small_w").toString());
					int small_h = Integer.valueOf(images.get(keys.get(i)).get("small_h").toString());
					ImageView view = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin=1;
					params.bottomMargin=0;
					view.setLayoutParams(params);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					// The tag holds the variant-1 address that taps look up in urls, while
					// displayImage below loads the variant-2 address into the view.
					view.setTag(Constant.ImageUrl.question_image(type, big, 1));//设置回复的图片
					view.setOnClickListener(bigPhoto);
					// Passes the thumbnail's width and height to Handler_Ui.imageLLViewReset
					// before any bitmap arrives.
					Handler_Ui.imageLLViewReset(view, small_w, small_h,false);
					second_content.addView(view);
					if(!urls.contains(Constant.ImageUrl.question_image(type, big, 1))){
						urls.add(Constant.ImageUrl.question_image(type, big, 1));
					}
					imageLoader.displayImage(Constant.ImageUrl.question_image(type, big, 2),view, App.app.options , new AnimateFirstDisplayListener());
				}
			}//end for
			// Adds the images left over once the text pieces run out; with two keys and one piece,
			// keys.get(1) is added here.
			for(int j = contents.length;j<keys.size();j++){
				String big = images.get(keys.get(j)).get("bigPhoto").toString();
				int small_w = Integer.valueOf(images.get(keys.get(j)).get("small_w").toString());
				int small_h = Integer.valueOf(images.get(keys.get(j)).get("small_h").toString());
				ImageView view = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin=1;
				params.bottomMargin=0;
				view.setLayoutParams(params);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(Constant.ImageUrl.question_image(type, big, 1));//设置回复的图片
				view.setOnClickListener(bigPhoto);
				Handler_Ui.imageLLViewReset(view, small_w, small_h,false);
				second_content.addView(view);
				if(!urls.contains(Constant.ImageUrl.question_image(type, big, 1))){
					urls.add(Constant.ImageUrl.question_image(type, big, 1));
				}
				imageLoader.displayImage(Constant.ImageUrl.question_image(type, big, 2),view, App.app.options , new AnimateFirstDisplayListener());
			}
		}else{
			// With no images map, markers are simply stripped and the whole text fills the
			// template.
			tv.setText(content.replaceAll(eg, ""));
		}
	}

	/**
	 * Uses the same lookup as show and opens the full-screen pager activity.
	 */
	View.OnClickListener showBig = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = urls.indexOf(v.getTag().toString());
			if (position != -1) {
				String[] images = new String[urls.size()];
				imageBrower(position, urls.toArray(images));
			}
		}
	};

	/**
	 * Set on every ImageView addReplay builds; it opens the pager as a dialog instead of an
	 * activity.
	 */
	View.OnClickListener bigPhoto = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 int position = urls.indexOf(v.getTag().toString());
			 if(position != -1){
				 String[] images = new String[urls.size()];
				 imageBrowerDialog(position, urls.toArray(images));
			 }
		 }
	};
	
	/**
	 * 大图浏览(弹窗)
	 * @param position 当前图片的位置
	 * @param urls 图片地址
	 */
	private void imageBrowerDialog(int position, String[] urls) {
		// Takes the same extras as imageBrower, so both viewers read one format.
		Intent intent = new Intent(context, ImagePagerDialog.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//防止错误Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag
		context.startActivity(intent);
	}
	
}

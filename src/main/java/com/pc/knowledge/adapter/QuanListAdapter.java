/*
 * Binds a list of post maps to list rows, reusing each row's child views through a holder kept in
 * the view's tag. With empty data the count is reported as 1, and that row is the status view from
 * the base class. Each row shows the author, the relative post time, the answer count, a circle
 * label chosen by the "t" value, an essence badge, the leading text and up to three thumbnails.
 * Each thumbnail's tag holds its large-image URL, which is also added once to the shared urls
 * list, and clicks go to showBig. Because rows are recycled, state that varies per post is reset
 * before each bind.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class QuanListAdapter extends CommonAdapter {

	public QuanListAdapter (Context mContext,ArrayList<HashMap<String, Object>> mData, ImageLoader mImageLoader){
		super( mContext, mData,mImageLoader);

	}

	@Override
	public int getCount() {
		// Never returns 0, so an empty list still yields one row for the status view.
		return data.size() > 0 ? data.size() : 1;
	};

	@Override
	public View getView(int position, View view) {

		// Position 0 of an empty list is the placeholder row from getCount, and it bypasses the
		// holder entirely.
		if (getCount() == 1 && data.size() == 0 && position == 0) {
			return getStatusView();
		}

		Views views;
		// A view without a holder tag, such as the status view, is not reused, and a fresh row is
		// inflated instead.
		if (view != null&&view.getTag()!=null) {
			views = (Views)view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.activity_quan_item, null);
			views = new Views();

			views.tv_content_title = (TextView) view.findViewById(R.id.tv_content_title);
			views.nickname = (TextView) view.findViewById(R.id.nickname);
			views.type = (TextView) view.findViewById(R.id.type);
			views.company = (TextView) view.findViewById(R.id.company);
			views.tv_title = (TextView) view.findViewById(R.id.tv_title);
			views.creat_time = (TextView) view.findViewById(R.id.creat_time);
			views.tv_msg_number = (TextView) view.findViewById(R.id.tv_msg_number);
			views.label = (ImageView) view.findViewById(R.id.label);
			views.iv_question_image=(ImageView) view.findViewById(R.id.iv_question_image);
			views.iv_question_image2=(ImageView) view.findViewById(R.id.iv_question_image2);
			views.iv_question_image3=(ImageView) view.findViewById(R.id.iv_question_image3);
			views.user_head = (ImageView) view.findViewById(R.id.user_head);
			view.setTag(views);
		}
		// Resets to the default avatar so a recycled row does not keep the previous post's head.
		views.user_head.setImageResource(R.drawable.demo_head3);
		HashMap<String, Object> quan = data.get(position);
		String content = quan.get("content").toString();
		// creatTime is read as seconds and scaled to milliseconds, e.g. 60 becomes 60000.
		long creatime=Long.valueOf(quan.get("creatTime").toString())*1000;
		views.creat_time.setText("发布于"+ RelativeDateFormat.format(creatime));
		String imageTagRegex = "\\[=\\w+=\\]";
		String[] contents = content.split(imageTagRegex);	
		if (contents.length == 0 ) {
			views.tv_content_title.setVisibility(View.GONE);
		} else {
			views.tv_content_title.setVisibility(View.VISIBLE);
		}

		views.tv_msg_number.setText(quan.get("answer_count").toString());

		// All three thumbnails start hidden so a recycled row drops its previous post's images.
		// Only the slots filled below are shown again.
		views.iv_question_image.setVisibility(View.GONE);
		views.iv_question_image2.setVisibility(View.GONE);
		views.iv_question_image3.setVisibility(View.GONE);
	
		if (quan.containsKey("images")) {
			String imageUrl="";
			LinkedHashMap<String,HashMap<String,Object>> images=(LinkedHashMap<String,HashMap<String,Object>>)quan.get("images");
			int count=0;
			// LinkedHashMap keeps insertion order, so the first three images fill the slots in
			// order. Later images are still parsed but are not shown.
			for(String key:images.keySet()){
				 imageUrl=images.get(key).get("bigPhoto").toString();
				
				String big_url=images.get(key).get("bigPhoto").toString();
				// For GIFs the displayed thumbnail falls back to smallPhoto, while the tag and the
				// urls entry still use bigPhoto through imageUrl.
				if(big_url.endsWith("gif")||big_url.endsWith("GIF")){
				
					big_url=images.get(key).get("smallPhoto").toString();
				}
				int w = Integer.valueOf(images.get(key).get("small_w").toString());
				int h = Integer.valueOf(images.get(key).get("small_h").toString());
				// fix is the target height, 150 scaled by the screen height ratio. k is the width
				// that keeps the aspect ratio at that height. With ratio 1, w=300 and h=150 give
				// k=300, which is over 200, so the image is center-cropped into a 200x150 box.
				// w=100 and h=150 give k=100, so it is stretched with FIT_XY into 100x150. The
				// division is in float, so h=0 gives infinity, which casts to Integer.MAX_VALUE
				// and counts as long.
				float fix =150*Handler_System.getHeightRoate();
				int k =(int)(fix/h*w);
				boolean longImage=false;
				if(k>200*Handler_System.getHeightRoate()){// 图片过宽时改为居中裁剪
					longImage=true;
				}
				if(count==0){
					views.iv_question_image.setTag(Constant.ImageUrl.question_image(3,imageUrl,1));
					views.iv_question_image.setOnClickListener(showBig);
					// urls gathers each distinct large-image URL across rows, so binding the same
					// row again adds nothing.
					if(!urls.contains(Constant.ImageUrl.question_image(3,imageUrl,1))){
						urls.add(Constant.ImageUrl.question_image(3,imageUrl,1));
					}
					views.iv_question_image.setVisibility(View.VISIBLE);
					if(longImage){
						views.iv_question_image.setScaleType(ScaleType.CENTER_CROP);
					}else{
						views.iv_question_image.setScaleType(ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image, longImage?(int)(200*Handler_System.getWidthRoate()):k, longImage?(int)(150*Handler_System.getHeightRoate()):(int)(fix), false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3,big_url, 2), views.iv_question_image,App.app.options,new AnimateFirstDisplayListener());
					
				}else if(count==1){
					views.iv_question_image2.setTag(Constant.ImageUrl.question_image(3,imageUrl,1));
					views.iv_question_image2.setOnClickListener(showBig);
					if(!urls.contains(Constant.ImageUrl.question_image(3,imageUrl,1))){
						urls.add(Constant.ImageUrl.question_image(3,imageUrl,1));
					}
					views.iv_question_image2.setVisibility(View.VISIBLE);
					if(longImage){
						views.iv_question_image2.setScaleType(ScaleType.CENTER_CROP);
					}else{
						views.iv_question_image2.setScaleType(ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image2, longImage?(int)(200*Handler_System.getWidthRoate()):k, longImage?(int)(150*Handler_System.getHeightRoate()):(int)(fix), false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3,big_url, 2), views.iv_question_image2,App.app.options,new AnimateFirstDisplayListener());
					
				}else if(count==2){
					views.iv_question_image3.setTag(Constant.ImageUrl.question_image(3,imageUrl,1));
					views.iv_question_image3.setOnClickListener(showBig);
					if(!urls.contains(Constant.ImageUrl.question_image(3,imageUrl,1))){
						urls.add(Constant.ImageUrl.question_image(3,imageUrl,1));
					}
					views.iv_question_image3.setVisibility(View.VISIBLE);
					if(longImage){
						views.iv_question_image3.setScaleType(ScaleType.CENTER_CROP);
					}else{
						views.iv_question_image3.setScaleType(ScaleType.FIT_XY);
					}
					Handler_Ui.imageRLViewReset(views.iv_question_image3, longImage?(int)(200*Handler_System.getWidthRoate()):k, longImage?(int)(150*Handler_System.getHeightRoate()):(int)(fix), false);
					imageLoader.displayImage(Constant.ImageUrl.question_image(3,big_url, 2), views.iv_question_image3,App.app.options,new AnimateFirstDisplayListener());
					
				}
				
				count++;
			}
			
			// With images, only the text before the first tag is kept, and a blank leading segment
			// hides the title.
			if (contents.length == 0||contents[0].trim().length() == 0 ) {
				views.tv_content_title.setVisibility(View.GONE);
			} else {
				views.tv_content_title.setVisibility(View.VISIBLE);
				content=contents[0];
			}
			
		}else{
			 // Without images, the whole text is shown with every tag removed.
			 content = content.replaceAll(imageTagRegex, "");
		}
		// The "nickName" key holds the author map, which supplies the nickname, the avatar images
		// and the sex.
		if (quan.containsKey("nickName")&&quan.get("nickName").toString().length()>0) {
			HashMap<String,Object> user=(HashMap<String,Object>)quan.get("nickName");
			views.nickname.setText(user.get("nickName").toString());
			if(user.containsKey("images")){
				HashMap<String, Object> photos=(HashMap<String,Object>)user.get("images");
				imageLoader
				.displayImage(Constant.ImageUrl.question_image(4,
						photos.get("bigPhoto").toString(), 2), views.user_head, App.app.options,new AnimateFirstDisplayListener());
			}else{
				views.user_head.setImageResource(R.drawable.demo_head3);
			}
			String sex=user.get("sex").toString();
			// The sex icon is not kept in the holder, so it is looked up on each bind. "-1" hides
			// it, and "0" and "1" pick the two icons.
			ImageView sexImageView=(ImageView) view.findViewById(R.id.sex);
			if(sex.equals("-1")){
				sexImageView.setVisibility(View.GONE);
			}else if(sex.equals("0")){
				sexImageView.setVisibility(View.VISIBLE);
				sexImageView.setBackgroundResource(R.drawable.woman);
			}else if(sex.equals("1")){
				sexImageView.setVisibility(View.VISIBLE);
				sexImageView.setBackgroundResource(R.drawable.man);
			}
		}else{
			views.nickname.setText("");
			view.findViewById(R.id.sex).setVisibility(View.GONE);
		}

		// Both labels start hidden, and each "t" value below shows type with its own text.
		// "quan_i" also shows company when a company map is present, and "quan_t" shows type only
		// when a theme is present.
		views.type.setVisibility(View.GONE);
		views.company.setVisibility(View.GONE);
		if(quan.containsKey("t")){
			String t=quan.get("t").toString();	
			if(t.equals("quan_c")){
				views.type.setText( "公司圈");
				if (quan.containsKey("company")) {
					HashMap<String,Object> company=(HashMap<String,Object>)quan.get("company");
					views.type.setText(company.get("name")+"公司圈");						
				}
				views.type.setVisibility(View.VISIBLE);
			}
			if(t.equals("quan_j")){
				views.type.setVisibility(View.VISIBLE);
				views.type.setText( quan.get("jobName").toString()+"圈");	
			}
			if(t.equals("quan_p")){
				views.type.setVisibility(View.VISIBLE);
				views.type.setText( "码农圈");	
			}
			if(t.equals("quan_i")){
				views.type.setVisibility(View.VISIBLE);
				views.type.setText( "面试圈");	
				if (quan.containsKey("company")) {
					HashMap<String,Object> company=(HashMap<String,Object>)quan.get("company");
					views.company.setText(company.get("name").toString());
					views.company.setVisibility(View.VISIBLE);
				}
			}
			if(t.equals("quan_t")){
				if(quan.containsKey("theme")){
					views.type.setVisibility(View.VISIBLE);
					views.type.setText( quan.get("theme").toString()+"圈");	
				}	
			}
			
		}
		if(quan.containsKey("title")){
			views.tv_title.setText(quan.get("title").toString());
		}
		views.label.setVisibility(View.GONE);
		// isessence is read without a presence check. Only the value "1" shows the badge.
		if (quan.get("isessence").toString().equals("1")) {
			views.label.setVisibility(View.VISIBLE);
			views.label.setImageResource(R.drawable.jinghua_label);
		}

		// This is set last because content may have been narrowed to its first segment or stripped
		// of tags above.
		views.tv_content_title.setText(content);

		return view;
	}
	/**
	 * The holder is cached in each row's tag so findViewById runs only when a row is inflated.
	 */
	private class Views {
		public ImageView user_head;
		public TextView tv_content_title;
		public TextView nickname;
		public TextView company;
		public TextView tv_title; 
		public TextView type; 
		public ImageView iv_question_image;
		public ImageView iv_question_image2;
		public ImageView iv_question_image3;
		public ImageView label;
		public TextView prise;
		public TextView creat_time;
		public TextView tv_msg_number;
	}
}

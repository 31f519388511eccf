/*
 * Binds each post record from the inherited data list into a list row: relative creation time, up
 * to three thumbnails, author name, avatar and sex icon, a circle-type label, title, reply count,
 * a label image when isessence is "1", and the post text. When data is empty, getCount reports one
 * row and getView returns the inherited status view instead of a post. Row widgets are found once
 * and cached in a Views holder set as the row's tag, so recycled rows skip findViewById. Each
 * thumbnail's tag URL is added once to the inherited urls list, which the inherited showBig
 * listener searches to open the pager at the tapped image.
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

public class BBSItemAdapter extends CommonAdapter {
	public BBSItemAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}

	@Override
	public View getView(int position, View convertView) {
		// The lone placeholder row exists only because getCount returns 1 for empty data; checking
		// data.size()==0 keeps a real one-item list from getting the status view.
		if(getCount() ==1&&data.size()==0&&position==0){
			convertView = getStatusView();			
		}else{
			Views views;
			// A recycled view without a tag is the status view from getStatusView, which carries
			// no Views holder, so it must be inflated afresh instead of cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(mContext,
						R.layout.activity_quan_item, null);
				views = new Views();
				
				views.tv_content_title = (TextView) convertView
						.findViewById(R.id.tv_content_title);
				views.nickname = (TextView) convertView.findViewById(R.id.nickname);
				views.type = (TextView) convertView.findViewById(R.id.type);
				views.company = (TextView) convertView.findViewById(R.id.company);
				views.tv_msg_number = (TextView) convertView.findViewById(R.id.tv_msg_number);
				
				views.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				views.creat_time = (TextView) convertView.findViewById(R.id.creat_time);
				
				views.label=(ImageView) convertView.findViewById(R.id.label);
				views.iv_question_image = (ImageView) convertView.findViewById(R.id.iv_question_image);
				views.iv_question_image2 = (ImageView) convertView.findViewById(R.id.iv_question_image2);
				views.iv_question_image3 = (ImageView) convertView.findViewById(R.id.iv_question_image3);
				views.user_head = (ImageView) convertView.findViewById(R.id.user_head);
				convertView.setTag(views);
			} else {
				views = (Views) convertView.getTag();
			}
			// The avatar is reset to the default first so a recycled row never keeps the previous
			// author's picture while the new one loads.
			views.user_head.setImageResource(R.drawable.demo_head3);
			HashMap<String, Object> quan = data.get(position);
			String content = quan.get("content").toString();
			
			// The stored value is multiplied by 1000 before formatting, e.g. 1500 becomes 1500000,
			// so it is treated as seconds.
			long creatime = Long.valueOf(quan.get("creatTime").toString())*1000;
			views.creat_time.setText("发布于"+RelativeDateFormat.format(creatime));
			//替换  图片
			String eg = "\\[=\\w+=\\]";
			// Splitting on [=key=] markers leaves the text between them; split drops trailing
			// empty strings, so "[=a=][=b=]" gives an empty array, "[=a=]hi" gives {"", "hi"} and
			// "hi[=a=]" gives {"hi"}.
			String[] contents = content.split(eg);
			//没有内容
			if(contents.length == 0){//防止全部是图片的情况下
				views.tv_content_title.setVisibility(View.GONE);
			}else{
				views.tv_content_title.setVisibility(View.VISIBLE);
			}
				
			// All three thumbnails are hidden first so a recycled row shows only as many slots as
			// this post has images.
			views.iv_question_image.setVisibility(View.GONE);
			views.iv_question_image2.setVisibility(View.GONE);
			views.iv_question_image3.setVisibility(View.GONE);
			// 有图
			if (quan.containsKey("images")) {
				LinkedHashMap<String, HashMap<String, Object>> images = 
						(LinkedHashMap<String, HashMap<String, Object>>) quan.get("images");
				int count = 0;
				// The LinkedHashMap iterates in insertion order, so the first three images fill
				// slots one to three; any further images are counted but never shown.
				for(String key:images.keySet()){
					String big_url = images.get(key).get("bigPhoto").toString();
					int small_w = Integer.valueOf(images.get(key).get("small_w").toString());
					int small_h = Integer.valueOf(images.get(key).get("small_h").toString());
					// h is the target height, 150 scaled by the device height ratio, and w keeps
					// the thumbnail's aspect ratio at that height; with ratio 1 and a 300x100
					// thumbnail, h=150 and w=(150/100)*300=450.
					float h =(150*Handler_System.getHeightRoate());
					int w = (int) ((h/small_h)*small_w);
					boolean isBig = false;
					// Wider than 200 scaled units makes the image big: its box is capped at 200 by
					// 150 scaled units and cropped; otherwise the box is exactly w by h with
					// FIT_XY, which matches the aspect ratio.
					if(w>200*Handler_System.getHeightRoate()){
						isBig = true;
					}
					if(count ==0){
						// The tag holds the URL built with last argument 1, the key showBig looks
						// up in urls, while the thumbnail itself loads the URL built with 2.
						views.iv_question_image.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
						views.iv_question_image.setOnClickListener(showBig);
						// The contains check keeps each URL once as rows rebind during scrolling,
						// so its index in urls stays stable for the pager.
						if(!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))){
							urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
						}
						views.iv_question_image.setVisibility(View.VISIBLE);
						if(isBig){
							views.iv_question_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}else{
							views.iv_question_image.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						
						Handler_Ui.imageRLViewReset(views.iv_question_image
								,isBig?(int)(200*Handler_System.getWidthRoate()):w
								,isBig?(int)(150*Handler_System.getHeightRoate()):(int)h, false);
						imageLoader.displayImage(Constant.ImageUrl.question_image(3, big_url, 2), views.iv_question_image, 
								App.app.options, new AnimateFirstDisplayListener());
					}else if(count ==1){
						// Same binding as the first slot, for the second image.
						views.iv_question_image2.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
						views.iv_question_image2.setOnClickListener(showBig);
						if(!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))){
							urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
						}
						views.iv_question_image2.setVisibility(View.VISIBLE);
						
						if(isBig){
							views.iv_question_image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}else{
							views.iv_question_image2.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						
						Handler_Ui.imageRLViewReset(views.iv_question_image2
								,isBig?(int)(200*Handler_System.getWidthRoate()):w
								,isBig?(int)(150*Handler_System.getHeightRoate()):(int)h, false);
						imageLoader.displayImage(
								Constant.ImageUrl.question_image(3, big_url, 2), views.iv_question_image2, 
								App.app.options, new AnimateFirstDisplayListener());
					}else if(count ==2){
						// Same binding as the first slot, for the third image.
						views.iv_question_image3.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
						views.iv_question_image3.setOnClickListener(showBig);
						if(!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))){
							urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
						}
						views.iv_question_image3.setVisibility(View.VISIBLE);
						if(isBig){
							views.iv_question_image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}else{
							views.iv_question_image3.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						
						Handler_Ui.imageRLViewReset(views.iv_question_image3
								,isBig?(int)(200*Handler_System.getWidthRoate()):w
								,isBig?(int)(150*Handler_System.getHeightRoate()):(int)h, false);
						imageLoader.displayImage(
								Constant.ImageUrl.question_image(3, big_url, 2), views.iv_question_image3, 
								App.app.options, new AnimateFirstDisplayListener());
					}
					count ++;
				}
				//防止全部是图片的情况下,那么这里只会有一段
				if(contents.length != 0&&contents[0].trim().length()!=0){
					views.tv_content_title.setVisibility(View.VISIBLE);
					// With images, only the text before the first marker is shown and later
					// segments are dropped.
					content = contents[0];
				}else{
					// Reached when the content starts with a marker or is only markers, so there
					// is no leading text to show.
					views.tv_content_title.setVisibility(View.GONE);
				}
			}else{
				// Without an images map, markers are removed and all text segments run together.
				content = content.replaceAll(eg,"");
			}
			
			
			// The nickName key holds a user map rather than a string; its toString length check
			// skips empty values before the nested map is read.
			if(quan.containsKey("nickName")&&quan.get("nickName").toString().length()>0){
				HashMap<String,Object> user = (HashMap<String, Object>) quan.get("nickName");
				views.nickname.setText(user.get("nickName").toString());
				if(user.containsKey("images")){
					HashMap<String,Object> photos = (HashMap<String, Object>) user.get("images");
					imageLoader.displayImage(Constant.ImageUrl.question_image(4, photos.get("bigPhoto").toString(), 2), 
							views.user_head, App.app.options, new AnimateFirstDisplayListener());
				}else{
					views.user_head.setImageResource(R.drawable.demo_head3);
				}				
				String sex = user.get("sex").toString();
				// The sex icon is not in the holder, so it is looked up on every bind; "-1" hides
				// it, "0" and "1" pick the woman or man drawable.
				ImageView  sexView = (ImageView) convertView.findViewById(R.id.sex);
				if(sex.equals("-1")){
					sexView.setVisibility(View.GONE);
				}else if(sex.equals("0")){
					sexView.setVisibility(View.VISIBLE);
					sexView.setBackgroundResource(R.drawable.woman);
				}else if(sex.equals("1")){
					sexView.setVisibility(View.VISIBLE);
					sexView.setBackgroundResource(R.drawable.man);
				}
			}else{
				views.nickname.setText("");
				convertView.findViewById(R.id.sex).setVisibility(View.GONE);
			}
			
			// Type and company are hidden before evaluating quan_type so unmatched types and
			// recycled rows show neither.
			views.type.setVisibility(View.GONE);
			views.company.setVisibility(View.GONE);
			if(quan.containsKey("quan_type")){
				String t = quan.get("quan_type").toString();
				// The label defaults to the plain company-circle text and is replaced by the
				// company name plus the suffix when a company map is present.
				if(t.equals("company")){
					views.type.setText("公司圈");
					if(quan.containsKey("company")){
						HashMap<String,Object> company = (HashMap<String, Object>) quan.get("company");
						views.type.setText(company.get("name")+"公司圈");
					}
					views.type.setVisibility(View.VISIBLE);
				}
				if(t.equals("job")){
					views.type.setVisibility(View.VISIBLE);
					views.type.setText(quan.get("jobName").toString()+"圈");
				}
				if(t.equals("acmen")){
					views.type.setVisibility(View.VISIBLE);
					views.type.setText("码农圈");
				}
				
				// Interview posts also show the company name in the separate company view.
				if(t.equals("invite")){
					views.type.setVisibility(View.VISIBLE);
					views.type.setText("面试圈");
					if(quan.containsKey("company")){
						HashMap<String,Object> company = (HashMap<String, Object>) quan.get("company");
						views.company.setText(company.get("name").toString());
						views.company.setVisibility(View.VISIBLE);
					}
					
				}
				if(t.equals("theme")&&quan.containsKey("theme")){
					views.type.setVisibility(View.VISIBLE);
					views.type.setText(quan.get("theme").toString()+"圈");
				}
			}
			
			if(quan.containsKey("title")){
				views.tv_title.setText(quan.get("title").toString());
			}
			if(quan.containsKey("answercount")){
				views.tv_msg_number.setText(quan.get("answercount").toString());
			}
			
			views.label.setVisibility(View.GONE);
			// isessence must be present in every record; only "1" shows the label image.
			if(quan.get("isessence").toString().equals("1")){
				views.label.setVisibility(View.VISIBLE);
				views.label.setImageResource(R.drawable.jinghua_label);
			}
			
			
			
			// Set last because content is by now either the text before the first marker or the
			// marker-stripped text.
			views.tv_content_title.setText(content);
			
		}
		return convertView;
	}
	
	/**
	 * Row widget cache created at inflation and reattached through the row's tag.
	 */
	private class Views {
		public TextView tv_content_title;
		public TextView company;
		public TextView nickname;
		public TextView type;
		public TextView tv_msg_number;
		
		public TextView creat_time;
		public ImageView iv_question_image;
		public ImageView iv_question_image2;
		public ImageView iv_question_image3;
		
		public ImageView user_head;
		public TextView prise;
		
		public TextView tv_title;
		public ImageView label;
	}

	@Override
	public int getCount() {
		// Reports one placeholder row for empty data so the status view has a slot to render in.
		return data.size()>0?data.size():1;
	}
}

/*
 * Binds comment rows of a discussion detail list to items through a tagged Views holder. Each row
 * shows the floor number, praise and tread counts, author name, avatar and sex icon, posting time,
 * either the content or a blocked notice, and the floor of the comment it replies to. The comment
 * area and the praise and tread areas are tagged with the row position and share the listener
 * passed in, so that listener can find the row. Tapping another user's avatar opens
 * UserInfoActivity, and the reply-floor label carries the replied-to map as its tag for the base
 * class's show listener.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_Time;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyQuanDeatilListViewAdapter extends CommonAdapter {
	/**
	 * Shared by the comment, praise and tread areas; each of them has the row position as its tag
	 * for this listener to read.
	 */
	private View.OnClickListener listener;

	public CompanyQuanDeatilListViewAdapter(Context mContext, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader, View.OnClickListener listener) {
		super(mContext, data, imageLoader);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size() > 0 ? data.size() : 1;
	}
	
	@Override
	public View getView(int position, View view) {
		// With empty data getCount still reports one row, so position 0 returns the base status
		// view instead of reading data.get(0).
		if(data.size() == 0 && position == 0) 
			return getStatusView();
		
		Views v;
		if(view != null && view.getTag() != null) {
			v = (Views) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.activity_quan_detail_item, null);

			v = new Views();
			v.comment_line = (ImageView) view.findViewById(R.id.comment_line);
			v.user_head = (ImageView) view.findViewById(R.id.user_head);
			v.iwantcomment = (TextView) view.findViewById(R.id.iwantcomment);

			v.answer_floot = (TextView) view.findViewById(R.id.answer_floot);

			v.reply = (TextView) view.findViewById(R.id.reply);
			v.reply_user = (TextView) view.findViewById(R.id.reply_user);
			v.answer_content = (TextView) view.findViewById(R.id.answer_content);
			v.answer_name = (TextView) view.findViewById(R.id.answer_name);

			v.praise = (TextView) view.findViewById(R.id.praise);
			v.tread = (TextView) view.findViewById(R.id.tread);
			v.praise_image = (RelativeLayout) view.findViewById(R.id.praise_image);
			v.tread_image = (RelativeLayout) view.findViewById(R.id.tread_image);
			v.praise_images = (ImageView) view.findViewById(R.id.praise_images);
			v.tread_images = (ImageView) view.findViewById(R.id.tread_images);
			v.best_question = (ImageView) view.findViewById(R.id.best_question);
			v.answer_time = (TextView) view.findViewById(R.id.answer_time);
			v.second_content = (LinearLayout) view.findViewById(R.id.second_content);
			v.comment_ll = (LinearLayout) view.findViewById(R.id.comment_ll);
			v.block = (LinearLayout) view.findViewById(R.id.block);

			view.setTag(v);
		}

		HashMap<String, Object> answer = data.get(position);

		// The position tag is rewritten on every bind, so a recycled view reports its current row
		// to the shared listener.
		v.comment_ll.setTag(position);
		v.comment_ll.setOnClickListener(listener);
		
		
		// The floor number gets the "楼" suffix, e.g. "3" becomes "3楼".
		v.answer_floot.setText(new StringBuilder(answer.get("floor").toString()).append("楼").toString());
		// The divider is hidden on the first row only and restored on the others, since views are
		// recycled.
		if (position == 0)
			v.comment_line.setVisibility(View.INVISIBLE);
		else
			v.comment_line.setVisibility(View.VISIBLE);

		v.praise.setText(answer.get("praise").toString());
		v.tread.setText(answer.get("tread").toString());
	
		
		/**
		 * 点击头像进去用户详情
		 */
		if(!answer.get("userId").toString().equals(App.app.getSetting().getId())) {
			// The user id is kept in the avatar's tag, so the click handler reads it from the
			// clicked view rather than from the row that first created the handler.
			v.user_head.setTag(answer.get("userId").toString());
			v.user_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("id", v.getTag().toString());
					mContext.startActivity(intent);
				}
			});
		} else {
			// Own comments get no avatar click; clearing the listener stops a recycled view from
			// keeping another row's handler.
			v.user_head.setOnClickListener(null);
		}
		
		/***
		 * 评论是否被屏蔽，被屏蔽时显示屏蔽提示
		 */
		v.block.setVisibility(View.GONE);
		// Any blockId other than "0" hides both content areas and shows the blocked notice;
		// otherwise the content, if present, is passed with both content views to the base
		// addReplay.
		if(!answer.get("blockId").toString().equals("0")) {
			v.second_content.setVisibility(View.GONE);
			v.answer_content.setVisibility(View.GONE);
			v.block.setVisibility(View.VISIBLE);

		} else {
			if(answer.containsKey("content")) {
				String content = answer.get("content").toString();
				addReplay(v.second_content, answer, content, v.answer_content, 3);
			}
		}
		
		if (answer.containsKey("nickName")) {
			HashMap<String, Object> nickName = (HashMap<String, Object>) answer.get("nickName");

			v.answer_name.setText(nickName.get("nickName").toString());

			// images must be a HashMap; a missing entry or any other type falls back to the
			// default head image.
			if (nickName.containsKey("images") && (nickName.get("images") instanceof HashMap)) {
				HashMap<String, Object> image = (HashMap<String, Object>) nickName.get("images");

				imageLoader.displayImage(Constant.ImageUrl.question_image(4, image.get("bigPhoto").toString(), 2),
						v.user_head, App.app.options, new AnimateFirstDisplayListener());

			} else {
				v.user_head.setImageResource(R.drawable.demo_head3);
			}
			
			// The sex icon is looked up on every bind because it is not in the holder: "-1" hides
			// it, "0" shows the woman icon and "1" the man icon.
			String sex = nickName.get("sex").toString();
			ImageView sex_image = (ImageView) view.findViewById(R.id.sex);
			if (sex.equals("-1")) {
				sex_image.setVisibility(View.GONE);
			} else if (sex.equals("0")) {
				sex_image.setVisibility(View.VISIBLE);
				sex_image.setBackgroundResource(R.drawable.woman);
			} else if (sex.equals("1")) {
				sex_image.setVisibility(View.VISIBLE);
				sex_image.setBackgroundResource(R.drawable.man);
			}
		}
		
	
		// Vote areas are forced visible and the reply labels hidden, so a recycled view starts
		// clean before this row's data is applied.
		v.praise_image.setVisibility(View.VISIBLE);
		v.tread_image.setVisibility(View.VISIBLE);
		/**
		 * 回复谁的评论 默认隐藏
		 */
		v.reply.setVisibility(View.GONE);
		v.reply_user.setVisibility(View.GONE);

		v.praise_image.setTag(position);
		v.tread_image.setTag(position);
		v.praise_image.setOnClickListener(listener);
		v.tread_image.setOnClickListener(listener);
		
		// Both vote icons reset to their normal state first; a declare of 0 then highlights tread,
		// 1 highlights praise, and any other value highlights neither.
		v.praise_images.setBackgroundResource(R.drawable.praise_n);
		v.tread_images.setBackgroundResource(R.drawable.trample_n);
	
		/**
		 * 判断用户是否顶过或者踩过
		 */
		if(answer.containsKey("declare")) {
			int declare = Integer.valueOf(answer.get("declare").toString());
			if (declare == 0) { //踩
				v.tread_images.setBackgroundResource(R.drawable.trample);
			} 
			if (declare == 1) { // 顶
				v.praise_images.setBackgroundResource(R.drawable.praise);
			}
		}
		
	
		// creatTime is in seconds and is scaled to milliseconds before Handler_Time formats it.
		Handler_Time time = Handler_Time.getInstance(Long.valueOf(answer.get("creatTime")
				.toString()) * 1000);
		v.answer_time.setText(time.getTimestampSecond());

		/**
		 * 加载楼中楼的信息
		 */
		if(answer.containsKey("reply")) {
			HashMap<String, Object> child = (HashMap<String, Object>) answer.get("reply");
			
			v.reply.setVisibility(View.VISIBLE);
			v.reply_user.setVisibility(View.VISIBLE);

			v.reply_user.setText(new StringBuilder(child.get("floor").toString()).append("楼").toString());
			v.reply_user.setTag(child);
			v.reply_user.setOnClickListener(show);
		}

		
		return view;
	}
	
	/**
	 * Caches the item's child views found once at inflation, so recycled items rebind without
	 * further findViewById calls.
	 */
	private class Views {
		public ImageView best_question;

		public ImageView comment_line;
		public ImageView user_head;
		public LinearLayout block;
		public TextView iwantcomment;
		public TextView answer_floot;
		public TextView reply;
		public TextView reply_user;
		public TextView answer_content;
		public TextView answer_name;
		public TextView praise;
		public ImageView praise_images;
		public ImageView tread_images;
		public TextView tread;
		public RelativeLayout praise_image;
		public RelativeLayout tread_image;
		public TextView answer_time;
		public LinearLayout second_content;
		public LinearLayout comment_ll;
		public TextView tv_question_title;
		public TextView tv_limit_time;
	}
}

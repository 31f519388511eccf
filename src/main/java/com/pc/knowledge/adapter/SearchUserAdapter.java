/*
 * Renders user search results as attention_item rows, caching child views in a Views holder kept
 * as the row's tag. An empty list shows a single placeholder from getStatusView, matching
 * getCount's minimum of 1. Each row shows the head image, nickname, job, level, VIP badge, online
 * state and sex icon. The invited count is the sum of invite_private and invite_system, e.g. 2 and
 * 3 show "被邀请：5". Numeric fields must be integer strings, or Integer.valueOf throws
 * NumberFormatException.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchUserAdapter extends CommonAdapter {
	/**
	 * Caches the child views of one inflated attention_item row.
	 */
	private class Views {
		public TextView nickname;
		public TextView job;
		public TextView level;
		public TextView fen;
		public TextView yao;
		public ImageView user_head;
		public ImageView sex;
		public ImageView vip;
		public ImageView status;
	}

	public SearchUserAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}

	@Override
	public View getView(int position, View convertView) {
        // The placeholder check runs before any inflation, so convertView is not touched for the
        // empty-list row.
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            convertView = getStatusView();
        } else {
		Views views;
		// A view is reused only if it carries the holder tag set after inflation.
		if (convertView != null && convertView.getTag() != null) {
			views = (Views) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.attention_item, null);
			views = new Views();
			views.nickname = (TextView) convertView.findViewById(R.id.nickname);
			views.job = (TextView) convertView.findViewById(R.id.job);
			views.level = (TextView) convertView.findViewById(R.id.level);
			views.fen = (TextView) convertView.findViewById(R.id.fen);
			views.yao = (TextView) convertView.findViewById(R.id.yao);

			views.user_head = (ImageView) convertView
					.findViewById(R.id.user_head);
			views.sex = (ImageView) convertView.findViewById(R.id.sex);
			views.vip = (ImageView) convertView.findViewById(R.id.vip);
			views.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(views);
		}

		HashMap<String, Object> item = data.get(position);
		// Without an "images" map, the default head drawable is set, so a recycled row does not
		// keep the previous user's picture.
		if (item.containsKey("images")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> images = (HashMap<String, Object>) item
					.get("images");
			imageLoader.displayImage(
					Constant.ImageUrl.question_image(4,
							images.get("bigPhoto").toString(), 2),
					views.user_head, App.app.options,
					new AnimateFirstDisplayListener());
		} else {
			views.user_head.setImageResource(R.drawable.demo_head3);
		}

		// 用户昵称
		views.nickname.setText(item.get("nickName").toString());

		// A missing jobName shows "其他".
		if (item.containsKey("jobName")) {
			views.job.setText(item.get("jobName").toString());
		} else {
			views.job.setText("其他");
		}

		// levelID is appended as-is, e.g. 3 gives "LV.3".
		views.level.setText("LV." + item.get("levelID").toString());

		// 粉丝数量
		views.fen.setText("粉丝：" + 0);
		// 被邀请的数量
		views.yao.setText("被邀请："
				+ (Integer.valueOf(item.get("invite_private").toString())
				+ Integer.valueOf(item.get("invite_system").toString())));

		// The badge is visible only when isVip is exactly the string "1".
		if (item.get("isVip").toString().equals("1")) {
			views.vip.setVisibility(View.VISIBLE);
		} else {
			views.vip.setVisibility(View.GONE);
		}

		if (item.get("isVip").toString().equals("1")) {
			views.vip.setVisibility(View.VISIBLE);
		} else {
			views.vip.setVisibility(View.GONE);
		}

		// 是否在线 "online":1, 1是在线，0不在线
		int status = Integer.valueOf(item.get("status").toString());
		int online = Integer.valueOf(item.get("online").toString());
		// The row shows online only when both status and online are 1; status 1 with online 0
		// shows status_break.
		if (status == 1 && online == 1) {
			views.status.setBackgroundResource(R.drawable.status_online);
		} else {
			views.status.setBackgroundResource(R.drawable.status_break);
		}

		// The value "0" and the value "1" each select an icon; any other value hides the view.
		if (item.get("sex").toString().equals("0")) {
			views.sex.setBackgroundResource(R.drawable.wuman_no_back);
		} else if (item.get("sex").toString().equals("1")) {
			views.sex.setBackgroundResource(R.drawable.man_no_back);
		} else {
			views.sex.setVisibility(View.GONE);
		}
        }
		return convertView;
	}

	@Override
	public int getCount() {
		// Reports at least one row so that the placeholder appears for an empty list.
		return data.size() > 0 ? data.size() : 1;
	}
}

/*
 * Binds task maps to rows of the task item layout, labelling each row by its one-based position
 * and building its texts from the task's type, description and points. Type "1" and other types
 * get different prefixes, type "2" also shows an invite count, and the arrow and status widgets
 * reflect whether the task is finished or still available. An empty list reports one row, which
 * getView turns into the inherited status view; other rows reuse a tagged Views holder.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserTaskListAdapter extends CommonAdapter {
	public UserTaskListAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
		super(mContext, data, imageLoader);
	}

	@Override
	public View getView(int position, View convertView) {
		if (getCount() == 1 && data.size() == 0 && position == 0)
			return getStatusView();

		Views view;
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.user_task_item, null);
			view = new Views();

			view.index = (TextView) convertView.findViewById(R.id.index);
			view.notice = (TextView) convertView.findViewById(R.id.notice);
			view.point = (TextView) convertView.findViewById(R.id.point);
			view.title = (TextView) convertView.findViewById(R.id.title);
			view.orther_title = (TextView) convertView
					.findViewById(R.id.orther_title);
			view.orther_number = (TextView) convertView
					.findViewById(R.id.orther_number);
			view.status = (TextView) convertView.findViewById(R.id.status);
			view.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);

			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// Position 0 is shown as task 1, position 4 as task 5.
		view.index.setText("任务" + (position + 1));
		view.notice.setText((item.get("type").toString().equals("1")?"新手任务：":"每日任务：")+item.get("desic").toString());
		view.title.setText((item.get("type").toString().equals("1")?"第一次":"每日任务：")+item.get("desic").toString());
		view.point.setText(item.get("point").toString()+"积分");
		// Cleared on every bind so a recycled row from a type 2 task does not carry its invite
		// text into a task of another type.
		view.orther_title.setText("");
		view.orther_number.setText("");
		if(item.get("type").toString().equals("2")){
			view.orther_title.setText("成功邀请注册");
			view.orther_number.setText(item.get("number")+"人");
		}
		
		view.jiantou.setVisibility(View.VISIBLE);
		// A finish key of any value hides the arrow and shows the status; otherwise the status is
		// hidden and the arrow stays unless able is "0".
		if(item.containsKey("finish")){
			view.jiantou.setVisibility(View.GONE);
			view.status.setVisibility(View.VISIBLE);
		}else{
			view.jiantou.setVisibility(View.VISIBLE);
			view.status.setVisibility(View.GONE);
			if(item.get("able").toString().equals("0"))
				view.jiantou.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size() > 0 ? data.size() : 1;
	}

	private class Views {
		public TextView index, notice, point, title,orther_title,orther_number,status;
		public ImageView jiantou;
	}
}

/*
 * Shows a list of user maps as rows with a nickname, a head image loaded through the image loader
 * or a default drawable, and a selection marker shown when the user appears in the caller's
 * selected list. Unlike the other adapters, getCount adds no placeholder row, so an empty list
 * shows nothing.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class YouZhiUserAdapter extends CommonAdapter {

	public class Views {
		public ImageView head;
		public ImageView select;
		public TextView nickName;
		public TextView number;
	}

	@InjectAll
	private Views view;
	private View.OnClickListener listener;
	private ArrayList<HashMap<String, Object>> selected;

	public YouZhiUserAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data,
			ArrayList<HashMap<String, Object>> selected,
			View.OnClickListener listener, ImageLoader imageLoader) {
		super(mContext, data, imageLoader);
		this.selected = selected;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.item_youzhi, null);
			// fills the @InjectAll "view" field from the inflated layout
			Handler_Inject.injectOrther(this, convertView);
			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}

		// 普通信息
		HashMap<String, Object> user = data.get(position);
		view.nickName.setText(user.get("nickName").toString());

		if (user.containsKey("images")) {
			HashMap<String, Object> images = (HashMap<String, Object>) user
					.get("images");
			imageLoader.displayImage(Constant.ImageUrl.question_image(4,
					images.get("bigPhoto").toString(), 2), view.head,
					App.app.options, new AnimateFirstDisplayListener());
		} else {
			view.head.setImageResource(R.drawable.demo_head3);
		}

		// contains compares maps with equals, so a selected entry matches when it holds the same
		// keys and values, not only when it is the same instance.
		if (selected.contains(data.get(position)))
			view.select.setVisibility(View.VISIBLE);
		else
			view.select.setVisibility(View.GONE);

		return convertView;
	}
}

/*
 * Renders a list of option rows from maps held by the CommonAdapter base. Each row shows its
 * "name" value as text, with a background colour chosen by whether its "select" value reads as
 * true.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectTimeAdapter extends CommonAdapter {

	public SelectTimeAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,
			View.OnClickListener itemClickListener, ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}

	@Override
	public View getView(int position, View convertView) {
		// A fresh row is inflated on every call instead of reusing the passed-in convertView.
		convertView = View.inflate(mContext, R.layout.dialog_job_item, null);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		// Boolean.valueOf gives true only for the text "true" in any letter case. Any other value,
		// such as "yes", gives false and the normal colour. A missing key throws on toString.
		boolean select = Boolean.valueOf(data.get(position).get("select")
				.toString());
		if (select) {
			title.setBackgroundColor(mContext.getResources().getColor(
					R.color.bt_blue_press));
		} else {
			title.setBackgroundColor(mContext.getResources().getColor(
					R.color.blue_normal));
		}
		title.setText(data.get(position).get("name").toString());
		return convertView;
	}

}

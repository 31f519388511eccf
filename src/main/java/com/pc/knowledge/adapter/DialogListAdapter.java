/*
 * Builds the rows of a dialog's option list from maps of values. Each row takes its title from the
 * first key it finds, checked in a fixed order, and hides the divider on the final row. A
 * "patterName" entry also shows a description and a fee notice built from "1" flags.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogListAdapter extends CommonAdapter {

	private ArrayList<HashMap<String, Object>> data;

	public DialogListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, null, null);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView) {
		// The row is inflated fresh on every call and convertView is ignored, so colour and
		// visibility changes cannot carry over between rows.
		View view = inflater.inflate(R.layout.item_dialog_list, null);
		TextView line = (TextView) view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		// Only the final row loses its divider: with 3 entries, position 2 hides it.
		if (position == data.size() - 1) {
			line.setVisibility(View.GONE);
		}
		TextView t_notice = (TextView) view.findViewById(R.id.t_notice), tv_describe = (TextView) view
				.findViewById(R.id.tv_describe), job_title = (TextView) view.findViewById(R.id.job_title);
		HashMap<String, Object> entity = data.get(position);
		// Key order decides the title, so a map holding both "jobName" and "name" shows "jobName".
		if (entity.containsKey("jobName")) {
			job_title.setText(entity.get("jobName").toString());
		} else if (entity.containsKey("levelName")) {
			job_title.setText(entity.get("levelName").toString());
		} else if (entity.containsKey("patterName")) {
			job_title.setTextColor(Color.parseColor("#519FFF"));
			tv_describe.setVisibility(View.VISIBLE);
			t_notice.setVisibility(View.VISIBLE);
			// This branch needs all four keys plus "sub_point" and "sub_gold", because a missing
			// key makes toString throw a NullPointerException.
			String mustVip = entity.get("mustVip").toString(), mustGold = entity.get("mustGold").toString(), mustPoint = entity
					.get("mustPoint").toString(), describe = entity.get("describe").toString();
			tv_describe.setText(describe + (mustVip.equals("1") ? "(必须为VIP)" : ""));
			// Each fee value must parse as an integer, or Integer.valueOf throws
			// NumberFormatException.
			int sub_point = Integer.valueOf(entity.get("sub_point").toString());
			int sub_gold = Integer.valueOf(entity.get("sub_gold").toString());
			job_title.setText(entity.get("patterName").toString());
			// The free-of-charge notice stays only when neither flag is "1".
			t_notice.setText("（亲，完全免费哦）");
			// For example, mustPoint "1" and mustGold "0" take the points-only notice in the
			// second branch.
			if (mustPoint.equals("1") && mustGold.equals("1")) {
				t_notice.setText("（亲，我们会收取" + sub_point + "积分或" + sub_gold + "金币的辛苦费哦）");
			} else if (mustPoint.equals("1") && !mustGold.equals("1")) {
				t_notice.setText("（亲，我们会收取" + sub_point + "积分的辛苦费哦）");
			} else if (!mustPoint.equals("1") && mustGold.equals("1")) {
				t_notice.setText("（亲，我们会收取" + sub_gold + "金币的辛苦费哦）");
			}
		} else if (entity.containsKey("limit_time")) {
			job_title.setText(entity.get("limit_time").toString());
		} else if (entity.containsKey("pay_number")) {
			job_title.setText(entity.get("pay_number").toString());
		} else if (entity.containsKey("cost")) {
			job_title.setText(entity.get("cost").toString());
		} else if (entity.containsKey("name")) {
			// Search highlight tags are rewritten as red font tags so that Html.fromHtml shows the
			// matched words in red.
			job_title.setText(Html.fromHtml(entity.get("name").toString().replace("<em>", "<font color=\"red\">")
					.replace("</em>", "</font>")));
		} else if (entity.containsKey("type")) {
			job_title.setText(entity.get("type").toString());
		}
		return view;
	}

}

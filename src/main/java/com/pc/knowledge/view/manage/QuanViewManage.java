/*
 * Builds and fills the header of a circle screen. getView stores the context, type and name,
 * inflates the header layout and hands it to Handler_Inject, which fills the Views holder and runs
 * init. init picks the title from the type. The setData methods then write counts and notice rows
 * into those views, and show and hide toggle the header.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanViewManage {
	private View head;
	private LayoutInflater inflate;
	@InjectAll
	Views views;
	private int type;
	private String name;
	Context context;
	private ImageLoader loader;

	private class Views {
		TextView title;
		TextView job_number;
		LinearLayout notices;
		TextView day_number;
		TextView all_number;
	}

	public View getView(Context context, int type, String name) {
		this.context = context;
		// type and name are stored before injection because init, run through the injector, reads
		// them.
		this.type = type;
		this.name = name;
		inflate = LayoutInflater.from(App.app);
		head = inflate.inflate(R.layout.activity_quan_head_common, null);
		Handler_Inject.injectOrther(this, head);
		return head;
	}

	@InjectInit
	public void init() {
		// Types 0 to 2 have fixed titles; any other value, such as 5, shows the name passed in.
		switch (type) {
		case 0:
			views.title.setText("职业圈子");
			break;
		case 1:
			views.title.setText("码农圈子");
			break;
		case 2:
			views.title.setText("面试圈子");
			break;
		default:
			views.title.setText(name);
			break;
		}
	}

	public void show() {
		head.setVisibility(View.VISIBLE);
	}

	public void hide() {
		head.setVisibility(View.GONE);
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}

	public void setData(String job_number, String day_number, String all_number) {
		views.job_number.setText(job_number);
		views.day_number.setText(day_number);
		views.all_number.setText(all_number);
	}

	/**
	 * Each call appends rows without clearing old ones, and a null list adds nothing.
	 */
	public void setData(ArrayList<HashMap<String, Object>> notices,
			OnClickListener clickListener) {
		if (notices != null) {
			int i = 0;
			for (HashMap<String, Object> item : notices) {
				View view = inflate
						.inflate(R.layout.item_system_laba, null);
				// The tag is the row's list index, so the shared listener can tell which notice
				// was tapped.
				view.setTag(i);
				view.setOnClickListener(clickListener);
				TextView notice = (TextView) view
						.findViewById(R.id.notice);
				// Every item needs a "title" entry, or toString fails on the missing value.
				notice.setText(item.get("title").toString());
				views.notices.addView(view);
				i++;
			}
		}

	}

}

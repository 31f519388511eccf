/*
 * Binds question maps from the inherited data list into rows. Each row shows a title, either a
 * countdown (open) or a closed label (resolved), and a thumbnail. When data is empty, getCount
 * still reports one row, so getView can return the inherited status view at position 0. Each row's
 * holder is cached in the view tag, so recycled views skip the findViewById lookups.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.view.TimeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyQuestionListAdapter extends CommonAdapter
{
	public MyQuestionListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader)
	{
		super(context, data, imageLoader);
	}

	@Override
	public View getView(int position, View convertView)
	{
		Views views = null;
		// A recycled view without a tag cannot supply a holder, so it is re-inflated just like a
		// missing one.
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = View.inflate(mContext,
					R.layout.activity_my_question_item, null);
			views = new Views();
			views.title = (TextView) convertView.findViewById(R.id.title);
			views.question_limit = (TimeTextView) convertView
					.findViewById(R.id.question_limit);
			views.title_image = (ImageView) convertView
					.findViewById(R.id.title_image);
			views.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(views);
		} else
		{
			views = (Views) convertView.getTag();
		}

		/** 首次获取没有数据显示状态项 **/
		if (getCount() == 1 && data.size() == 0 && position == 0)
		{
			// Used only when the list is empty and getCount has padded it to one row; the row view
			// bound above is dropped in favour of the status view.
			convertView = getStatusView();
		} else
		{
			HashMap<String, Object> question = data.get(position);
			// Any status other than 1 is treated as open. The status key must be present and
			// numeric, or Integer.valueOf throws.
			if (Integer.valueOf(question.get("status").toString()) != 1)
			{
				/** 未解决问题 **/
				views.status.setVisibility(View.GONE);
				views.question_limit.setVisibility(View.VISIBLE);
				// limitTime is in minutes and creatTime in seconds; both become milliseconds
				// before reaching the countdown view. For example, limitTime 30 gives 1,800,000
				// and creatTime 1,700 gives 1,700,000.
				long limitTime = Long.valueOf(question.get("limitTime")
						.toString()) * 60 * 1000;
				long creatTime = Long.valueOf(question.get("creatTime")
						.toString()) * 1000;
				views.question_limit.setLimtTime(creatTime, limitTime);
			} else
			{
				/** 已解决 **/
				views.status.setVisibility(View.VISIBLE);
				views.status.setText("已结题");
				views.question_limit.setVisibility(View.GONE);
			}

			// Question text embeds image placeholders of the form [=key=]. The title is only the
			// text before the first one, e.g. "Why red? [=a1=] see" yields "Why red? ".
			String content = question.get("questionContent").toString();
			String eg = "\\[=\\w+=\\]";
			String[] contents = content.split(eg);
			// Content made only of placeholders splits to an empty array, and content that starts
			// with a placeholder leaves an empty first piece; both cases hide the title.
			if (contents.length == 0 || contents[0].trim().length() == 0)
			{
				views.title.setVisibility(View.GONE);
			} else
			{
				views.title.setVisibility(View.VISIBLE);
				views.title.setText(contents[0]);
			}

			// Hidden first so a recycled row never keeps the previous question's thumbnail when
			// this question has no usable image.
			views.title_image.setVisibility(View.GONE);
			if (question.containsKey("images"))
			{
				@SuppressWarnings("unchecked")
				LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) question
						.get("images");

				String key = "";
				Pattern p = Pattern.compile("\\[=(.*?)=\\]");
				Matcher m = p.matcher(content);
				// Placeholders are tried in order, and the loop stops at the first key present in
				// images. If none matches, the leftover key is checked again below before any
				// thumbnail is shown.
				while (m.find())
				{
					key = m.group(1);
					if (images.containsKey(key))
					{
						break;
					}
				}

				if (images != null && !images.isEmpty()
						&& images.containsKey(key))
				{
					if (images.get(key).containsKey("bigPhoto")
							|| images.get(key).containsKey("smallPhoto"))
					{
						// bigPhoto is preferred when both sizes exist; smallPhoto is the fallback.
						String imageUrl = (images.get(key).containsKey("bigPhoto") ? images.get(key).get("bigPhoto")
								: images.get(key).get("smallPhoto")).toString();
						views.title_image.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								Constant.ImageUrl
										.question_image(0, imageUrl, 2),
								views.title_image, App.app.options,
								new AnimateFirstDisplayListener());
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public int getCount()
	{
		// Never returns zero, so an empty list still gets one row for the status view.
		return data.size() > 0 ? data.size() : 1;
	}

	private class Views
	{
		public TextView title, status;
		public ImageView title_image;
		public LinearLayout progressBar, detail;
		public TimeTextView question_limit;
	}
}

/*
 * Binds user maps into selectable rows showing avatar, level, nickname, job, invitation count, and
 * VIP, online and sex badges. The caller owns both the selected list and the click listener. The
 * adapter only reads selected to pick the marker drawable, and passes each avatar's row position
 * to the listener through the view tag. An empty data list still yields one row, filled by the
 * inherited status view.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class OnlineUserAdapter extends CommonAdapter
{
	/**
	 * Shared with the caller. contains relies on HashMap equality, so a different map with equal
	 * keys and values also counts as selected.
	 */
	private ArrayList<HashMap<String, Object>> selected;
	/**
	 * Attached to every avatar; the tapped row's position is available from the view's tag.
	 */
	private View.OnClickListener l;

	public OnlineUserAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,
			ArrayList<HashMap<String, Object>> selected,
			View.OnClickListener l, ImageLoader imageLoader)
	{
		super(context, data, imageLoader);
		this.selected = selected;
		this.l = l;
	}

	@Override
	public int getCount()
	{
		return data.size() > 0 ? data.size() : 1;
	}

	@Override
	public View getView(int position, View convertView)
	{
		// Checked before inflating, so the empty-state row never gets a holder.
		if (getCount() == 1 && data.size() == 0 && position == 0)
		{
			return getStatusView();
		}

		Views views = null;
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = View.inflate(mContext, R.layout.attention_item, null);
			views = new Views();
			views.nickname = (TextView) convertView.findViewById(R.id.nickname);
			views.job = (TextView) convertView.findViewById(R.id.job);
			views.level = (TextView) convertView.findViewById(R.id.level);
			views.fen = (TextView) convertView.findViewById(R.id.fen);
			views.yao = (TextView) convertView.findViewById(R.id.yao);
			views.selected = (ImageView) convertView.findViewById(R.id.selected);
			views.user_head = (ImageView) convertView
					.findViewById(R.id.user_head);
			views.sex = (ImageView) convertView.findViewById(R.id.sex);
			views.vip = (ImageView) convertView.findViewById(R.id.vip);
			views.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(views);
		} else
		{
			views = (Views) convertView.getTag();
		}

		// Every row map must carry levelID, nickName, invite_private, invite_system, isVip,
		// invite_msg, isPush, status, online and sex. Each is read with toString, so a missing key
		// throws.
		final HashMap<String, Object> item = data.get(position);
		if (item.containsKey("images"))
		{
			// The avatar path comes from bigPhoto inside the images map. Rows without images get
			// the bundled head drawable, which also replaces any picture left by a recycled row.
			HashMap<String, Object> images = (HashMap<String, Object>) item
					.get("images");
			imageLoader.displayImage(
					Constant.ImageUrl.question_image(4, images.get("bigPhoto")
							.toString(), 2), views.user_head, App.app.options,
					new AnimateFirstDisplayListener());
		} else
		{
			views.user_head.setImageResource(R.drawable.demo_head3);
		}
		
		views.level.setText("LV."+item.get("levelID").toString());
		// Storing the position in the tag lets the shared listener tell which row's avatar was
		// tapped.
		views.user_head.setTag(position);
		views.user_head.setOnClickListener(l);

		views.nickname.setText(item.get("nickName").toString());
		if (item.containsKey("jobName"))
		{
			views.job.setText(item.get("jobName").toString());
		} else
		{
			views.job.setText("其他");
		}
		views.fen.setText("粉丝：" + 0);
		// The invite count is the sum of both numeric fields, e.g. invite_private 2 and
		// invite_system 3 show 5.
		views.yao.setText("被邀请："
				+ (Integer.valueOf(item.get("invite_private").toString()) + Integer
						.valueOf(item.get("invite_system").toString())));

		if (item.get("isVip").toString().equals("1"))
		{
			views.vip.setVisibility(View.VISIBLE);
		} else
		{
			views.vip.setVisibility(View.GONE);
		}

		// A user with invite_msg or isPush equal to "0" gets a grey background and no selection
		// marker; everyone else gets white with the marker shown.
		if (item.get("invite_msg").toString().equals("0")
				|| item.get("isPush").toString().equals("0"))
		{
			convertView.setBackgroundColor(Color.parseColor("#EAEAEA"));
			views.selected.setVisibility(View.GONE);
		} else
		{
			convertView.setBackgroundColor(Color.WHITE);
			views.selected.setVisibility(View.VISIBLE);
		}

		// Only the marker drawable changes with selection; its visibility was already decided by
		// the push check above.
		if (selected.contains(item))
		{
			views.selected.setBackgroundResource(R.drawable.user_selected);
		} else
		{
			views.selected.setBackgroundResource(R.drawable.user_select_no);
		}

		if (item.get("isVip").toString().equals("1"))
		{
			views.vip.setVisibility(View.VISIBLE);
		} else
		{
			views.vip.setVisibility(View.GONE);
		}

		// The online icon needs both status 1 and online "1"; any other combination shows offline.
		// status must be numeric.
		int status = Integer.valueOf(item.get("status").toString());
		views.status.setVisibility(View.VISIBLE);
		if (status == 1 && item.get("online").toString().equals("1"))
		{
			views.status.setBackgroundResource(R.drawable.status_online);
		} else
		{
			views.status.setVisibility(View.VISIBLE);
			views.status.setBackgroundResource(R.drawable.status_offline);
		}

		// sex "0" and "1" pick the two icons; any other value hides the icon.
		if (item.get("sex").toString().equals("0"))
		{
			views.sex.setVisibility(View.VISIBLE);
			views.sex.setBackgroundResource(R.drawable.wuman_no_back);
		} else if (item.get("sex").toString().equals("1"))
		{
			views.sex.setVisibility(View.VISIBLE);
			views.sex.setBackgroundResource(R.drawable.man_no_back);
		} else
		{
			views.sex.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Views
	{
		public TextView nickname, job, level, fen, yao;
		public ImageView selected, user_head, sex, vip, status;
	}
}

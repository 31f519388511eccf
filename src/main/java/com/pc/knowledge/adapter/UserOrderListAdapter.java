/*
 * Binds a list of order maps to rows of the order item layout, showing order number, fee, creation
 * time and a status label, plus a clickable notice for orders awaiting payment. getCount and
 * getView work together so an empty list still yields one row, which getView replaces with the
 * inherited status view. Row widgets are cached in a Views holder stored as the row's tag and
 * reused when a row is recycled.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.util.Handler_Time;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserOrderListAdapter extends CommonAdapter {
	public UserOrderListAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader,
			View.OnClickListener listener) {
		super(mContext, data, imageLoader);
		this.listener = listener;
	}

	View.OnClickListener listener;

	String eg = "\\[=\\w+=\\]";

	@Override
	public View getView(int position, View convertView) {
		// Only reached when data is empty, because getCount then reports one placeholder row.
		if (getCount() == 1 && data.size() == 0 && position == 0)
			return getStatusView();

		Views view;
		// A recycled row without a tag is inflated again, so the cast below never meets a missing
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.user_order_item, null);
			view = new Views();

			view.num = (TextView) convertView.findViewById(R.id.num);
			view.time = (TextView) convertView.findViewById(R.id.time);
			view.notice = (TextView) convertView.findViewById(R.id.notice);
			view.status = (TextView) convertView.findViewById(R.id.status);
			view.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// The row position goes in the notice's tag so the one shared listener can tell which
		// order was clicked.
		view.notice.setTag(position);
		view.notice.setOnClickListener(listener);
		view.num.setText(item.get("out_trade_no").toString());
		if (item.get("trade_status").equals("TRADE_SUCCESS")) {
			view.status.setText("购买成功");
		}
		// Hidden first and shown again below only for WAIT_BUYER_PAY, so a recycled row never
		// keeps a stale visible notice.
		view.notice.setVisibility(View.GONE);
		if (item.get("trade_status").equals("WAIT_BUYER_PAY")) {
			view.status.setText("等待付款");
			view.notice.setVisibility(View.VISIBLE);
		}
		view.price.setText(item.get("total_fee").toString());
		// create_date is multiplied by 1000 before Handler_Time formats it, e.g. 1700 becomes
		// 1700000.
		Handler_Time time = Handler_Time.getInstance(Long.valueOf(
				item.get("create_date").toString()) * 1000);
		view.time.setText(time.getTimestampSecond());
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size() == 0 ? 1 : data.size();
	}

	protected void addTitle(TextView content_tv, String content) {
		final String eg = "\\[=\\w+=\\]";
		final String contents[] = content.split(eg);
		if (contents.length >= 1)
			content_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.add_photo, 0);
	}

	private class Views {
		public TextView num, time, notice, status, price;
	}
}

/*
 * Binds rows of a gold or points transaction history to a recycled item layout, caching child
 * views in a Views holder on the tag. An entry containing aftGold is treated as gold and any other
 * as points. Both kinds show the following: an in or out icon and background chosen by the sign of
 * the balance change, the signed onsume amount, the time, the description and the balance after.
 * When data is empty, getCount reports one row, which getView turns into the status view.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_Time;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyConsumeListAdapter extends CommonAdapter {

    public MyConsumeListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }

    private class Views {
        public TextView price_content, after_price, price, time;
        public ImageView clock;
        public LinearLayout top_back;
    }

    public View getView(final int position, View convertView) {
        Views view;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.activity_my_paper_item, null);
            view = new Views();
            view.clock = (ImageView) convertView.findViewById(R.id.clock);
            view.time = (TextView) convertView.findViewById(R.id.time);
            view.top_back = (LinearLayout) convertView.findViewById(R.id.top_back);
            view.after_price = (TextView) convertView.findViewById(R.id.after_price);
            view.price_content = (TextView) convertView.findViewById(R.id.price_content);
            view.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(view);
        } else {
            view = (Views) convertView.getTag();
        }

        // The holder is prepared before this check, but for empty data the inflated row is
        // discarded and the status view is returned in its place.
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            convertView = getStatusView();
            return convertView;
        }

        HashMap<String, Object> map = data.get(position);
        // The presence of aftGold selects gold; the points branch then requires aftPoint and
        // prePoint.
        if (map.containsKey("aftGold")) {
            //金币
            int goldChange = Integer.valueOf(map.get("aftGold").toString()) - Integer.valueOf(map.get("preGold").toString());
            // goldChange is aftGold minus preGold, and a zero change counts as outgoing. For
            // preGold 100 and aftGold 80 it is -20, so the out icons are used.
            if (goldChange > 0) {
                view.clock.setBackgroundResource(R.drawable.in_clock);
                view.top_back.setBackgroundResource(R.drawable.gold_in);
            } else {
                view.clock.setBackgroundResource(R.drawable.out_clock);
                view.top_back.setBackgroundResource(R.drawable.gold_out);
            }
            String price = map.get("onsume").toString();
            // The sign comes from the change while the number is the onsume value as stored, so
            // onsume 20 in that example shows as -20金币.
            view.price.setText((goldChange > 0 ? "+" : "-") + price + "金币");
            // time holds seconds and is converted to milliseconds before Handler_Time formats it.
            long time = Long.valueOf(map.get("time").toString()) * 1000;
            Handler_Time software_time = Handler_Time.getInstance(time);
            String timestamp_time = software_time.getTimestampSecond();
            view.time.setText(timestamp_time);
            String content = map.get("describes").toString().trim();
            view.price_content.setText(content);
            String after_price = map.get("aftGold").toString();
            // Shows the gold balance after the transaction.
            view.after_price.setText(after_price + "金币");
        } else {
            //积分
            int pointChange = Integer.valueOf(map.get("aftPoint").toString()) - Integer.valueOf(map.get("prePoint").toString());
            // Points follow the same rule with aftPoint minus prePoint, reusing the gold in and
            // out drawables.
            if (pointChange > 0) {
                view.clock.setBackgroundResource(R.drawable.in_clock);
                view.top_back.setBackgroundResource(R.drawable.gold_in);
            } else {
                view.clock.setBackgroundResource(R.drawable.out_clock);
                view.top_back.setBackgroundResource(R.drawable.gold_out);
            }
            String price = map.get("onsume").toString();
            view.price.setText((pointChange > 0 ? "+" : "-") + price + "积分");
            long time = Long.valueOf(map.get("time").toString()) * 1000;
            Handler_Time software_time = Handler_Time.getInstance(time);
            String timestamp_time = software_time.getTimestampSecond();
            view.time.setText(timestamp_time);
            String content = map.get("describes").toString().trim();
            view.price_content.setText(content);
            String after_price = map.get("aftPoint").toString();
            view.after_price.setText(after_price + "积分");
        }

        return convertView;
    }

    /**
     * One row when data is empty, reserved for the status view; otherwise the entry count.
     */
    public int getCount() {
        return data.size() > 0 ? data.size() : 1;
    }

}

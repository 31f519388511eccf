/*
 * Supplies list rows from the paper head item layout. The row count is fixed at five, and each row
 * is a freshly inflated layout with nothing bound to it. The data list and image loader go to
 * CommonAdapter, while the users map and click listener are kept in fields.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperHotHeadAdapter extends CommonAdapter {

    private View.OnClickListener clickListener;

    private HashMap<String, Object> users;

    public PaperHotHeadAdapter(Context context, ArrayList<HashMap<String, Object>> data, HashMap<String, Object> users, ImageLoader imageLoader, View.OnClickListener clickListener) {
        super(context, data, imageLoader);
        this.clickListener = clickListener;
        this.users = users;
    }

    @Override
    public int getCount() {
        // Fixed at five no matter how many entries data holds, so five rows appear even when data
        // is empty or longer.
        return 5;
    }

    @Override
    public View getView(int position, View convertView) {
        // Each call inflates a new layout in place of the incoming convertView, so no recycled row
        // is reused.
        convertView = View.inflate(mContext, R.layout.activity_paper_head_item, null);

        return convertView;
    }

    /**
     * Holder type with slots for a row's question title, time limit, answer details and praise,
     * tread and comment controls.
     */
    private class Views {

        public LinearLayout second_content;
        public LinearLayout comment_contain;
        public ImageView comment_line;

        public TextView tv_question_title;
        public TextView tv_limit_time;

        public TextView answer_name;
        public TextView answer_floot;
        public TextView answer_content;
        public TextView answer_time;

        public RelativeLayout praise_image;
        public TextView praise;
        public RelativeLayout tread_image;
        public TextView tread;
        public TextView iwantcomment;
    }

}

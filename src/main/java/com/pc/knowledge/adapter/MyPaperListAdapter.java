/*
 * Shows paper records as list rows, with the price in the status field, the description as a
 * title, and at most one picture chosen from the item's images according to the item's type.
 * getCount reports one row when the data is empty, and getView then returns the view from
 * getStatusView instead of reading data. Rows are reused through a Views holder stored as each
 * view's tag.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPaperListAdapter extends CommonAdapter {

    public MyPaperListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }

    /**
     * Holds the child views looked up once per inflated row. The detail and progressBar fields are
     * never assigned here.
     */
    private class Views {
        public TextView title, status;
        public ImageView title_image;
        public LinearLayout detail, progressBar;
    }

    public View getView(final int position, View convertView) {
        Views view;
        // A recycled row without a tag is inflated fresh, just like a missing one, so the cast
        // below always receives a Views.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.activity_my_paper_item, null);
            view = new Views();
            view.title = (TextView) convertView.findViewById(R.id.title);
            view.title_image = (ImageView) convertView.findViewById(R.id.title_image);
            view.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(view);
        } else {
            view = (Views) convertView.getTag();
        }

        // Works with getCount: when the data is empty, the single reported row is replaced by
        // getStatusView's view, and data.get is never reached.
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            convertView = getStatusView();
            return convertView;
        }

        HashMap<String, Object> map = data.get(position);
        // A record without items cannot be drawn, so only the status text is set to a fixed
        // message and the method returns early.
        if (!map.containsKey("items")) {
            view.status.setText("套题错误");
            view.status.setMinLines(1);
            return convertView;
        }
        // A price of 12 is shown as 12$.
        view.status.setText(map.get("price").toString() + "$");

        HashMap<String, Object> item = (HashMap<String, Object>) map.get("items");
        String title_key = item.get("title").toString();
        String content_key = item.get("content").toString();
        String select_key = item.get("onlyphoto").toString();
        // A description made only of whitespace counts as empty and hides the title.
        String describes = map.get("describes").toString().trim();
        if (describes.length() != 0) {
            view.title.setVisibility(View.VISIBLE);
            view.title.setText(describes);
        } else {
            view.title.setVisibility(View.GONE);
        }
        ArrayList<HashMap<String, Object>> list_image = new ArrayList<HashMap<String, Object>>();
        // Without an images list, the loops below find nothing and the picture stays hidden.
        if (item.containsKey("images")) {
            list_image.addAll((ArrayList<HashMap<String, Object>>) item.get("images"));
        }
        // The picture is hidden first so a recycled row never keeps an earlier one, and only a
        // matching image key makes it visible again.
        view.title_image.setVisibility(View.GONE);
        //1标题图片，2内容图片，3问答，4选择，5两张图片
        int type = Integer.valueOf(item.get("type").toString());
        // Each case picks which item key must equal an image's imageKey: title for 1 and 3,
        // content for 2, and onlyphoto for 4 and 5. For type 2 with content k2 and images keyed k1
        // and k2, only the k2 image is loaded.
        switch (type) {
            case 1:
            case 3:
                for (HashMap<String, Object> images : list_image) {
                    String imageKey = images.get("imageKey").toString();
                    if (title_key.equals(imageKey)) {
                        String big_url = images.get("bigPhoto").toString();
                        view.title_image.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(Constant.ImageUrl.question_image(1, big_url, 2), view.title_image, App.app.options, new AnimateFirstDisplayListener());
                    }
                }
                break;
            case 2:
                for (HashMap<String, Object> images : list_image) {
                    String imageKey = images.get("imageKey").toString();
                    if (content_key.equals(imageKey)) {
                        String big_url = images.get("bigPhoto").toString();
                        view.title_image.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(Constant.ImageUrl.question_image(1, big_url, 2), view.title_image, App.app.options, new AnimateFirstDisplayListener());
                    }
                }
                break;
            case 4:
            case 5:
                for (HashMap<String, Object> images : list_image) {
                    String imageKey = images.get("imageKey").toString();
                    if (select_key.equals(imageKey)) {
                        String big_url = images.get("bigPhoto").toString();
                        view.title_image.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(Constant.ImageUrl.question_image(1, big_url, 2), view.title_image, App.app.options, new AnimateFirstDisplayListener());
                    }
                }
                break;
        }
        return convertView;
    }

    public int getCount() {
        // Never returns 0: an empty list still reports one row, which getView fills with the
        // status view.
        return data.size() > 0 ? data.size() : 1;
    }

}

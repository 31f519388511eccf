/*
 * Builds banner views from a list of maps, each pairing a title with a cover image. An entry's
 * "cover" value is a key into its "images" map, and the matching image's "bigPhoto" path is loaded
 * through the ImageLoader held by CommonAdapter. A single click listener serves every banner and
 * tells them apart by the position stored in the image view's tag.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Handler_Ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QuanBannerImagePagerAdapter extends CommonAdapter {

    /**
     * The same list reference that is passed to CommonAdapter.
     */
    ArrayList<HashMap<String, Object>> list;
    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public QuanBannerImagePagerAdapter(Context context, ArrayList<HashMap<String, Object>> list, View.OnClickListener clickListener) {
        super(context, list, ImageLoader.getInstance());
        this.clickListener = clickListener;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Calls size directly, so the list must not be null.
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView) {
        // Inflated anew on every call; the convertView passed in is not reused.
        convertView = inflater.inflate(R.layout.activity_quan_banner_item, null);
        ImageView iv_cover_image = (ImageView) convertView.findViewById(R.id.iv_cover_image);
        Handler_Ui.resetRLBack(iv_cover_image);
        // The banner takes the full parent width and the image view's height as read after
        // resetRLBack, so the row is exactly as tall as its image.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,iv_cover_image.getLayoutParams().height);
        convertView.setLayoutParams(layoutParams);
        TextView tv_content_title = (TextView) convertView.findViewById(R.id.tv_content_title);
        // The position tag lets the shared clickListener find which list entry was tapped.
        iv_cover_image.setTag(position);
        iv_cover_image.setOnClickListener(clickListener);
        HashMap<String, Object> item = list.get(position);
        // Every entry needs a "cover" value; its string form is the key looked up in "images".
        String cover = item.get("cover").toString();
        tv_content_title.setText(item.get("title").toString());
        if (item.containsKey("images")) {

            LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) item.get("images");
            // If "images" is present but lacks the cover key, or that entry has no "bigPhoto",
            // nothing is loaded and the view keeps the image its layout set.
            if (images != null && !images.isEmpty() && images.containsKey(cover)) {
                //加载图片
                if (images.get(cover).containsKey("bigPhoto")) {
                    String imageUrl = images.get(cover).get("bigPhoto").toString();
                    imageLoader.displayImage(Constant.ImageUrl.question_image(3, imageUrl, 0), iv_cover_image, App.app.options,
                            new AnimateFirstDisplayListener());
                }
            }
        } else {
            // Only entries with no "images" key at all fall back to empty_photo.
            iv_cover_image.setImageResource(R.drawable.empty_photo);
        }
        return convertView;
    }

}

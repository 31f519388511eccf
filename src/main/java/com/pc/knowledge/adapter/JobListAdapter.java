/*
 * Binds a list of job records, each a map, to list rows that show the job name and, when the
 * record has an images entry, an icon loaded through the global image loader.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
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
import java.util.LinkedHashMap;

public class JobListAdapter extends CommonAdapter {

    /**
     * Always uses the ImageLoader singleton instead of taking one from the caller.
     */
    public JobListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        super(context, data, ImageLoader.getInstance());
    }

    public View getView(final int position, View convertView) {
        // A new row is inflated on every call, and convertView is not reused, so no view holder or
        // tag is kept.
        View view = inflater.inflate(R.layout.edit_job_item, null);
        TextView job_title = (TextView) view.findViewById(R.id.job_title);
        ImageView job_icon = (ImageView) view.findViewById(R.id.job_icon);
        HashMap<String, Object> map = data.get(position);
        // Here images is one map rather than a list, and its bigPhoto value supplies the icon URL.
        if (map.containsKey("images")) {
            LinkedHashMap<String, Object> image = (LinkedHashMap<String, Object>) map.get("images");
            String url = image.get("bigPhoto").toString();
            imageLoader.displayImage(Constant.ImageUrl.question_image(5, url, 2), job_icon, App.app.options, new AnimateFirstDisplayListener());
        }
        String job_str = map.get("jobName").toString();
        job_title.setText(job_str);
        return view;
    }

}

/*
 * Drives a paged view of job entries held in datas, one map per page. Each map gives a "jobName"
 * for the tab label, an "id" handed to a new PaperPagerFragment, and optionally an "images" map
 * whose "bigPhoto" path becomes the tab logo. The pager reads pages through getCount and getItem,
 * and the tab strip builds each tab through getPageView. All of them index the same datas list by
 * position.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.fragment.PaperPagerFragment;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PaperPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private ArrayList<HashMap<String, Object>> datas;
    private LayoutInflater inflater;
    protected ImageLoader imageLoader;

    public PaperPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> datas, Context context) {
        super(fm);
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes every entry has "jobName"; if the key is missing, get returns null and toString
        // throws.
        return datas.get(position).get("jobName").toString();
    }

    @Override
    public int getCount() {
        // A null datas list counts as zero pages.
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may destroy fragments for pages out of view and call this
        // again later. Each fragment is therefore rebuilt only from its position and the entry's
        // "id" string.
        return PaperPagerFragment.newInstance(position, datas.get(position).get("id").toString());
    }

    @Override
    public int getPageIconResId(int position) {
        // Returns 0 for every position, so no icon resource is supplied for any tab.
        return 0;
    }

    @Override
    public View getPageView(int position) {
        // Inflated with no parent, so every call builds a new tab view.
        View view = inflater.inflate(R.layout.activity_home_job_menu, null);
        ImageView job_logo = (ImageView) view.findViewById(R.id.job_logo);
        TextView job_name = (TextView) view.findViewById(R.id.job_name);
        //添加图片
        if (datas.get(position).containsKey("images")) {
            // The "images" value is cast to LinkedHashMap, and its "bigPhoto" entry is the path
            // passed to Constant.ImageUrl.question_image.
            String imageUrl = ((LinkedHashMap<String, Object>) datas.get(position).get("images")).get("bigPhoto").toString();
            imageLoader.displayImage(Constant.ImageUrl.question_image(5, imageUrl, 2), job_logo, App.app.options,
                    new AnimateFirstDisplayListener());
        } else {
            // Entries without an "images" key show the bundled all_job drawable instead.
            job_logo.setImageResource(R.drawable.all_job);
        }
        job_name.setText(datas.get(position).get("jobName").toString());
        return view;
    }
}

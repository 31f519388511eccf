/*
 * Builds the pages of a ViewPager from a list of maps, with one page per entry. An entry that
 * holds a "first" map becomes a post page with an image and text views. An entry without it
 * becomes a centred placeholder text view. Every clickable view carries the page position as its
 * tag and shares one click listener, so the listener can tell which page was tapped. Each page
 * view is its own key object, so isViewFromObject is a plain identity check, and page titles come
 * from each entry's "name" value.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuanFirstQuanPagerAdapter extends PagerAdapter {
	LayoutInflater inflater;
	Context context;
	View.OnClickListener clickListener;
    ArrayList<HashMap<String, Object>> list;
	/**
	 * Matches inline image tags made of word characters between "[=" and "=]", e.g. "[=a1=]". It
	 * is used both to split the text around images and to strip the tags out.
	 */
	String imageTagRegex = "\\[=\\w+=\\]";
	protected ImageLoader imageLoader = ImageLoader.getInstance();  

	public QuanFirstQuanPagerAdapter(Context mContext,ArrayList<HashMap<String, Object>> mList,View.OnClickListener mOnClickListener) {
		context = mContext;
		clickListener=mOnClickListener;
		list = mList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if(list.get(position).containsKey("first")){
			HashMap<String, Object> first =(HashMap<String, Object>)list.get(position).get("first");
			String content = first.get("content").toString();
			view = inflater.inflate(R.layout.activity_theme_first_quan_, null);
			ImageView iv_question_image = (ImageView) view.findViewById(R.id.iv_question_image);
			TextView tv_content_title = (TextView) view.findViewById(R.id.tv_content_title);
			TextView tv_content_title2 = (TextView) view.findViewById(R.id.tv_content_title2);
			iv_question_image.setTag(position);
			tv_content_title.setTag(position);
			tv_content_title2.setTag(position);
			iv_question_image.setOnClickListener(clickListener);
			tv_content_title.setOnClickListener(clickListener);
			tv_content_title2.setOnClickListener(clickListener);
			if (first.containsKey("images")) {
				// Holds the text around the tags: "Hi[=a1=]there" splits to ["Hi","there"].
				// Content that is only a tag splits to an empty array, because Java drops trailing
				// empty strings.
				String[] contents = content.split(imageTagRegex);
				LinkedHashMap<String,HashMap<String,Object>> images=(LinkedHashMap<String,HashMap<String,Object>>)first.get("images");
				String key = "";
				Pattern p = Pattern.compile("\\[=(.*?)=\\]");
				Matcher m = p.matcher(content);// 解析content中的图片
				// Stops at the first tag whose key is in images. If none matches, key is left as
				// the last tag seen, or "" when there are no tags, and the check below then finds
				// no entry.
				while (m.find()) {
					key = m.group(1);
					if (images.containsKey(key)) {
						break;
					}
				}
				if (images != null && images.isEmpty()==false && images.get(key) != null && (images.get(key).containsKey("bigPhoto")|| images.get(key).containsKey("smallPhoto"))) {
					String imageUrl;
					// bigPhoto is preferred, and smallPhoto is used only when bigPhoto is absent.
					imageUrl = (images.get(key).containsKey("bigPhoto") ? images.get(key).get("bigPhoto") : images.get(key).get("smallPhoto")).toString();
					int w = Integer.valueOf(images.get(key).get("small_w").toString());
					int h = Integer.valueOf(images.get(key).get("small_h").toString());

					imageLoader.displayImage(Constant.ImageUrl.question_image(3,imageUrl, 0), iv_question_image, App.app.options);
				} 
				// Only the text before the first tag is shown. A blank leading segment, as in
				// "[=a1=]text", hides this title.
				if (contents.length == 0 || contents[0].trim().length() == 0) {
					tv_content_title.setVisibility(View.GONE);
				} else {
					tv_content_title.setText(contents[0]);
				}
			} else {
				tv_content_title2.setVisibility(View.VISIBLE);
				tv_content_title.setVisibility(View.GONE);
				iv_question_image.setVisibility(View.GONE);
				tv_content_title2.setText(content.replaceAll(imageTagRegex, ""));
			}
			container.addView(view, 0);
		}else{
			TextView v =new TextView(context);
			v.setId(1);
			v.setWidth(100);
			v.setHeight(100);
			v.setText("暂无帖子");
			v.setGravity(Gravity.CENTER);
			v.setTag(position);
			v.setOnClickListener(clickListener);
			view=v;
			container.addView(v, 0);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == (View) o;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).get("name").toString();
	}

}

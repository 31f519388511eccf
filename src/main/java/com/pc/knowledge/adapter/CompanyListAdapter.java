/*
 * Binds company rows, each a map of company fields, to list items, and caches each item's child
 * views in a Views holder stored as the view's tag. getCount reports one row when the data is
 * empty, and getView answers that row with the base status view. An empty map at position 0 is
 * drawn as a special "失业中" entry. Every other row gets a badge (fraud or own company), the average
 * of five sub-scores, counts, name, source icon, description and a logo picked from the row's
 * images map.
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
import java.util.LinkedHashMap;

public class CompanyListAdapter extends CommonAdapter {
	public CompanyListAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}
	
	@Override
	public View getView(int position, View view) {
		// Empty data still yields one row from getCount, so this returns the base status view
		// instead of calling data.get(0), which would throw on an empty list.
		if(getCount() == 1 && data.size() == 0 && position == 0)
			return getStatusView();
		
		HashMap<String,Object> map = data.get(position);
		// A fresh view is inflated for this row and never tagged, so when it is recycled the tag
		// check below fails and a normal company item is inflated in its place.
		if(position == 0 && map.size() == 0) {
			view = inflater.inflate(R.layout.item_dialog_list,null);
			((TextView)view.findViewById(R.id.line)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.job_title)).setText("失业中");
			
			return view;			
		}
		
		Views v;
		// Only views that carry a Views tag are reused; anything else, including the untagged
		// special row, is inflated anew.
		if(view != null && view.getTag() != null)
			v = (Views) view.getTag();
		else {
			view = View.inflate(mContext,R.layout.activity_company_item,null);

			v = new Views();
			
			v.title = (TextView) view.findViewById(R.id.title);
			v.contain = view.findViewById(R.id.contain);
			v.label = (ImageView) view.findViewById(R.id.company_label);						//图标
			v.source = (ImageView) view.findViewById(R.id.source);						//图标
			v.scores_title = (TextView) view.findViewById(R.id.scores_title);			//标题
			v.tv_content_title = (TextView) view.findViewById(R.id.tv_content_title);	//内容
			v.title_image = (ImageView) view.findViewById(R.id.title_image);			//图片
		
			v.question_number = (TextView) view.findViewById(R.id.question_number);		//面试题
			v.paper_number = (TextView) view.findViewById(R.id.paper_number);			//套面试题
			v.invite_number = (TextView) view.findViewById(R.id.invite_number);			//约谈

			
			view.setTag(v);
		}
		
		
		// The badge is hidden first because a recycled view may still show the previous row's
		// badge; if a row is both fraud and the user's own company, the later "our" image wins.
		v.label.setVisibility(View.GONE);
		if(map.get("fraud").toString().equals("1")) {
			v.label.setImageResource(R.drawable.cheat);
			v.label.setVisibility(View.VISIBLE);
		}
		// equals is type-sensitive, so the badge shows only when the stored id is the same type
		// and value as getCompanyId() returns.
		if(map.get("id").equals(App.app.getSetting().getCompanyId()) ) {
			v.label.setImageResource(R.drawable.our);
			v.label.setVisibility(View.VISIBLE);
		}
		
		
		// Counts default to "0" so a recycled view never keeps another row's numbers when the keys
		// below are absent.
		v.question_number.setText("0");
		v.paper_number.setText("0");
		v.invite_number.setText("0");
		
		
		//星级
		HashMap<String,Object> scores = (HashMap<String,Object>) map.get("scores");
		// All five sub-scores must be integer text; Integer.valueOf throws NumberFormatException
		// otherwise, and a missing key makes toString throw.
		int wage = Integer.valueOf(scores.get("wagescore").toString());
		int atmos = Integer.valueOf(scores.get("atmospherescore").toString());
		int press = Integer.valueOf(scores.get("pressurescore").toString());
		int job = Integer.valueOf(scores.get("jobscore").toString());
		int prosspect = Integer.valueOf(scores.get("prospectscore").toString());

		int total = wage + atmos + press + job + prosspect;
		// Integer division truncates the average, e.g. 4+5+3+4+5 = 21 gives 21/5 = 4.
		v.scores_title.setText(""+total/5);
		
		
		
		if(map.containsKey("question_n"))
			v.question_number.setText(map.get("question_n").toString());
		
		if(map.containsKey("paper_n"))
			v.paper_number.setText(map.get("paper_n").toString());
		if(map.containsKey("invite_n"))
			v.invite_number.setText(map.get("invite_n").toString());
		
		
		v.title.setText(map.get("name").toString());
		
		/***
		 * 公司信息，是否是系统提供
		 */
		if(map.containsKey("source") && map.get("source").toString().equals("1")) {
			// Only a source of "1" shows the system icon; a missing key or any other value shows
			// the personal icon.
			v.source.setImageResource(R.drawable.company_system);
		} else {
			v.source.setImageResource(R.drawable.company_person);
		}
		
		v.tv_content_title.setText(map.get("content").toString());
		
		// The logo value is the key used to look up this company's entry in the images map.
		String logo = map.get("logo").toString();
		
		// The default logo is set before the lookup so that a row with no matching image, or no
		// photo fields, keeps the placeholder instead of a recycled picture.
		v.title_image.setImageResource(R.drawable.logo_default);
		if(map.containsKey("images")){
			LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) map.get("images");
			
			if(images != null && !images.isEmpty() && images.containsKey(logo)) {

				if(images.get(logo).containsKey("bigPhoto") || images.get(logo).containsKey("smallPhoto")){
					// bigPhoto is preferred, and smallPhoto is used only when bigPhoto is absent.
					String imageUrl = (images.get(logo).containsKey("bigPhoto") ? images.get(logo).get("bigPhoto") : images.get(logo).get("smallPhoto")).toString();
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(2,imageUrl,2),
							v.title_image, App.app.options,
							new AnimateFirstDisplayListener());
				}
			}
		} else {
			v.title_image.setImageResource(R.drawable.logo_default);
		}
	
		
		return view;
	}
	
	@Override
	public int getCount() {
		// At least one row is always reported so the empty list can show the status view.
		return data.size() > 0 ? data.size() : 1;
	}

	/**
	 * Holds the child views found once at inflation, so binding a recycled item needs no further
	 * findViewById calls.
	 */
	private class Views {
		public TextView title;
		public View contain;
		public ImageView label;
		public ImageView source;
		public TextView scores_title;
		public TextView tv_content_title;
		public ImageView title_image;

		public TextView question_number;
		public TextView paper_number;
		public TextView invite_number;
		public LinearLayout detail;
		public LinearLayout progressBar;
	}

}

/*
 * Binds question-set rows to list items through a tagged Views holder. Each row map carries an
 * "items" map describing its lead question, together with company, jobId, buyer count, creation
 * time, score totals, price and an author map stored under "nickName". The heading text, author
 * name and avatar, relative date, average rating and price are filled from these. The question's
 * type then decides whether a text title or a picture is shown, with the picture matched by
 * imageKey against the title, content or onlyphoto field. Empty data yields one row that shows the
 * base status view.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyPaperListAdapter extends CommonAdapter {

	public CompanyPaperListAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader) {
		super(context, data, imageLoader);
	}
	
	@Override
	public View getView(int position, View view) {
		// Empty data still yields one row from getCount, so the status view is returned instead of
		// calling data.get(0) on an empty list.
		if(getCount() == 1 && data.size() == 0 && position == 0)
			return getStatusView();
		Views v;
		if(view != null && view.getTag() != null) {
			v = (Views) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.activity_paper_item, null);

			v = new Views();
			v.title_image = (ImageView) view.findViewById(R.id.title_image);
			v.head = (ImageView) view.findViewById(R.id.head);
			v.title = (TextView) view.findViewById(R.id.title);
			v.paper_user = (TextView) view.findViewById(R.id.paper_user);
			v.tv_gold = (TextView) view.findViewById(R.id.tv_gold);
			v.ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
			v.tv_job = (TextView) view.findViewById(R.id.tv_job);
			v.paper_title = (TextView) view.findViewById(R.id.paper_title);		//标题
			v.tv_creat_time = (TextView) view.findViewById(R.id.tv_creat_time);
			v.tv_buy_number = (TextView) view.findViewById(R.id.tv_buy_number);
			v.line = view.findViewById(R.id.line);
			
			view.setTag(v);
		}
		
		// Title and picture start hidden and the divider visible, because a recycled view may
		// carry the previous row's state; the type switch below reveals one of them.
		v.title.setVisibility(View.GONE);
		v.title_image.setVisibility(View.GONE);
		v.line.setVisibility(View.VISIBLE);
		
		// The first row hides its divider but keeps its space, since INVISIBLE still takes part in
		// layout.
		if(position == 0)
			v.line.setVisibility(View.INVISIBLE);
		
		HashMap<String, Object> map = data.get(position);
		// A row without "items" shows only the error title and skips the rest of the binding.
		if(!map.containsKey("items")) {
			v.title.setText("套题错误");
			v.title.setMinLines(1);
			v.title.setVisibility(View.VISIBLE);
			return view;
		}
		
		HashMap<String, Object> questionMap = (HashMap<String, Object>)map.get("items");
		
		// title, content and onlyphoto must all be present, because toString on a missing value
		// throws.
		String itemTitle = questionMap.get("title").toString();
		String content = questionMap.get("content").toString();
		String onlyphoto = questionMap.get("onlyphoto").toString();
		
		String company = map.get("company").toString();
		
		v.tv_buy_number.setText(map.get("buyCount").toString());
		// The heading joins company, jobId and the suffix, e.g. company "X" and jobId "12" give
		// "X12面试题"; a blank or whitespace-only company leaves just "12面试题".
		if(company != null && company.trim().length() > 0) 
			v.paper_title.setText(new StringBuilder(company).append(map.get("jobId").toString()).append("面试题").toString());
		else
			v.paper_title.setText(new StringBuilder(map.get("jobId").toString()).append("面试题").toString());
		
		// "nickName" holds the author map, not a string; its toString length check only screens
		// out an empty value, and the name shown comes from the map's own "nickName" entry.
		if(map.containsKey("nickName") && map.get("nickName").toString().length() > 0) {
			HashMap<String, Object> user = (HashMap<String, Object>) map.get("nickName");
			v.paper_user.setText(user.get("nickName").toString());
			
			if(user.containsKey("images")) {
				HashMap<String, Object> image = (HashMap<String, Object>) user.get("images");
				imageLoader.displayImage(Constant.ImageUrl.question_image(4, image.get("bigPhoto").toString(), 2),
						v.head, App.app.options, new AnimateFirstDisplayListener());
			} else {
				v.head.setImageResource(R.drawable.demo_head3);
			}
		} else {
			v.paper_user.setText("");
			v.head.setImageResource(R.drawable.demo_head3);
		}
		
		v.tv_buy_number.setText(map.get("buyCount").toString());
		
		// creatTime is in seconds and is scaled to milliseconds, e.g. 1400000000 becomes
		// 1400000000000.
		long creatTime = Long.valueOf(map.get("creatTime").toString()) * 1000;
		
		v.tv_creat_time.setText(RelativeDateFormat.format(creatTime));
		
		int score = Integer.valueOf(map.get("score").toString());
		int scoreCount = Integer.valueOf(map.get("scoreCount").toString());
		
		// The rating is the mean score, e.g. 14 over 4 ratings gives 3.5; a zero count gives 0
		// instead of the NaN or infinity that float division would produce.
		float rating = scoreCount == 0 ? 0 : (score * 1.0f / scoreCount);
		v.ratingbar.setRating(rating);
		// The price is shown with "$" appended, e.g. "20" becomes "20$".
		v.tv_gold.setText(new StringBuilder(map.get("price").toString()).append("$").toString());	
		// The list stays empty when the question has no images, so the image loops below run zero
		// times.
		ArrayList<HashMap<String, Object>> questionImage = new ArrayList<HashMap<String,Object>>();
		
		/**
		 * 套题中没有图片很多情况下
		 */
		if(questionMap.containsKey("images"))
			questionImage.addAll((ArrayList<HashMap<String, Object>>)questionMap.get("images"));
	
		
		//题型：0是标题，其余按题型显示对应图片
		switch(Integer.valueOf(questionMap.get("type").toString())) {
		// Type 0 is a text question, so its title is shown as text and no picture is loaded.
		case 0:
			v.title.setMinLines(1);
			v.title.setText(itemTitle);				
			v.title.setVisibility(View.VISIBLE);
			break;
			
		// Types 1 and 3 show the image whose imageKey equals the question title.
		case 3:
		case 1:
			for(HashMap<String, Object> image : questionImage) {
				if(itemTitle.equals(image.get("imageKey").toString())) {
					String imageUrl = image.get("bigPhoto").toString();		
					v.title_image.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(1, imageUrl, 2),
							v.title_image, App.app.options,
							new AnimateFirstDisplayListener());
				}
			}
			break;
			
		// Type 2 matches images against the question content instead.
		case 2:
			for(HashMap<String, Object> image : questionImage) {
				if(content.equals(image.get("imageKey").toString())) {
					String imageUrl = image.get("bigPhoto").toString();		
					v.title_image.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(1, imageUrl, 2),
							v.title_image, App.app.options,
							new AnimateFirstDisplayListener());
				}
			}
			break;
			
		// Types 4 and 5 match against the onlyphoto field; any other type leaves both title and
		// picture hidden.
		case 4:
		case 5:
			for(HashMap<String, Object> image : questionImage) {
				if(onlyphoto.equals(image.get("imageKey").toString())) {
					String imageUrl = image.get("bigPhoto").toString();		
					v.title_image.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(1, imageUrl, 2),
							v.title_image, App.app.options,
							new AnimateFirstDisplayListener());
				}
			}
			break;
		}
		
		return view;
	}
	
	@Override
	public int getCount() {
		// At least one row is always reported so the empty list can show the status view.
		return data.size() > 0 ? data.size() : 1;
	}

	/**
	 * Caches the item's child views found once at inflation, so recycled items rebind without
	 * further lookups.
	 */
	private class Views {
		public ImageView head;
		public TextView title;

		public TextView paper_user;
		public TextView tv_gold;
		public RatingBar ratingbar;
		public TextView tv_job;

		public TextView paper_title;
		public ImageView title_image;
		public TextView tv_creat_time;
		public TextView tv_buy_number;
		public View line;
	}

}

/*
 * Binds a list of user maps to attention_user_item rows and keeps each row's widgets in a Views
 * holder stored in the view tag. When data is empty it reports one item and returns the base
 * class's status view. Each row's look comes from its map: it is grey with no selection mark when
 * invites or push are off, and it loses the mark when the user is not online. A check image shows
 * when the map is in the selected list, and the head image carries its position for
 * headClickListener.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Color;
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

/** 关注人列表
 *
 */
public class AttentionUserAdapter extends CommonAdapter {

	/**
	 * The caller supplies this list, and rows test membership with contains. That uses HashMap
	 * equality, so a different map with equal entries also counts as selected.
	 */
	private ArrayList<HashMap<String, Object>> selected;
	private View.OnClickListener headClickListener;

	public AttentionUserAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,
			ArrayList<HashMap<String, Object>> selected,
			View.OnClickListener headClickListener,ImageLoader imageLoader) {
		super(context, data, imageLoader);
		this.selected = selected;
		this.headClickListener = headClickListener;
	}

	private class Views{
		public TextView nickname;
		public TextView job;
		public ImageView user_head;
		public ImageView selected;
		public ImageView status;
		public TextView level;
		public ImageView vip;
		public ImageView sex;
	}

	@Override
	public int getCount() {
		// Reports one row for empty data so a single status row can show; for example, size 0
		// gives 1 and size 3 gives 3.
		return data.size()>0?data.size():1;
	}
	
	@Override
	public View getView(int position, View convertView) {
		Views views=null;
		// Only the empty case reaches here: position 0 returns getStatusView directly and skips
		// the holder.
		if(getCount()==1&&data.size()==0&&position==0){
			return getStatusView();
		}else{
			// Only a convertView that carries a tag is reused, so the cast to Views never meets a
			// null tag; any other view is replaced by a fresh inflate.
			if(convertView!=null&&convertView.getTag()!=null){
				views=(Views) convertView.getTag();
			}else{
				convertView=View.inflate(mContext, R.layout.attention_user_item, null);
				views=new Views();
				views.nickname=(TextView) convertView.findViewById(R.id.nickname);
				views.job=(TextView) convertView.findViewById(R.id.job);
				views.level=(TextView) convertView.findViewById(R.id.level);
				views.user_head=(ImageView) convertView.findViewById(R.id.user_head);
				views.selected=(ImageView) convertView.findViewById(R.id.selected);
				views.sex=(ImageView) convertView.findViewById(R.id.sex);
				views.vip=(ImageView) convertView.findViewById(R.id.vip);
				views.status=(ImageView) convertView.findViewById(R.id.status);
				convertView.setTag(views);
			}
			HashMap<String, Object> sub=data.get(position);
			 // Either flag equal to "0" greys the row and hides the selection mark. Every key read
			 // with toString here must be present, or the call fails.
			 if(sub.get("invite_msg").toString().equals("0")||sub.get("isPush").toString().equals("0")){
				 convertView.setBackgroundColor(Color.parseColor("#EAEAEA"));
				 views.selected.setVisibility(View.GONE);
			 }else{
				 convertView.setBackgroundColor(Color.WHITE);
				 views.selected.setVisibility(View.VISIBLE);
			 }
			 views.level.setText("LV."+sub.get("levelID").toString());

			if(sub.containsKey("images")){
				HashMap<String, Object> images=(HashMap<String, Object>) sub.get("images");
				// Loads the nested map's bigPhoto through the shared options. Rows without images
				// get the default head, so a recycled row doesn't keep the previous user's
				// picture.
				imageLoader.displayImage(Constant.ImageUrl.question_image(4, images.get("bigPhoto").toString(),2), views.user_head, App.app.options, new AnimateFirstDisplayListener());
			}else{
				views.user_head.setImageResource(R.drawable.demo_head3);
			}
			// The shared click listener reads this position to tell which user's head was tapped.
			views.user_head.setTag(position);
			views.user_head.setOnClickListener(headClickListener);

			views.nickname.setText(sub.get("nickName").toString());
			if(sub.containsKey("jobName")){
				views.job.setText(sub.get("jobName").toString());
			}else{
				views.job.setText("其他");
			}
			
			if(selected.contains(sub)){
				views.selected.setBackgroundResource(R.drawable.user_selected);
			}else{
				views.selected.setBackgroundResource(R.drawable.user_select_no);
			}
			
			if(sub.get("isVip").toString().equals("1")){
				views.vip.setVisibility(View.VISIBLE);
			}else{
				views.vip.setVisibility(View.GONE);
			}
			if(sub.get("isVip").toString().equals("1")){
				views.vip.setVisibility(View.VISIBLE);
			}else{
				views.vip.setVisibility(View.GONE);
			}

			// A user counts as online only when both status and online parse to 1. Otherwise the
			// offline icon shows and the selection mark is hidden, even if the invite check above
			// made it visible.
			int status=Integer.valueOf(sub.get("status").toString());
			int online=Integer.valueOf(sub.get("online").toString());
			if(status==1&& online==1){
				views.status.setBackgroundResource(R.drawable.status_online);
			}else{
				views.status.setBackgroundResource(R.drawable.status_break);
				views.selected.setVisibility(View.GONE);
			}
			
			// Sex "0" and "1" choose the icons; any other value hides the icon.
			if(sub.get("sex").toString().equals("0")){
				views.sex.setBackgroundResource(R.drawable.wuman_no_back);
			}else if(sub.get("sex").toString().equals("1")){
				views.sex.setBackgroundResource(R.drawable.man_no_back);
			}else{
				views.sex.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

}

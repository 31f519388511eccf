/*
 * Adapter that draws one of two row kinds, chosen once by the position given to the constructor. A
 * value of 0 or 1 gives user rows from attention_item (avatar, nickname, job, level, invite total,
 * VIP and online marks). Any other value gives company rows from activity_company_item (name,
 * content, average score, counts, logo, fraud or own-company label). With empty data, getCount
 * reports one row and getView returns CommonAdapter's status view for it. Row views are reused
 * through a Views holder stored in each view's tag.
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

public class AttentionItemAdapter extends CommonAdapter{

	/**
	 * Chooses the row kind for the whole adapter. In getView it is read as this.position, because
	 * the getView parameter of the same name is the row index.
	 */
	private int position;

	public AttentionItemAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader,int position) {
		super(context, data, imageLoader);
		this.position=position;
	}
	
	/**
	 * One holder serves both layouts; each layout fills only its own fields and leaves the rest
	 * null.
	 */
	private class Views{
		public View contain;
		public TextView title;
		public TextView tv_content_title;
		public TextView scores_title;
		public TextView yao;
		public TextView fen;
		public LinearLayout detail;
		public ImageView title_image;
		public LinearLayout progressBar;
		public TextView question_number;
		public TextView paper_number;
		public TextView invite_number;
		public ImageView label;
		public TextView level;
		public ImageView sex;
		public TextView nickname;
		public TextView job;
		public ImageView selected;
		public ImageView user_head;
		public ImageView status;
		public ImageView vip;
		
		
	}

	@Override
	public int getCount() {
		// Empty data still yields one row so that the status view can be shown; for example, 0
		// items gives 1 and 3 items gives 3.
		return data.size()>0?data.size():1;
	}
	
	@Override
	public View getView(int position, View convertView) {
		Views views=null;
		// The empty case returns before any holder is read, so data.get is never called on an
		// empty list.
		if(getCount()==1&&data.size()==0&&position==0){
			return getStatusView();
		}else{
		
		if(this.position==0||this.position==1){
			// A recycled view with a holder tag is rebound; otherwise the layout is inflated and
			// its children are looked up once.
			if(convertView!=null&&convertView.getTag()!=null){
				views=(Views) convertView.getTag();
			}else{
				convertView=View.inflate(mContext, R.layout.attention_item, null);
				views=new Views();
				views.nickname=(TextView) convertView.findViewById(R.id.nickname);
				views.job=(TextView) convertView.findViewById(R.id.job);
				views.level=(TextView) convertView.findViewById(R.id.level);
				views.fen=(TextView) convertView.findViewById(R.id.fen);
				views.yao=(TextView) convertView.findViewById(R.id.yao);
				views.selected=(ImageView) convertView.findViewById(R.id.selected);
				views.user_head=(ImageView) convertView.findViewById(R.id.user_head);
				views.sex=(ImageView) convertView.findViewById(R.id.sex);
				views.vip=(ImageView) convertView.findViewById(R.id.vip);
				views.status=(ImageView) convertView.findViewById(R.id.status);
				convertView.setTag(views);
			}
			HashMap<String, Object> sub=data.get(position);
			if(sub.containsKey("images")){
				HashMap<String, Object> images=(HashMap<String, Object>) sub.get("images");
				// The avatar URL comes from images.bigPhoto; a row without images shows the
				// bundled default head.
				imageLoader.displayImage(Constant.ImageUrl.question_image(4, images.get("bigPhoto").toString(),2), views.user_head, App.app.options, new AnimateFirstDisplayListener());
			}else{
				views.user_head.setImageResource(R.drawable.demo_head3);
			}
			views.nickname.setText(sub.get("nickName").toString());
			if(sub.containsKey("jobName")){
				views.job.setText(sub.get("jobName").toString());
			}else{
				views.job.setText("其他");
			}
			views.fen.setText("粉丝：0");
			// Shows the sum of private and system invites; for example, "2" and "3" give "被邀请：5".
			// Both must parse as integers.
			views.yao.setText("被邀请："+(Integer.valueOf(sub.get("invite_private").toString())+Integer.valueOf(sub.get("invite_system").toString())));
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
			views.level.setText("LV."+sub.get("levelID").toString());
			int status=Integer.valueOf(sub.get("status").toString());
			int online=Integer.valueOf(sub.get("online").toString());
			// The online icon needs both values to be 1; for example, status 1 with online 0 shows
			// the offline icon.
			if(status==1&& online==1){
				views.status.setBackgroundResource(R.drawable.status_online);
			}else{
				views.status.setBackgroundResource(R.drawable.status_break);
			}
			
			// "0" shows the female icon, "1" the male icon, and any other value hides the icon.
			if(sub.get("sex").toString().equals("0")){
				views.sex.setBackgroundResource(R.drawable.wuman_no_back);
			}else if(sub.get("sex").toString().equals("1")){
				views.sex.setBackgroundResource(R.drawable.man_no_back);
			}else{
				views.sex.setVisibility(View.GONE);
			}
			return convertView;
		}else{
			if(convertView!=null&&convertView.getTag()!=null){
				views=(Views) convertView.getTag();
			}else{
				convertView=View.inflate(mContext, R.layout.activity_company_item, null);
				views=new Views();
				views.title=(TextView) convertView.findViewById(R.id.title);
				views.contain=convertView.findViewById(R.id.contain);
				views.scores_title=(TextView) convertView.findViewById(R.id.scores_title);
				views.label=(ImageView) convertView.findViewById(R.id.company_label);
				views.tv_content_title=(TextView) convertView.findViewById(R.id.tv_content_title);
				views.title_image=(ImageView) convertView.findViewById(R.id.title_image);
				views.question_number=(TextView) convertView.findViewById(R.id.question_number);
				views.paper_number=(TextView) convertView.findViewById(R.id.paper_number);
				views.invite_number=(TextView) convertView.findViewById(R.id.invite_number);
				convertView.setTag(views);
			}
			if(getCount()==1&&data.size()==0&&position==0){
				return getStatusView();
			}else{
				HashMap<String, Object> sub=data.get(position);
				// The label is reset on every bind because the view may be recycled. The
				// own-company check runs after the fraud check, so "our" wins when both apply.
				views.label.setVisibility(View.GONE);
				if(sub.get("fraud").toString().equals("1")){
					views.label.setImageResource(R.drawable.cheat);
					views.label.setVisibility(View.VISIBLE);
				}
				//当前用户所在的公司
				if(sub.get("id").equals(App.app.getSetting().getCompanyId())){
					views.label.setImageResource(R.drawable.our);
					views.label.setVisibility(View.VISIBLE);
				}
				// The counts are reset to "0" before the optional keys overwrite them, so a
				// recycled row never keeps another company's numbers.
				views.question_number.setText("0");
				views.paper_number.setText("0");
				views.invite_number.setText("0");
				HashMap<String, Object> sub_num=(HashMap<String, Object>) sub.get("scores");
				// Integer average of the five scores; for example, 4+3+5+4+3 = 19 gives 19/5 = 3.
				int scores=Integer.valueOf(sub_num.get("wagescore").toString())+Integer.valueOf(sub_num.get("atmospherescore").toString())+Integer.valueOf(sub_num.get("pressurescore").toString())+Integer.valueOf(sub_num.get("jobscore").toString())+Integer.valueOf(sub_num.get("prospectscore").toString());
				views.scores_title.setText(""+(scores/5));
				
				if(sub.containsKey("question_n")){
					views.question_number.setText(sub.get("question_n").toString());
				}
				if(sub.containsKey("paper_n")){
					views.paper_number.setText(sub.get("paper_n").toString());
				}
				if(sub.containsKey("invite_n")){
					views.invite_number.setText(sub.get("invite_n").toString());
				}
				
				
				views.title.setText(sub.get("name").toString());
				views.tv_content_title.setText(sub.get("content").toString());
				
				// The logo stays hidden unless images has an entry keyed by this row's logo value
				// that holds bigPhoto or smallPhoto.
				views.title_image.setVisibility(View.GONE);
				String logo=sub.get("logo").toString();
				if(sub.containsKey("images")){
					LinkedHashMap<String, HashMap<String, Object>> images=(LinkedHashMap<String, HashMap<String, Object>>) sub.get("images");
					if(images !=null && !images.isEmpty()&&images.containsKey(logo) &&(images.get(logo).containsKey("bigPhoto")||images.get(logo).containsKey("smallPhoto"))){
						// bigPhoto is used when present, otherwise smallPhoto.
						String image_url=(images.get(logo).containsKey("bigPhoto")?images.get(logo).get("bigPhoto"):images.get(logo).get("smallPhoto")).toString();
						views.title_image.setVisibility(View.VISIBLE);
						imageLoader.displayImage(Constant.ImageUrl.question_image(2, image_url,2),views.title_image , App.app.options,new AnimateFirstDisplayListener());
					}
				}
				
				return convertView;
			}
		}}
	}

}

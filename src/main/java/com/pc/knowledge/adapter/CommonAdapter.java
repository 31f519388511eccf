/*
 * Base list adapter that holds the records, the image loader and the state behind a placeholder
 * row: loading and pull flags, empty title or icon, and an optional close button. Subclasses
 * implement the two-argument getView, to which the framework's three-argument getView forwards.
 * addReplay lays out a reply by splitting its text on [=key=] markers and interleaving text views
 * and image views in a container, adding each image URL once to the shared urls list. The showBig
 * listener finds the tapped view's tag in urls and opens ImagePagerActivity over the whole list at
 * that index.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.velbetix.demo.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.fragment.ReplyDialogFragment;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommonAdapter extends BaseAdapter{

	protected Context mContext;
	protected LayoutInflater inflater;

	private boolean isLoading =false;
	private boolean isShowButton =false;
	private boolean isPull =false;
	protected OnClickListener closeListener=null;
	public static final String emptyTitle = "暂无数据";
	private String title = emptyTitle;
	private int icon = 0;
	protected ArrayList<HashMap<String, Object>> data;
	protected ImageLoader imageLoader;
	protected int start = 0;
	protected int end = 0;
	protected int type = 0;
	/**
	 * Shared across all rows in first-registration order; it only grows, so pager indices of
	 * earlier images never shift.
	 */
	protected ArrayList<String> urls = new ArrayList<String>();
	public CommonAdapter() {
	}

	public CommonAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			ImageLoader imageLoader) {
		this.mContext = context;
		this.data = data;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Expects the clicked view's tag to be a record map and the context to be a FragmentActivity,
	 * and passes the type last stored by addReplay.
	 */
	OnClickListener show = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> item = (HashMap<String, Object>) v.getTag();
			ReplyDialogFragment.show(item, type,(FragmentActivity) mContext);
		}
	};
	OnClickListener showBig = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tag missing from urls yields -1 and the tap does nothing; otherwise the pager gets
			// every registered URL, so swiping covers images from all rows.
			int position = urls.indexOf(v.getTag().toString());
			if(position != -1){
				String[] images = new String[urls.size()];
				imageBrower(position, urls.toArray(images));
			}
		}
	};
	
	/**
	 * Text segment i goes before image i; with "a[=x=]b[=y=][=z=]" and all keys known, contents is
	 * {"a","b"} and keys {x,y,z}, so tv shows a, then x, a new view with b, y, and z comes from
	 * the trailing loop.
	 */
	protected void addReplay(LinearLayout second_content,HashMap<String, Object> hashMap,
			String content,TextView tv,int type){
		this.type = type;
		String eg = "\\[=\\w+=\\]";
		// Clearing the container stops a recycled row from accumulating views from earlier binds.
		second_content.removeAllViews();
		second_content.setVisibility(View.VISIBLE);
		//本来就有图片
		if(hashMap.containsKey("images")){
			LinkedHashMap<String,HashMap<String,Object>> images = 
					(LinkedHashMap<String,HashMap<String,Object>>) hashMap.get("images");
			//替换  图片
			String[] contents = content.split(eg);
			//找出匹配
			Pattern p = Pattern.compile("\\[=(.*?)=\\]");
			// The non-greedy group captures each key between [= and =]; only keys present in the
			// images map are kept, in order of appearance.
			Matcher m = p.matcher(content);
			ArrayList<String> keys = new ArrayList<String>();
			while(m.find()){
				String key = m.group(1);
				if(images.containsKey(key)){
					keys.add(key);
				}
			}
			
			//没有内容
			if(contents.length == 0){//防止全部是图片的情况下
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);
			}
			for(int i=0;i<contents.length;i++){
				String content_ = contents[i];
				//第一个不需要再动态创建
				if(i==0){
					//防止全部是图片的情况下
					if(content_.trim().length()==0){
						// A leading marker makes the first segment empty, so tv is hidden rather
						// than showing a blank line.
						tv.setVisibility(View.GONE);
					}else{
						tv.setVisibility(View.VISIBLE);
						tv.setAutoLinkMask(Linkify.WEB_URLS);
						tv.setText(content_);
					}
				}else{
					// Later segments copy tv's layout params, colour and size (getTextSize returns
					// pixels, hence COMPLEX_UNIT_PX) so they match the first segment.
					TextView rp = new TextView(mContext);
					rp.setLayoutParams(tv.getLayoutParams());
					rp.setVisibility(View.VISIBLE);
					rp.setAutoLinkMask(Linkify.WEB_URLS);
					rp.setText(content_);
					rp.setPadding(0,3,0,3);
					rp.setTextColor(tv.getTextColors());
					rp.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv.getTextSize());
					second_content.addView(rp);
				}
				//先放文字，再放图片
				if(i<keys.size()){
					// Each image must have bigPhoto, small_w and small_h entries; non-numeric
					// sizes make Integer.valueOf throw.
					String big = images.get(keys.get(i)).get("bigPhoto").toString();
					int small_w = Integer.valueOf(images.get(keys.get(i)).get("small_w").toString());
					int small_h = Integer.valueOf(images.get(keys.get(i)).get("small_h").toString());
					
					ImageView view = new ImageView(mContext);
					LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin =3;
					params.bottomMargin = 0;
					view.setLayoutParams(params);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setTag(Constant.ImageUrl.question_image(type, big, 1));
					view.setOnClickListener(showBig);
					// Width and height go through reset, which doubles them on screens more than
					// three times as wide as the value.
					Handler_Ui.imageLLViewReset(view,reset(small_w), 
							reset(small_h), false);
					second_content.addView(view);
					
					if(!urls.contains(Constant.ImageUrl.question_image(type, big, 1))){
						urls.add(Constant.ImageUrl.question_image(type, big, 1));
					}
					
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(type, big, 2), view,
							App.app.options,new AnimateFirstDisplayListener());
				}
			}
			//剩下的全部是图片
			for(int j=contents.length;j<keys.size();j++){
				// Keys left over after the last text segment are appended as images after all the
				// text.
				String big = images.get(keys.get(j)).get("bigPhoto").toString();
				
				int small_w = Integer.valueOf(images.get(keys.get(j)).get("small_w").toString());
				int small_h = Integer.valueOf(images.get(keys.get(j)).get("small_h").toString());
				
				ImageView view = new ImageView(mContext);
				LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin =3;
				params.bottomMargin = 0;
				view.setLayoutParams(params);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(Constant.ImageUrl.question_image(type, big, 1));
				view.setOnClickListener(showBig);
				Handler_Ui.imageLLViewReset(view, reset(small_w), 
						reset(small_h), false);
				second_content.addView(view);
				
				if(!urls.contains(Constant.ImageUrl.question_image(type, big, 1))){
					urls.add(Constant.ImageUrl.question_image(type, big, 1));
				}
				imageLoader.displayImage(
						Constant.ImageUrl.question_image(type, big, 1), view,
						App.app.options,new AnimateFirstDisplayListener());
			}
		}else{
			// Without an images map, markers are stripped and the whole text goes into tv.
			tv.setVisibility(View.VISIBLE);
			tv.setAutoLinkMask(Linkify.WEB_URLS);
			tv.setText(content.replaceAll(eg,""));
		}
	}
	
	/**
	 * Passes the URL array and start index as the image_urls and image_index extras; mContext must
	 * be able to start activities.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView);
	}
	/**
	 * Builds the placeholder row: loading shows the loading text, otherwise an icon if set or the
	 * title, plus the close button when enabled; pull mode blanks the text in every case. Its
	 * height is a third of the screen height, applied through setLayoutParams only when no icon is
	 * set.
	 */
	protected View getStatusView(){
        HashMap<String, Integer> map = Handler_System.getDisplayMetrics();
        View v = inflater.inflate(R.layout.listview_progress, null);
        LinearLayout contain = (LinearLayout) v.findViewById(R.id.contain);
        ImageView loading_icon = (ImageView) v.findViewById(R.id.loading_icon);
        Button close_bt = (Button) v.findViewById(R.id.close_bt);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contain.getLayoutParams();
        params.height = map.get("height")/3;
        if(icon==0){
        	contain.setLayoutParams(params);
        }
        TextView view = (TextView) v.findViewById(R.id.statues);
        if(isLoading){
        	loading_icon.setVisibility(View.GONE);
        	view.setText("数据加载中......");
        }else{
        	if(icon!=0){
                view.setVisibility(View.GONE);
                loading_icon.setVisibility(View.VISIBLE);
                loading_icon.setImageResource(icon);
        	}else{
        		view.setVisibility(View.VISIBLE);
                loading_icon.setVisibility(View.GONE);
                view.setText(title);
        	}
        	if(isShowButton){
        		close_bt.setVisibility(View.VISIBLE);
            	if(closeListener!=null){
            		close_bt.setOnClickListener(closeListener);
            	}
        	}else{
        		close_bt.setVisibility(View.GONE);
        	}
        }
        if(isPull){
        	view.setText("");
        }
        
        return v;
	}
	/**
	 * Simpler placeholder whose height is the screen height divided by n, so n must not be zero;
	 * it ignores the icon and the close button.
	 */
	protected View getStatusView(int n){
        HashMap<String, Integer> map = Handler_System.getDisplayMetrics();
        View v = inflater.inflate(R.layout.listview_progress, null);
        LinearLayout contain = (LinearLayout) v.findViewById(R.id.contain);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contain.getLayoutParams();
        params.height = map.get("height")/n;
        contain.setLayoutParams(params);
        
        TextView view = (TextView) v.findViewById(R.id.statues);
        if(isLoading){
        	view.setText("数据加载中......");
        }else{
        	view.setText(title);
        }
        if(isPull){
        	view.setText("");
        }
        return v;
	}
	public void setPull(boolean isPull) {
		this.isPull = isPull;
	}
	
	/**
	 * Sets loading and always clears pull mode, whereas the no-argument form clears loading but
	 * leaves pull as it was.
	 */
	public void notifyDataSetChanged(boolean isLoading) {
		this.isLoading = isLoading;
		//这里也统一控制了
		this.isPull = false;
        super.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		this.isLoading = false;
        super.notifyDataSetChanged();
	}
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	public void showButton(boolean isShowButton) {
		this.isShowButton = isShowButton;
	}
	
	public void setEmptyTitle(String title) {
		this.title = title;
	}
	public void setEmptyIcon(int icon) {
		this.icon = icon;
	}
	
	public void setStartEnd(int start,int end){
		this.start = start;
		this.end = end;
	}
	/**
	 * For a 720-pixel screen, 200 gives 600<720 and returns 400, while 300 gives 900 and returns
	 * 300 unchanged.
	 */
	public int reset(int number){
		int w = Handler_System.getDisplayMetrics().get("width");
		if(number*3<w){
			return number*2;
		}else{
			return number;
		}
	}
	public abstract View getView(int position, View convertView);
}

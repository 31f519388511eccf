/*
 * Builds and fills the header of a post detail screen: getView inflates the layout, binds the
 * Views holder and prepares an HTTP client and a disk cache, and setData then writes one post map
 * into that header. getView must run before setData, and setLoader must run before any setData
 * call that shows an avatar or a non-GIF picture, since those paths use the loader field. Post
 * text carries [=key=] placeholders; setData splits the text on them and interleaves the text
 * pieces with pictures looked up in the post's images map. GIF pictures are read from the cache or
 * downloaded behind a progress pie and then decoded by showImage, while other pictures go through
 * the image loader. Clicks on the storage icon and on the invite row go to the listener passed to
 * getView.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.ACache;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Relies on context, mCache, urls, show and imageLoader, none of which are declared here, so they
 * come from ViewManageCommon.
 */
public class CompanyQuanDetailViewManage extends ViewManageCommon{
	
	/**
	 * Set through setLoader and used for the avatar and for every non-GIF post picture, so it must
	 * be set before setData reaches those paths.
	 */
	private ImageLoader loader;
	
	/**
	 * Filled by Handler_Inject.injectOrther in getView from the inflated header, so setData must
	 * not run before getView.
	 */
	@InjectAll
	Views v;
	/**头部布局*/
	private View head;
	private class Views {
		/** 用户头像 */
		public ImageView user_head;
		/** 名称 */
		public TextView user_name;
		public TextView question_time;
		public TextView question_title;
		/** 内容 */
		public TextView question_content;
		/** 收藏 */
		public ImageView storage;
		public LinearLayout second_content;
		public ImageView sex;
		/**公司*/
		public TextView company;
		/**工作*/
		public TextView job;
		/**公司logo*/
		public ImageView company_logo;
		/**找工作难度*/
		public ImageView the_difficulty;
		/**结果*/
		public ImageView result;
		/**屏蔽*/
		public ImageView block;
		/**
		 * contain and block are shown alternately; setData hides contain and shows block when the
		 * post has a non-zero blockId.
		 */
		public LinearLayout contain;
		/**
		 * Its tag is set to the company id before its clicks are routed to the shared listener.
		 */
		public LinearLayout invite_ll;
	}
	
	private View.OnClickListener clickListener;
	
	/**
	 * Created in getView and used only to download GIF pictures that are not yet in the cache.
	 */
	private AsyncHttpClient asyncHttpClient;
	
	/**
	 * Must be called first: it stores the context and listener that setData's click handlers use,
	 * binds v and opens the cache for the context. Calling it again inflates a new header and
	 * rebinds v to that one.
	 */
	public View getView(Context context, View.OnClickListener clickListener) {
		this.context=context;
		this.clickListener=clickListener;
		head=LayoutInflater.from(App.app).inflate(R.layout.activity_company_quan_detail_head, null);
		Handler_Inject.injectOrther(this, head);
		v.storage.setOnClickListener(clickListener);
		
		asyncHttpClient=new AsyncHttpClient(); 
		// mCache keeps downloaded GIF bytes under their full URL so later setData calls can skip
		// the download.
		mCache=ACache.get(context);
		
		return head;
	}
	
	public View getStorageView(){
		return v.storage;
	}
	
	public void setLoader(ImageLoader loader){
		this.loader=loader;
	}
	
	/**
	 * Fills the header from a post map; a null map leaves the header untouched. userId, creatTime,
	 * title and content must be present, and difficulty and result must also be present when
	 * isInvite is true and a company exists. A missing key throws NullPointerException on
	 * toString, and a non-numeric value throws NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	public void setData(HashMap<String, Object> data,boolean isInvite){
		if(data!=null){
			// The avatar opens the profile only for a user who is not the current user and whose
			// numeric id is positive; otherwise no listener is added here.
			if(!data.get("userId").toString().equals(App.app.getSetting().getId())&&Integer.valueOf(data.get("userId").toString())>0){
				v.user_head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, UserInfoActivity.class);
						intent.putExtra("id", data.get("userId").toString());
						context.startActivity(intent);
					}
				});
			}
			// Invite details are filled only when isInvite is true and the map has a company;
			// otherwise invite_ll keeps whatever state the layout or an earlier call gave it.
			if(isInvite&&data.containsKey("company")){
				v.invite_ll.setVisibility(View.VISIBLE);
				HashMap<String, Object>company=(HashMap<String, Object>) data.get("company");
				v.invite_ll.setVisibility(View.VISIBLE);
				v.invite_ll.setTag(company.get("id").toString());
				v.invite_ll.setOnClickListener(clickListener);
				company.get("project").toString().trim();
				v.company.setText(company.get("name").toString().trim());
				if(company.containsKey("images")){
					HashMap<String, Object> userHead = (HashMap<String, Object>) company.get("images");
					String imageUrl = userHead.get("bigPhoto").toString();
					// The company logo is loaded with the inherited imageLoader, not with loader.
					imageLoader.displayImage(Constant.ImageUrl.question_image(2, imageUrl, 2), v.company_logo, App.app.options, new AnimateFirstDisplayListener());
				}else{
					v.company_logo.setImageResource(R.drawable.logo_default);
				}
				
				// 0 maps to the easy badge and 1 to normal; any other value, negatives included,
				// maps to the hard badge.
				switch (Integer.valueOf(data.get("difficulty").toString())) {
				case 0:
					v.the_difficulty.setBackgroundResource(R.drawable.invite_easy);
					break;
				case 1:
					v.the_difficulty.setBackgroundResource(R.drawable.invite_normal);
					break;
				default:
					v.the_difficulty.setBackgroundResource(R.drawable.invite_difficulty);
					break;
				}
				
				// Only 0 and 1 set a badge; any other result leaves the current background in
				// place.
				switch (Integer.valueOf(data.get("result").toString())) {
				case 0:
					v.result.setBackgroundResource(R.drawable.invite_ok);
					break;
				case 1:
					v.result.setBackgroundResource(R.drawable.invite_failure);
					break;
				}
				
				// extra.jobName takes priority over a top-level jobName, and with neither the job
				// line is hidden.
				if(data.containsKey("extra")){
					v.job.setVisibility(View.VISIBLE);
					HashMap<String, Object> company_job=(HashMap<String, Object>) data.get("extra");
					v.job.setText(company_job.get("jobName").toString());
				}else if(data.containsKey("jobName")){
					v.job.setVisibility(View.VISIBLE);
					v.job.setText(data.get("jobName").toString());
				}else{
					v.job.setVisibility(View.GONE);
				}
			}
			// nickName holds a nested user map with images, nickName and sex, not a plain string.
			if(data.containsKey("nickName")){
				HashMap<String, Object> nickName = (HashMap<String, Object>) data.get("nickName");
				if(nickName.containsKey("images")){
					HashMap<String, Object> userHead = (HashMap<String, Object>) nickName.get("images");
					String imageUrl = userHead.get("bigPhoto").toString();
					loader.displayImage( Constant.ImageUrl.question_image(4, imageUrl, 2), v.user_head, App.app.options, new AnimateFirstDisplayListener());
				}else{
					v.user_head.setImageResource(R.drawable.demo_head3);
				}
				String name = nickName.get("nickName").toString();
				v.user_name.setText(name);
				String sexs=nickName.get("sex").toString();
				// -1 hides the sex icon and 0 or 1 selects the woman or man icon; any other value
				// leaves the icon as it was.
				if(sexs.equals("-1")){
					v.sex.setVisibility(View.GONE);
				}else if(sexs.equals("0")){
					v.sex.setVisibility(View.VISIBLE);
					v.sex.setBackgroundResource(R.drawable.woman);
				}else if(sexs.equals("1")){
					v.sex.setVisibility(View.VISIBLE);
					v.sex.setBackgroundResource(R.drawable.man);
				}
			}else{
				v.user_name.setText("");
			}

			// creatTime is in seconds and is scaled to milliseconds, so 1000 becomes 1000000.
			long time=Long.valueOf(data.get("creatTime").toString())*1000;
			v.question_time.setText("发布于"+RelativeDateFormat.format(time));
			
			v.question_title.setText(data.get("title").toString());
			String content=data.get("content").toString();
			// Placeholders look like [=key=] with word characters in the key. Splitting keeps only
			// the text: "abc[=p1=]def[=p2=][=p3=]" gives ["abc","def"] because trailing empty
			// pieces are dropped, and content made only of placeholders gives an empty array.
			String eg="\\[=\\w+=\\]";
			String[] contents=content.split(eg);
			if(data.containsKey("images")){
				HashMap<String, HashMap<String, Object>> images=(HashMap<String, HashMap<String, Object>>) data.get("images");
				// Collects placeholder keys in text order and skips any key absent from images, so
				// a missing image shifts later images onto earlier text pieces.
				Pattern p = Pattern.compile("\\[=(.*?)=\\]");
	            Matcher m= p.matcher(content);
	            ArrayList<String> keys=new ArrayList<String>();
	            while(m.find()){
	            	String key=m.group(1);
	            	if(images.containsKey(key)){
	                	keys.add(key);
	                }
	            }
	            // Clears the pictures and extra text views added by an earlier setData before
	            // rebuilding them.
	            v.second_content.removeAllViews();
	            int w=Handler_System.getDisplayMetrics().get("width");
	            //没有文字时只显示图片
	        	if(contents.length==0){
	        		v.question_content.setVisibility(View.GONE);
	        		for(int i=0;i<keys.size();i++){
		        		String picture=images.get(keys.get(i)).get("bigPhoto").toString();
						int big_w = Integer.valueOf(images.get(keys.get(i)).get("big_w").toString());
						int big_h = Integer.valueOf(images.get(keys.get(i)).get("big_h").toString());
						
						//按屏幕宽度与图片宽度之比选缩放倍数，100表示按原尺寸显示
						float roate=w*1.0f/big_w;
						if(roate>0&&roate<=1){
							roate=1.0f;
						}else if(roate>1&&roate<=2){
							roate=100.0f;
						}else if(roate>2&&roate<=3){
							roate=2.0f;
						}else{
							roate=2.5f;
						}
						roate=roate==0?1:roate;
						
						RelativeLayout layout=new RelativeLayout(context);
						layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
						GifImageView view=new GifImageView(context);
						view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						view.setScaleType(ScaleType.FIT_XY);
						// The tag holds the full-size URL and show handles the click; urls gains
						// each distinct URL once, in the order the pictures are laid out.
						view.setTag(Constant.ImageUrl.question_image(3, picture, 0));
						view.setOnClickListener(show);
						if(!urls.contains(Constant.ImageUrl.question_image(3, picture, 0))){
							urls.add(Constant.ImageUrl.question_image(3, picture, 0));
						}
						view.setPadding(0, 5, 0, 5);
						// The 100 flag passes the picture's own size with true, and any other
						// scale passes the scaled size with false.
						if(roate==100){
							Handler_Ui.imageLLViewReset(view, big_w, big_h,true);
						}else{
							Handler_Ui.imageLLViewReset(view, (int)(big_w*roate), (int)(big_h*roate),false);
						}
						layout.addView(view);
						
						final ProgressPieView pp=new ProgressPieView(context);
						pp.setProgressColor(Color.parseColor("#6e6e6e"));
						pp.setStrokeColor(Color.parseColor("#d8d8d8"));
						
						// The pie is a fixed 100 by 100 px in the wrapper's bottom-left corner,
						// drawn over the picture, and stays hidden unless the picture is a GIF
						// that is still loading.
						RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						rl.width=100;
						rl.height=100;
						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						
						pp.setLayoutParams(rl);
						
						layout.addView(pp);
						pp.setVisibility(View.GONE);
						
						v.second_content.addView(layout);
						
						// A name containing .gif in any letter case takes the cache or download
						// path so it can animate; other pictures go to loader.
						if(picture.toLowerCase().indexOf(".gif")!=-1){
							pp.setVisibility(View.VISIBLE);
							view.setBackgroundResource(R.drawable.empty_photo);
							
							final String key= Constant.ImageUrl.question_image(3, picture, 0);
							// The cache key is the full URL, including any query string.
							byte[] binary=mCache.getAsBinary(key);
							
							if (binary != null) {
								pp.setVisibility(View.GONE);
								showImage(view, binary);
							} else {
								// The download URL drops everything from the first ? onward, while
								// the bytes are still cached under the full key.
								asyncHttpClient.get(key.split("\\?")[0], new AsyncHttpResponseHandler(){
									@Override
									public void onProgress(int bytesWritten, int totalSize) {
										super.onProgress(bytesWritten, totalSize);
										// For example, 512 of 2048 bytes gives 25; the pie hides
										// once the value reaches 100.
										int percent=bytesWritten*100/totalSize;
										pp.setProgress(percent);
										pp.setText(percent+"%");
										if(percent==100){
											pp.setVisibility(View.GONE);
										}
									}
										
									@Override
									public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
										//界面显示并保存到缓存中
										mCache.put(key, binaryData);
										showImage(view, binaryData);
									}
									@Override
									public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
										// On failure the pie keeps its last state, and the
										// placeholder image and a short toast are shown.
										view.setImageResource(R.drawable.empty_photo);
										Toast.makeText(App.app, "加载网络图片出错", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else{
							loader.displayImage(Constant.ImageUrl.question_image(3, picture, 0),  view, App.app.options);
						}
        		}
	        	}else{
	        		//是否有文字
					for(int i=0;i<contents.length;i++){
						// Text piece i is followed by picture keys[i], so
						// "abc[=p1=]def[=p2=][=p3=]" lays out abc, p1, def and p2 in this loop and
						// p3 in the loop below.
						String content_=contents[i];
						// The first piece goes into the layout's own text view with literal \n
						// sequences turned into line breaks; a blank first piece hides that view.
						if(i==0){
							if(content_.trim().length()==0){
								v.question_content.setVisibility(View.GONE);
							}else{
								v.question_content.setText(content_.replace("\\n", "\n"));
							}
						}else{
							/** 只有文字的对象 */
						    if(content_.trim().length()!=0){
							    // Later non-blank pieces get new text views that copy the main
							    // text view's layout params and pixel text size; blank pieces add
							    // nothing.
							    TextView tv=new TextView(context);
							    tv.setLayoutParams(v.question_content.getLayoutParams());
							    tv.setText(content_);
							    tv.setPadding(0, 3, 0, 3);
							    tv.setTextColor(context.getResources().getColor(R.color.home_menu_title_p));
							    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.question_content.getTextSize());
							    v.second_content.addView(tv);
						    }
						}
						// This loop places only as many pictures as there are text pieces; the
						// rest follow after it.
						if(i<keys.size()){
			        		String picture=images.get(keys.get(i)).get("bigPhoto").toString();
							int big_w = Integer.valueOf(images.get(keys.get(i)).get("big_w").toString());
							int big_h = Integer.valueOf(images.get(keys.get(i)).get("big_h").toString());
							
							float roate=w*1.0f/big_w;
							if(roate>0&&roate<=1){
								roate=1.0f;
							}else if(roate>1&&roate<=2){
								roate=100.0f;
							}else if(roate>2&&roate<=3){
								roate=2.0f;
							}else{
								roate=2.5f;
							}
							roate=roate==0?1:roate;
							
							RelativeLayout layout=new RelativeLayout(context);
							layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							
							GifImageView view=new GifImageView(context);
							view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							view.setScaleType(ScaleType.FIT_XY);
							view.setTag(Constant.ImageUrl.question_image(3, picture, 0));
							view.setOnClickListener(show);
							if(!urls.contains(Constant.ImageUrl.question_image(3, picture, 0))){
								urls.add(Constant.ImageUrl.question_image(3, picture, 0));
							}
							view.setPadding(0, 5, 0, 5);
							if(roate==100){
								Handler_Ui.imageLLViewReset(view, big_w, big_h,true);
							}else{
								Handler_Ui.imageLLViewReset(view, (int)(big_w*roate), (int)(big_h*roate),false);
							}
							layout.addView(view);
							
							final ProgressPieView pp=new ProgressPieView(context);
							pp.setProgressColor(Color.parseColor("#6e6e6e"));
							pp.setStrokeColor(Color.parseColor("#d8d8d8"));
							
							RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rl.width=100;
							rl.height=100;
							rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							
							pp.setLayoutParams(rl);
							
							layout.addView(pp);
							v.second_content.addView(layout);
							pp.setVisibility(View.GONE);
							
							// Unlike the image-only path, no empty_photo background is set here
							// while the GIF loads.
							if(picture.toLowerCase().indexOf(".gif")!=-1){
								pp.setVisibility(View.VISIBLE);
								final String key= Constant.ImageUrl.question_image(3, picture, 0);
								byte[] binary=mCache.getAsBinary(key);
								
								if (binary != null) {
									pp.setVisibility(View.GONE);
									showImage(view, binary);
								} else {
									asyncHttpClient.get(key.split("\\?")[0], new AsyncHttpResponseHandler(){
										@Override
										public void onProgress(int bytesWritten, int totalSize) {
											super.onProgress(bytesWritten, totalSize);
											int percent=bytesWritten*100/totalSize;
											pp.setProgress(percent);
											pp.setText(percent+"%");
											if(percent==100){
												pp.setVisibility(View.GONE);
											}
										}
											
										@Override
										public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
											//界面显示并保存到缓存中
											mCache.put(key, binaryData);
											showImage(view, binaryData);
										}
										@Override
										public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
											view.setImageResource(R.drawable.empty_photo);
											Toast.makeText(App.app, "加载网络图片出错", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}else{
								loader.displayImage(Constant.ImageUrl.question_image(3, picture, 0),  view, App.app.options);
							}
			        		
			        		
						}
						
					}
					// Places the pictures left over after the last text piece, and does nothing
					// when there are no more keys than pieces.
					for(int i=contents.length;i<keys.size();i++){
		        		String picture=images.get(keys.get(i)).get("bigPhoto").toString();
						int big_w = Integer.valueOf(images.get(keys.get(i)).get("big_w").toString());
						int big_h = Integer.valueOf(images.get(keys.get(i)).get("big_h").toString());
						
						float roate=w*1.0f/big_w;
						if(roate>0&&roate<=1){
							roate=1.0f;
						}else if(roate>1&&roate<=2){
							roate=100.0f;
						}else if(roate>2&&roate<=3){
							roate=2.0f;
						}else{
							roate=2.5f;
						}
						roate=roate==0?1:roate;
						
						RelativeLayout layout=new RelativeLayout(context);
						layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						
						GifImageView view=new GifImageView(context);
						view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						view.setScaleType(ScaleType.FIT_XY);
						view.setTag(Constant.ImageUrl.question_image(3, picture, 0));
						view.setOnClickListener(show);
						if(!urls.contains(Constant.ImageUrl.question_image(3, picture, 0))){
							urls.add(Constant.ImageUrl.question_image(3, picture, 0));
						}
						view.setPadding(0, 5, 0, 5);
						if(roate==100){
							Handler_Ui.imageLLViewReset(view, big_w, big_h,true);
						}else{
							Handler_Ui.imageLLViewReset(view, (int)(big_w*roate), (int)(big_h*roate),false);
						}
						layout.addView(view);
						
						final ProgressPieView pp=new ProgressPieView(context);
						pp.setProgressColor(Color.parseColor("#6e6e6e"));
						pp.setStrokeColor(Color.parseColor("#d8d8d8"));
						
						RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						rl.width=100;
						rl.height=100;
						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						
						pp.setLayoutParams(rl);
						
						layout.addView(pp);
						pp.setVisibility(View.GONE);
						v.second_content.addView(layout);
						if(picture.toLowerCase().indexOf(".gif")!=-1){
							pp.setVisibility(View.VISIBLE);
							final String key= Constant.ImageUrl.question_image(3, picture, 0);
							byte[] binary=mCache.getAsBinary(key);
							
							if (binary != null) {
								pp.setVisibility(View.GONE);
								showImage(view, binary);
							} else {
								asyncHttpClient.get(key.split("\\?")[0], new AsyncHttpResponseHandler(){
									@Override
									public void onProgress(int bytesWritten, int totalSize) {
										super.onProgress(bytesWritten, totalSize);
										int percent=bytesWritten*100/totalSize;
										pp.setProgress(percent);
										pp.setText(percent+"%");
										if(percent==100){
											pp.setVisibility(View.GONE);
										}
									}
										
									@Override
									public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
										//界面显示并保存到缓存中
										mCache.put(key, binaryData);
										showImage(view, binaryData);
									}
									@Override
									public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
										view.setImageResource(R.drawable.empty_photo);
										Toast.makeText(App.app, "加载网络图片出错", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else{
							loader.displayImage(Constant.ImageUrl.question_image(3, picture, 0),  view, App.app.options);
						}
		        		
		        	}
	        	}
			}else{
				// Without an images map, the placeholders are removed and the whole text goes into
				// the main text view.
				v.question_content.setText(content.replaceAll(eg, ""));
			}
			// Resets to the unblocked state first, so a header reused for another post does not
			// keep an old block.
			v.block.setVisibility(View.GONE);
			v.contain.setVisibility(View.VISIBLE);
			// A blockId other than "0" swaps the content area for the block notice.
			if(data.containsKey("blockId")&&!data.get("blockId").toString().equals("0")){
				v.block.setVisibility(View.VISIBLE);
				v.contain.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Decodes GIF bytes into an animated drawable and sets it as the view's background. If
	 * decoding throws IOException, the placeholder is set as the image and the background is
	 * cleared with null.
	 */
	private void showImage(GifImageView view, byte[] binaryData) {
		GifDrawable gifFromBytes =null;
		try {
			gifFromBytes = new GifDrawable(binaryData);
		} catch (IOException e) {
			view.setImageResource(R.drawable.empty_photo);
		}
		view.setBackgroundDrawable(gifFromBytes);
	}
	
}

/*
 * Manages a header that shows a switching set of cover images. getView inflates the header and
 * binds cover into views, and init gives the switcher a factory that inflates each child from a
 * layout. setData then feeds in the image URLs and a click handler, while show and hide toggle the
 * whole header. setData, show and hide need getView to have run, since they use head or views.
 */
package com.pc.knowledge.view.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.QuanDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.MyImageSwitcher;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeQuanViewManage {
	@InjectAll
	Views views;

	private class Views {
		MyImageSwitcher cover;
	}

	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoader loader;
	private View head;
	LayoutInflater inflate = LayoutInflater.from(App.app);

	public View getView(Context context) {
		this.context = context;
		head = inflate.inflate(R.layout.activity_theme_quan_item_head, null);
		Handler_Inject.injectOrther(this, head);
		return head;
	}
	
	/**
	 * Marked for the injection framework; the factory lets the switcher build each child view from
	 * the drawable2 layout.
	 */
	@InjectInit
	public void init(){
		views.cover.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				return inflate.inflate(R.layout.drawable2, null);
			}
		});
	}
	public void show(){
		head.setVisibility(View.VISIBLE);
	}
	public void hide(){
		head.setVisibility(View.GONE);
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}
	
	
	/**
	 * Does nothing when the map has no cover list.
	 */
	public void setData(HashMap<String, Object> company) {
		if (company.containsKey("cover")) {
			@SuppressWarnings("unchecked")
			final ArrayList<HashMap<String, Object>> cover = (ArrayList<HashMap<String, Object>>) company
					.get("cover");
			views.cover.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view's tag is parsed as an index into cover. An entry with a to
					// map opens the detail screen with its id, the whole map and type 4; any other
					// entry ignores the click.
					HashMap<String, Object> entity = cover.get(Integer
							.valueOf(v.getTag().toString()));
					if (entity.containsKey("to")) {
						Intent intent = new Intent();
						intent.putExtra("id", ((HashMap) entity.get("to"))
								.get("id").toString());

						intent.putExtra("quan",
								(HashMap) entity.get("to"));
						intent.putExtra("type", 4);
						intent.setClass(context, QuanDetailActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
			// Only entries whose images map holds the key named by their own cover value add a
			// URL, in list order; show runs once after all are added.
			for(HashMap<String, Object> entity:cover){
				if (entity.containsKey("images")) {
					String key = entity.get("cover").toString();
					@SuppressWarnings("rawtypes")
					HashMap<String, HashMap> images = (HashMap<String, HashMap>) entity
							.get("images");
					if (!images.isEmpty() && images.containsKey(key)) {
						String imageUrl = images.get(key).get("bigPhoto")
								.toString();
						views.cover.addUrl(Constant.ImageUrl.question_image(3,
								imageUrl, 0));
					}
				}
			}
			
			views.cover.show();
		}
	}

}

/*
 * Shows a list of local image files by their paths. Each row loads its file through the shared
 * image loader with the app's common display options, and reuses a recycled row view only when
 * that view carries the holder as its tag.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.util.Handler_Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.util.ArrayList;

/**
 * 本地图片列表的适配器
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CropImageAdapter extends CommonAdapter {

	private View.OnClickListener l;
	private ArrayList<String> images;

	public CropImageAdapter(Context context, ArrayList<String> images, View.OnClickListener l, ImageLoader imageLoader) {
		super(context, null, imageLoader);
		this.l = l;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public class Views {
		public ImageView image;
	}

	@InjectAll
	private Views view;

	@Override
	public View getView(int position, View convertView) {
		// A recycled view without a tag has no holder to read back, so it is inflated anew just
		// like a missing view.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.item_image_crop, null);
			// Injection fills the shared view field from the new layout, and the tag then keeps
			// that holder so later reuse can restore it.
			Handler_Inject.injectOrther(this, convertView);
			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}
		imageLoader.displayImage("file:///" + images.get(position), view.image, App.app.options);
		return convertView;
	}
}

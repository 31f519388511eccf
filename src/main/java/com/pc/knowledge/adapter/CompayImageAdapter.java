/*
 * Adapter over a list of image strings whose row count comes from that list, not from superclass
 * data. Each getView call inflates a new item_image_crop layout.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CompayImageAdapter extends CommonAdapter {

	private View.OnClickListener l;
	private ArrayList<String> images;

	public CompayImageAdapter(Context context, ArrayList<String> images, View.OnClickListener l, ImageLoader imageLoader) {
		// Superclass data is null; getCount relies on the images list instead.
		super(context, null, imageLoader);
		this.l = l;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public View getView(int position, View convertView) {
		View view = View.inflate(mContext, R.layout.item_image_crop, null);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		return view;
	}
}

/*
 * Supplies a fixed four-page welcome sequence, each page pairing a background drawable with a
 * front image chosen by position. Only the last page shows its go button, tagged with position 3
 * and wired to the caller's listener. No data list is passed to the parent, and getCount never
 * reads one.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

public class WelecomeAdapter extends CommonAdapter {

	public WelecomeAdapter(Context context,View.OnClickListener listener) {
		super(context, null, ImageLoader.getInstance());
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	View.OnClickListener listener;
	LayoutInflater inflater;

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView) {
		// A fresh view is inflated on every call and convertView is not reused, so no earlier
		// page's button visibility or listener carries over.
		View view = inflater.inflate(R.layout.activity_welecome_item, null);
		ImageView iv_cover_image;
		TextView go;

		iv_cover_image = (ImageView) view.findViewById(R.id.iv_cover_image);
		go = (TextView) view.findViewById(R.id.go);
		go.setVisibility(View.GONE);
		
		switch (position) {
		case 0:
			view.setBackgroundResource(R.drawable.wel_back_1);
			iv_cover_image.setImageResource(R.drawable.wel_front_1);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.wel_back_2);
			iv_cover_image.setImageResource(R.drawable.wel_front_2);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.wel_back_3);
			iv_cover_image.setImageResource(R.drawable.wel_front_3);
			break;
		case 3:
			go.setTag(position);
			go.setOnClickListener(listener);
			go.setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.drawable.wel_back_4);
			iv_cover_image.setImageResource(R.drawable.wel_front_4);
			break;
		}

		return view;
	}
}

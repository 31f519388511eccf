/*
 * Single-pick grid over the image paths passed under imagelist: each cell shows the local file
 * with its check mark hidden, and tapping one returns that path under image with RESULT_OK and
 * closes the screen.
 */
package com.pc.knowledge.image;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.pc.knowledge.CommonActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.util.ArrayList;

/**
 * 从已导入的小图(imagelist)中选一张，返回 image
 */
@InjectLayer(value = R.layout.image_grid2, parent = R.id.ll_contain)
public class ImageGridActivity2 extends CommonActivity {

	private class Views {
		GridView image_grid;
	}

	@InjectAll
	Views views;

	private ArrayList<String> images = new ArrayList<String>();

	@InjectInit
	void init() {
		setTopTitle("选择图片");
		hideRight();
		// A missing imagelist extra leaves the grid empty instead of failing.
		if (getIntent().getStringArrayListExtra("imagelist") != null) {
			images.addAll(getIntent().getStringArrayListExtra("imagelist"));
		}
		views.image_grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ImageGridActivity2.this, R.layout.image_grid_item, null);
					// The check mark is hidden once per inflated cell; recycled cells keep it
					// hidden.
					convertView.findViewById(R.id.check).setVisibility(View.GONE);
				}
				imageLoader.displayImage("file://" + images.get(position), (ImageView) convertView.findViewById(R.id.image), App.app.options);
				return convertView;
			}
		});
		views.image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Only the tapped path is returned, e.g. tapping the third cell returns
				// images.get(2).
				intent.putExtra("image", images.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}

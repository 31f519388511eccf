/*
 * Preview grid for the image file paths received under images: tapping a cell deletes that file
 * from storage and removes it from the list, and the title count follows. The right-hand text
 * button returns the remaining paths under the same images key with RESULT_OK.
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
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.CommonActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览切割好的图片，点击删除不要的，完成后返回剩下的 images
 */
@InjectLayer(value = R.layout.image_crop_list, parent = R.id.ll_contain)
public class ImageCropListActivity extends CommonActivity {

	private class Views {
		GridView image_grid;
	}

	@InjectAll
	Views views;

	private ArrayList<String> images = new ArrayList<String>();

	@InjectInit
	void init() {
		// The intent must carry an images list, since addAll throws on a null collection.
		images.addAll(getIntent().getStringArrayListExtra("images"));
		setTopTitle("预览(" + images.size() + ")");
		hideRight();
		showRightText("完成");
		final BaseAdapter adapter = new BaseAdapter() {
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
					// The check icon is swapped for the delete icon only on newly inflated cells;
					// recycled cells already carry it.
					convertView = View.inflate(ImageCropListActivity.this, R.layout.image_grid_item, null);
					((ImageView) convertView.findViewById(R.id.check)).setImageResource(R.drawable.paper_item_delet);
				}
				imageLoader.displayImage("file://" + images.get(position), (ImageView) convertView.findViewById(R.id.image), App.app.options);
				return convertView;
			}
		};
		views.image_grid.setAdapter(adapter);
		views.image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 删除不要的图片
				new File(images.remove(position)).delete();
				setTopTitle("预览(" + images.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View v) {
		// Only this button sets RESULT_OK with the list; files removed by taps are already gone
		// from storage either way.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("images", images);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

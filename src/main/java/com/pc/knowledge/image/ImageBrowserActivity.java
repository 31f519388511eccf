/*
 * Lets the user pick images found under the public Pictures and DCIM folders, up to the count in
 * the type extra, and returns their paths. Earlier choices kept in App are preselected and listed
 * even when outside those folders, and are dropped if they no longer pass as image files. Before
 * leaving, the choice is put in App's shared map under images. When cropping applies, CropActivity
 * runs and its result is passed straight back; otherwise the paths are returned directly.
 */
package com.pc.knowledge.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.CommonActivity;
import com.pc.knowledge.CropActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择手机里的图片：type 最多张数，select_type 0 大图 1 小图(切割) 2 插入文字 3 切割后自动生成题目
 */
@InjectLayer(value = R.layout.image_browser, parent = R.id.ll_contain)
public class ImageBrowserActivity extends CommonActivity {

	private class Views {
		GridView image_grid;
		TextView image_empty;
	}

	@InjectAll
	Views views;

	private ArrayList<String> photos = new ArrayList<String>(), selected = new ArrayList<String>();
	private int max, select_type;
	private ArrayAdapter<String> adapter;

	@InjectInit
	void init() {
		// Without extras: at most one image, and select_type 2 (insert into text).
		max = getIntent().getIntExtra("type", 1);
		select_type = getIntent().getIntExtra("select_type", 2);
		setTopTitle("选择图片");
		hideRight();
		// 已选的图片：插入文字的取正文里的，其它取上次选的
		if (select_type == 2) {
			selected.addAll(App.app.getSmallFiles());
		} else {
			for (ArrayList<String> files : App.app.getDrr().values()) {
				selected.addAll(files);
			}
		}
		// Both folders are searched recursively; add skips a path already listed.
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		for (String path : selected) {
			// Adding the preselected paths keeps them visible; retainAll then drops any that add
			// refused, such as missing files or non-image names.
			add(new File(path));
		}
		selected.retainAll(photos);
		// Newest first: b is compared with a, so larger last-modified times come earlier.
		Collections.sort(photos, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.valueOf(new File(b).lastModified()).compareTo(new File(a).lastModified());
			}
		});
		showNumber();
		views.image_grid.setEmptyView(views.image_empty);
		// Item views are reused, so each call reloads the thumbnail and sets the check mark from
		// selected.
		views.image_grid.setAdapter(adapter = new ArrayAdapter<String>(this, 0, photos) {
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ImageBrowserActivity.this, R.layout.image_grid_item, null);
				}
				imageLoader.displayImage("file://" + photos.get(position), (ImageView) convertView.findViewById(R.id.image), App.app.options);
				((ImageView) convertView.findViewById(R.id.check)).setImageResource(selected.contains(photos.get(position)) ? R.drawable.check_p : R.drawable.check_n);
				return convertView;
			}
		});
		views.image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// Tapping a selected image deselects it. With max 1 a new tap replaces the old
				// choice; otherwise a tap at the limit is refused, e.g. with max 3 and three
				// chosen, a fourth shows a toast.
				if (!selected.remove(path)) {
					if (max == 1) {
						selected.clear();
					} else if (selected.size() >= max) {
						showAuthToast("最多只能选择" + max + "张图片");
						return;
					}
					selected.add(path);
				}
				showNumber();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void find(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				find(files[i]);
			} else {
				add(files[i]);
			}
		}
	}

	private void add(File file) {
		String name = file.getName().toLowerCase();
		if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) && file.isFile() && !photos.contains(file.getPath())) {
			photos.add(file.getPath());
		}
	}

	private void showNumber() {
		showRightText("完成(" + selected.size() + "/" + max + ")");
	}

	@InjectMethod({ @InjectListener(ids = R.id.right_text, listeners = OnClick.class) })
	private void rightClick(View v) {
		// An empty choice is allowed only in insert mode (2) with max above 1, which lets that
		// mode clear all its images.
		if (selected.size() == 0 && (select_type != 2 || max == 1)) {
			showAuthToast("请选择图片");
			return;
		}
		// 选中的图片，CropActivity 从这里取
		App.app.getDrr().clear();
		// After the clear, images is the only entry; in modes other than 2, init reads every value
		// of this map as the previous selection.
		App.app.getDrr().put("images", new ArrayList<String>(selected));
		// Small-image (1) and auto-question (3) modes always crop; others crop only when the
		// caller passes crop as true.
		boolean crop = select_type == 1 || select_type == 3 || getIntent().getBooleanExtra("crop", false);
		if (crop) {
			// 先切割，切好的图片再返回
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("select_type", select_type);
			intent.putExtra("crop", crop);
			startActivityForResult(intent, 1);
			return;
		}
		if (select_type == 2) {
			// Insert mode keeps its own list in App, which init reads next time instead of the
			// shared map.
			App.app.getSmallFiles().clear();
			App.app.getSmallFiles().addAll(selected);
		}
		back(new Intent().putStringArrayListExtra("images", selected));
	}

	/**
	 * Every result carries select_type and isSmall (true only in mode 1), whether the intent was
	 * built here or came from CropActivity.
	 */
	private void back(Intent intent) {
		intent.putExtra("select_type", select_type);
		intent.putExtra("isSmall", select_type == 1);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful crop finishes this screen; cancelling the crop leaves the picker open.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			back(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows full-screen pages of images, one ImageDetailFragment per URL in the image_urls extra, with
 * a "current/total" label that a page listener keeps in step. The first page comes from the saved
 * state when the activity is recreated, otherwise from the image_index extra (default 0).
 * onSaveInstanceState stores the shown page under that same key.
 */
package com.velbetix.demo.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.pc.knowledge.R;

/**
 * 大图浏览: extras image_urls(String[]) 图片地址, image_index(int) 先显示的那张
 */
public class ImagePagerActivity extends FragmentActivity {

	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		int index = savedInstanceState != null ? savedInstanceState.getInt("image_index")
				: getIntent().getIntExtra("image_index", 0);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(urls[position]);
			}

			@Override
			public int getCount() {
				return urls == null ? 0 : urls.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		// With a null or empty URL array nothing is selected and the label keeps its layout text;
		// for example, index 2 of 5 URLs shows "3/5". The label reads the page back from the pager
		// rather than using index, so an index past the end shows the page ViewPager clamped it
		// to.
		if (urls != null && urls.length > 0) {
			pager.setCurrentItem(index);
			indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.length);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("image_index", pager.getCurrentItem());
	}
}

/*
 * An ImageSwitcher that cycles through image URLs, loading each into the switcher's next ImageView
 * with the shared ImageLoader and App options. show() must be called first: it displays the first
 * URL and starts the cycle. After that every fourth TimeEntity event from the default EventBus
 * shows the next URL, wrapping around the list. Each shown view gets its URL index as tag and the
 * click listener, if one is set.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.util.TimeEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.app.App;

import java.util.ArrayList;

public class MyImageSwitcher extends ImageSwitcher {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public ArrayList<String> urls = new ArrayList<String>();
	private boolean show = false;

	public MyImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addUrl(ArrayList<String> urls) {
		this.urls.addAll(urls);
	}

	public void addUrl(String url) {
		this.urls.add(url);
	}

	public void show() {
		// 得到转场动画的下一个ImageView对象
		ImageView image = (ImageView) getNextView();
		// The tag lets the click listener tell which URL was tapped; show() needs at least one
		// URL.
		image.setTag(0);
		if (clickListener != null) {
			image.setOnClickListener(clickListener);
		}
		// 下载图片
		imageLoader.displayImage(urls.get(0), image, App.app.options);
		// 通过ImageSwitcher来切换
		showNext();
		show = true;
		imageIndex++;
	}

	int imageIndex = 0;
	int time = 0;
	EventBus eventBus = EventBus.getDefault();

	public void onEventMainThread(TimeEntity timeEntity) {
		if (urls.size() == 0) {
			return;
		}
		if (!show) {
			return;
		}
		// Events 1 to 3 after show() only raise time to 3; event 4 resets it and shows urls[1 %
		// size].
		if (time >= 3) {
			time = 0;
		} else {
			time++;
			return;
		}
		// 得到转场动画的下一个ImageView对象
		ImageView image = (ImageView) getNextView();
		// imageIndex keeps growing, and the modulo wraps it; with 3 URLs the order is 0, 1, 2, 0.
		int index = imageIndex % urls.size();
		image.setTag(index);
		if (clickListener != null) {
			image.setOnClickListener(clickListener);
		}
		// 下载图片
		imageLoader.displayImage(urls.get(index), image, App.app.options);
		// 通过ImageSwitcher来切换
		showNext();
		imageIndex++;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		eventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		eventBus.unregister(this);
	}

	View.OnClickListener clickListener;

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
}

/*
 * Runs the parent's pager setup first, then stretches the window to fill the screen in both
 * directions.
 */
package com.velbetix.demo.image;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 大图浏览(弹窗): 与 ImagePagerActivity 相同, 窗口是铺满屏幕的对话框
 */
public class ImagePagerDialog extends ImagePagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}

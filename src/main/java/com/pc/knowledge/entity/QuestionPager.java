/*
 * Holds a page index, a type starting at 0, a selection flag and a support Fragment reference.
 */
package com.pc.knowledge.entity;

import android.support.v4.app.Fragment;

public class QuestionPager {
	public int index;
	public int type = 0;
	public boolean isSelect = false;
	public Fragment fragment;
}

/*
 * Supplies a two-page pager whose pages are CollectFragments built from their position, titled as
 * saved questions and saved question sets.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.CollectFragment;

public class CollectAdapter extends FragmentStatePagerAdapter {

	public CollectAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Any position other than 1, including 0, keeps this default title.
		String title = "收藏的题目";
		switch (position) {
		case 1:
			title = "收藏的套题";
			break;
		}
		return title;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets a new fragment for its position, 0 or 1.
		return CollectFragment.newInstance(position);
	}

}

/*
 * Supplies a two-page fragment pager for taking VIP. Page 0 is a GoldVipFragment and page 1 is a
 * PointVipFragment, each built with its position.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.GoldVipFragment;
import com.pc.knowledge.fragment.PointVipFragment;

public class TakeVipAdapter extends FragmentStatePagerAdapter {

	public TakeVipAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The default is the first page's title, so every position except 1 gets it.
		String title = "金币开通";
		switch (position) {
		case 1:
			title = "积分开通";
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
		// Any position other than 0 yields a PointVipFragment.
		return position == 0 ? GoldVipFragment.newInstance(position)
				: PointVipFragment.newInstance(position);
	}

}

/*
 * Supplies two tabs, each a BBSFragment created from position 0 or 1. getPageTitle starts from the
 * position-0 title and replaces it only for position 1, so any other position gets the first
 * title.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.BBSFragment;

/** tab适配器
 *
 */
public class BBSAdapter extends FragmentStatePagerAdapter {

	public BBSAdapter(FragmentManager fm) {
		super(fm);
	}
	
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title="我的发帖";
		switch (position) {
		case 1:
			title="我的评论";
			break;
		}
		
		return title;
	}
	
	
	
	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public Fragment getItem(int location) {
		return BBSFragment.newInstance(location);
	}

}

/*
 * Supplies three tabs, each an AttentionFragment created from its position 0 to 2. getPageTitle
 * starts from the position-0 title and replaces it only for positions 1 and 2, so any other
 * position gets the first title.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.AttentionFragment;

/** tab适配器
 *
 */
public class AttentionAdapter extends FragmentStatePagerAdapter {

	public AttentionAdapter(FragmentManager fm) {
		super(fm);
	}
	
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title="我关注的人";
		switch (position) {
		case 1:
			title="关注我的人";
			break;
		case 2:
			title="关注的公司";
			break;
		}
		
		return title;
	}
	
	
	
	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public Fragment getItem(int location) {
		return AttentionFragment.newInstance(location);
	}

}

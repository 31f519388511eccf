/*
 * Supplies a five-page fragment pager for search. Each page is a SearchPagerFragment built from
 * its own position and titled by a fixed label.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.SearchPagerFragment;

public class SearchAdapter extends FragmentStatePagerAdapter{
	public SearchAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		// Positions outside 0 to 4 match no case and get the empty title.
		switch (position) {
		case 0:
			title = "题目";
			break;
		case 1:
			title = "套题";
			break;
		case 2:
			title = "公司";
			break;
		case 3:
			title = "圈子";
			break;
		case 4:
			title = "用户";
			break;
		}
		return title;
	}

	@Override
	public int getCount() {
		// Must equal the number of titled cases, because the pager asks getItem and getPageTitle
		// only for positions below this count.
		return 5;
	}

	@Override
	public Fragment getItem(int position) {
		return SearchPagerFragment.newInstance(position);
	}
}

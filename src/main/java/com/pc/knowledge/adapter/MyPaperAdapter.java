/*
 * Supplies a two-page pager of the user's question sets. Page 0 is titled 发布的套题 (published) and
 * page 1 购买的套题 (purchased), and each page is a MyPaperFragment built from its position.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.MyPaperFragment;

public class MyPaperAdapter extends FragmentStatePagerAdapter {

    public MyPaperAdapter(FragmentManager fm) {
        super(fm);
    }

    public CharSequence getPageTitle(int position) {
        String title = "发布的套题";
        switch (position) {
            case 1:
                title = "购买的套题";
                break;
        }
        return title;
    }

    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this when a page must be built, and a new fragment is
        // created each time.
        return MyPaperFragment.newInstance(position);
    }

}

/*
 * Supplies a two-page pager of the user's questions. Page 0 is titled 发布的题目 (published) and page 1
 * 参与的题目 (joined), and each page is a MyQuestionFragment built from its position.
 */
package com.pc.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pc.knowledge.fragment.MyQuestionFragment;

public class MyQuestionAdapter extends FragmentStatePagerAdapter {

    public MyQuestionAdapter(FragmentManager fm) {
        super(fm);
    }

    public CharSequence getPageTitle(int position) {
        String title = "发布的题目";
        switch (position) {
            case 1:
                title = "参与的题目";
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
        return MyQuestionFragment.newInstance(position);
    }

}

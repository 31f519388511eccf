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
        String No = "发布的题目";
        switch (position) {
            case 1:
                No = "参与的题目";
                break;
        }
        return No;
    }

    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return MyQuestionFragment.newInstance(position);
    }

}

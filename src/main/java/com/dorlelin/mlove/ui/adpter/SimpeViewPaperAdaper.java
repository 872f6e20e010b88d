package com.dorlelin.mlove.ui.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments, titled by the title at the same index. In a fragment the pages are
 * child fragments; in an activity they belong to its support fragment manager.
 */
public class SimpeViewPaperAdaper extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public SimpeViewPaperAdaper(Fragment fragment, List<Fragment> fragments, List<String> titles) {
        this(fragment.getChildFragmentManager(), fragments, titles);
    }

    public SimpeViewPaperAdaper(FragmentActivity activity, List<Fragment> fragments, List<String> titles) {
        this(activity.getSupportFragmentManager(), fragments, titles);
    }

    public SimpeViewPaperAdaper(FragmentActivity activity, List<Fragment> fragments) {
        this(activity.getSupportFragmentManager(), fragments, null);
    }

    private SimpeViewPaperAdaper(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles == null ? null : mTitles.get(position);
    }
}

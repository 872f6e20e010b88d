/*
 * Hosts three RanklistDetailFragment tabs for one rankType that differ only in listType, 1, 2 and
 * 3, inside a pager whose tab strip is styled here. Titles come from the ranklist_tabs array and
 * are matched to fragments by index, so tab order follows the order in which the fragments are
 * added.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
import com.dorlelin.model.widget.PagerSlidingTabStrip;
import com.dorlelin.model.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 排行榜
 */
@EFragment(R.layout.activity_tab_fragment)
public class RanklistFragment extends BaseFragment {

    @ViewById(R.id.pst_title)
    PagerSlidingTabStrip mTitle;
    @ViewById(R.id.fl_child_ranklist)
    SimpleViewPager mViewPager;
    @StringArrayRes(R.array.ranklist_tabs)
    String[] tabsTitle;
    private ArrayList<Fragment> mTabs;
    private SimpeViewPaperAdaper mAdapter;

    private int rankType;

    @AfterViews
    void initFragment() {
        // Arguments must be present with rankType; the value is passed unchanged to every child.
        rankType = getArguments().getInt("rankType");
        mTitle.setShouldExpand(true);
        mTitle.setDividerColor(getResources().getColor(R.color.divder_bg));
        mTitle.setBackgroundResource(R.color.white);
        mTitle.setTextSize(17);
        mTitle.setTextColorResource(R.color.actionbar_bg_color);
        mTitle.setUnTextColorResource(R.color.common_gray_text_color_light);
        // Dimension values are cast to int, so fractional pixels are dropped.
        mTitle.setUnderlineHeight((int) getResources().getDimension(R.dimen.y2));
        mTitle.setIndicatorHeight((int) getResources().getDimension(R.dimen.y7));
        mTitle.setUnderlineColor(getResources().getColor(R.color.common_gray_text_color));
        mTitle.setIndicatorColor(getResources().getColor(R.color.actionbar_bg_color));
        mTitle.isDrawUnLine(true);
        mTitle.setOffSetPadding(0);
        // Each block below builds one child with its own Bundle, and its index in mTabs becomes
        // its tab position.
        mTabs = new ArrayList<>();
        {
            RanklistDetailFragment mFragment = RanklistDetailFragment_.builder().build();
            Bundle mBundle = new Bundle();
            mBundle.putInt("rankType", rankType);
            mBundle.putInt("listType", 1);
            mFragment.setArguments(mBundle);
            mTabs.add(mFragment);
        }
        {
            RanklistDetailFragment mFragment = RanklistDetailFragment_.builder().build();
            Bundle mBundle = new Bundle();
            mBundle.putInt("rankType", rankType);
            mBundle.putInt("listType", 2);
            mFragment.setArguments(mBundle);
            mTabs.add(mFragment);
        }
        {
            RanklistDetailFragment mFragment = RanklistDetailFragment_.builder().build();
            Bundle mBundle = new Bundle();
            mBundle.putInt("rankType", rankType);
            mBundle.putInt("listType", 3);
            mFragment.setArguments(mBundle);
            mTabs.add(mFragment);
        }
        // The adapter receives this fragment, the tabs and the titles, and the strip is bound only
        // after the pager has its adapter.
        mAdapter = new SimpeViewPaperAdaper(this, mTabs,Arrays.asList(tabsTitle));
        mViewPager.setAdapter(mAdapter);
        mTitle.setViewPager(mViewPager);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}

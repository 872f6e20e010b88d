/*
 * Hosts a three-tab model square: an action bar whose title area is a tab strip, bound to a view
 * pager holding a recommend tab, a dynamic list tab and a found tab. inintFragment styles the
 * strip and then posts intView, which builds the tabs and the adapter, so mTabs stays null until
 * that runnable has run. Activity results, back presses, swipe refreshes and per-page refreshes
 * are then passed down to the tab fragments by index. The order in which intView adds the tabs (0
 * recommend, 1 dynamic list, 2 found) is what every index lookup relies on.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.PagerSlidingTabStrip;
import com.dorlelin.model.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 模特广场
 *
 */
@EFragment(R.layout.fragment_actionbar_model)
public class ModelFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener {
    @ViewById(R.id.actionbar)
    ActionBar mActionBar;
    @ViewById(R.id.vp_models)
    SimpleViewPager modelsViewpagr;
    @ViewById(R.id.ll_parent)
    LinearLayout ll_parent;

    @StringArrayRes(R.array.modelTabs)
    String[] tabsTitle;
    private   ArrayList<Fragment> mTabs;
    private   SimpeViewPaperAdaper mAdapter;
    private   PagerSlidingTabStrip mActionBarTabs;
    private   FragmentActivity mContext;
    private   TipDialog tips;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The right action-bar button, which inintFragment gives a write icon, opens
     * WriteNewPicDynamic_; it is the only id bound by the annotation, so the switch has one case.
     */
    @Click(R.id.commonui_actionbar_right_container)
    void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_right_container:
                Common.openActivity(mContext, WriteNewPicDynamic_.class, 1);
                break;
        }
    }

    @AfterViews
    void inintFragment() {
        mContext = getActivity();
        mActionBarTabs = mActionBar.setRightImage(R.drawable.ic_write_dyn)
                .changeMode(3).getTitleTabs();
        mActionBarTabs.setShouldExpand(true);
        mActionBarTabs.setDividerColor(getResources().getColor(R.color.transparent));
        mActionBarTabs.setTextSize(20);
        mActionBarTabs.setIndicatorHeight(10);
        mActionBarTabs.setIndicatorColor(getResources().getColor(R.color.white));
        modelsViewpagr.setTouchIntercept(false);
        // Building the tabs is posted to the action bar's message queue, so it runs after this
        // method returns; until then mTabs and mAdapter are null.
        mActionBar.post(new Runnable() {

            @Override
            public void run() {
                intView();
            }
        });
    }

    /**
     * Page name reported to Umeng in onResume and onPause; both calls use this one string so each
     * start pairs with its end.
     */
    private final String mPageName = "ModelFragment";

    private void intView() {
        // Insertion order fixes the indices used elsewhere: refresh reads index 1 as
        // DynamicListFragment and onRefresh reads index 0 as ModelRecommendFragment.
        mTabs = new ArrayList<>();
        ModelRecommendFragment rmdFragment = ModelRecommendFragment_.builder().build();
        DynamicListFragment dymlFragment = DynamicListFragment_.builder().build();
        mTabs.add(rmdFragment);
        mTabs.add(dymlFragment);
        mTabs.add(ModelFoundFragment_.builder().build());
        mAdapter = new SimpeViewPaperAdaper(this, mTabs,
                Arrays.asList(tabsTitle));
        modelsViewpagr.setAdapter(mAdapter);
        modelsViewpagr.setOffscreenPageLimit(0);
        mActionBarTabs.setOnPageChangeListener(this);
        mActionBarTabs.setViewPager(modelsViewpagr);
        mActionBarTabs.setCuCurrentItem(0);
    }

    // 友盟统计
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Only page 1 does any work: it tells the dynamic list tab to update its list. Pages 0 and 2,
     * and any other value, change nothing.
     */
    public void refresh(int currentPage) {
        switch (currentPage) {
            case 0:
                break;
            case 1: {
                DynamicListFragment userFragment = (DynamicListFragment) mTabs.get(1);
                if (userFragment != null)
                    userFragment.notifyList();
            }
            case 2:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Results go to every non-null tab only when they are RESULT_OK and carry data; any other
     * result is not passed to the tabs or to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            for (int i = 0; i < mTabs.size(); i++) {
                if (mTabs.get(i) != null) {
                    mTabs.get(i).onActivityResult(requestCode, resultCode, data);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swipe-to-refresh here reloads the recommend tab from page 1; it needs intView to have run,
     * since mTabs is null before that.
     */
    @Override
    public void onRefresh() {
        ((ModelRecommendFragment) mTabs.get(0)).onRefresh();
    }

    /**
     * Offers the back press to each tab in order and stops at the first that consumes it; each tab
     * is cast to BaseFragment, so every tab in mTabs must extend it.
     */
    @Override
    public boolean onBackPressed() {
        for (int i = 0; i < mTabs.size(); i++) {
            if (((BaseFragment) mTabs.get(i)).onBackPressed()) {
                return true;
            }
        }
        return false;
    }


}

/*
 * Hosts two tabs in a pager: the visitor list and UserFocusFragment_. Two header labels switch
 * between them, with an indicator bar underneath. After layout, the indicator's width is set to
 * half the tab row, and that half width is also the scroll offset used to move the indicator for
 * the second tab. onActivityResult is forwarded to both tab fragments before the activity's own
 * handling.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
import com.dorlelin.model.widget.ScrollerIndicatorLayout;
import com.dorlelin.model.widget.SimpleViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @描述：<访客＆粉丝>
 */
@EActivity(R.layout.activity_visitor)
public class VisitorsFocusActivity extends HeaderActivity {

    @ViewById(R.id.scroll)
    ScrollerIndicatorLayout scroll;
    @ViewById(R.id.tv_visitor)
    TextView visitor;
    @ViewById(R.id.tv_focus)
    TextView focus;
    @ViewById(R.id.viewpager)
    SimpleViewPager mViewPager;
    @ViewById(R.id.indicator)
    View indicator;
    @ViewById(R.id.rl_tabs)
    RelativeLayout tabs;

    private SimpeViewPaperAdaper mAdapter;
    /**
     * Half the tab row width in pixels, set in the posted runnable. It is 0 until layout has run,
     * so a tap on the focus tab before then doesn't move the scroll.
     */
    private int searchInWidth;

    private ArrayList<Fragment> mTabs;

    private final String mPageName = "VisitorsActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @AfterViews
    void initActivity() {
        mActionBar
                .setLeftImage(R.drawable.ic_arrow_left)
                .setTitle(R.string.myvisitor);

        inintView();
    }

    private void inintView() {
        // Posted because the row's width is 0 until it has been laid out.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 720-pixel row gives a 360-pixel indicator and a scroll offset of 360.
                searchInWidth = tabs.getWidth() / 2;
                LinearLayout.LayoutParams abc = (LinearLayout.LayoutParams) indicator
                        .getLayoutParams();
                abc.width = searchInWidth;
                indicator.setLayoutParams(abc);
            }
        });

        mTabs = new ArrayList<Fragment>();
        // Fixed tab order: index 0 is visitors and index 1 is focus. onClick and reFreshFocus rely
        // on these indices.
        mTabs.add(VisitorsDetailFragment_.builder().build());
        mTabs.add(UserFocusFragment_.builder().build());
        mAdapter = new SimpeViewPaperAdaper(this, mTabs);
        mViewPager.setTouchIntercept(false);
        mViewPager.setAdapter(mAdapter);
        // ViewPager raises values below 1 to 1, so one neighbouring page is still kept alive.
        mViewPager.setOffscreenPageLimit(0);// 最少预加载一个

    }

    @Click({R.id.tv_visitor, R.id.tv_focus, R.id.commonui_actionbar_left_container})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_visitor:
                scroll.smoothScrollTo(0, 0);
                // false switches pages without animation; the indicator scroll is animated
                // separately.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.tv_focus:
                // Uses the negative half width as the scroll target; the visitor tab returns it to
                // 0.
                scroll.smoothScrollTo(-searchInWidth, 0);
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null tab gets the result, not only the visible one.
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i) != null) {

                mTabs.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casts the fragment at index 1, so it depends on that tab being a UserFocusFragment.
     */
    public void reFreshFocus() {
        ((UserFocusFragment)mTabs.get(1)).onRefrshFocus();
    }
}

/*
 * Holds three list fragments, notices, dates and events in that order, in a swipeable pager driven
 * by tabs in the action bar. The left action button opens search. The right one opens the publish
 * screen for the current tab and is hidden on the events tab. Every activity result is passed on
 * to all tabs, and page start and end are reported to Umeng analytics under a fixed page name.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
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
 * 动态Fragment
 */
@EFragment(R.layout.fragment_actionbar_viewpager)
public class CircleFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {

	// 私有字段
	private PagerSlidingTabStrip mActionBarTabs;
	private ArrayList<Fragment> mTabs;

	@ViewById(R.id.svp_dynamic)
	SimpleViewPager mViewPager;

	@ViewById(R.id.actionbar)
	ActionBar mActionBar;
	@StringArrayRes(R.array.circleTabs)
	String[] circleTabs;

	private FragmentActivity mContext;
	private SimpeViewPaperAdaper mAdapter;

	/**
	 * onResume and onPause must use the same name, so that each onPageStart is matched by an
	 * onPageEnd.
	 */
	private final String mPageName = "CircleFragment";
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
	@AfterViews
	void initFragment() {
		mContext=getActivity();
		mViewPager.setTouchIntercept(false);
		mActionBarTabs = mActionBar.setRightImage(R.drawable.ic_write_dyn)
				.changeMode(3).getTitleTabs();
		mActionBarTabs.setShouldExpand(true);
		mActionBarTabs.setDividerColor(getResources().getColor(
				R.color.transparent));
		mActionBarTabs.setTextSize(20);
		mActionBarTabs.setIndicatorHeight(10);
		mActionBarTabs.setUnderlineColor(getResources().getColor(
				R.color.common_appcation_main_color));
		mActionBarTabs.setIndicatorColor(getResources().getColor(R.color.white));
		initView();
	}

	@Click({ R.id.commonui_actionbar_left_container,
			R.id.commonui_actionbar_right_container })
	void myClick(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:// 搜索
			Common.openActivity(mContext, CircleSearchActivity_.class);
			break;
		case R.id.commonui_actionbar_right_container:// 发布
			// Index 1 is the date tab, which publishes with request code 41. Otherwise the notice
			// tab publishes with 42, because the button is hidden on tab 2.
			if(mViewPager.getCurrentItem()==1){
				Common.openActivity(mContext, 
						PublishedDateActivity_.class, 
						41);
			}else{
				Common.openActivity(mContext, 
						PublishedNoticeActivity_.class,
						42);
			}
			break;
		}
	}

	private void initView() {
		mTabs = new ArrayList<Fragment>();
		// This tab order sets the indexes used in myClick and onPageSelected, and it must match
		// the order of the circleTabs titles.
		mTabs.add(NoticeListFragment_.builder().build());
		mTabs.add(DateListFragment_.builder().build());
		mTabs.add(EventListFragment_.builder().build());
		mAdapter = new SimpeViewPaperAdaper(this, mTabs,
				Arrays.asList(circleTabs));
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(0);
		mActionBarTabs.setViewPager(mViewPager);
		mActionBarTabs.setOnPageChangeListener(this);
		mActionBarTabs.setCuCurrentItem(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Stops results from being forwarded before initView has built mTabs.
		if ( mTabs == null || mTabs.size() <= 0 )
			return ;
		for (int i = 0 ; i < mTabs.size() ; i++)
		{
			// Each tab receives every result, so each tab has to check the request code, such as
			// 41 or 42, itself.
			if (mTabs.get(i) != null )
				mTabs.get(i).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The publish button is hidden only on the events tab, index 2. Whichever page is
		// selected, the windows on the notice and date tabs are then dismissed.
		if(arg0==2){
			mActionBar.setRightContainerShow(false);
		}else{
			mActionBar.setRightContainerShow(true);
		}
		((DateListFragment)mTabs.get(1)).dismissWindow();
		((NoticeListFragment)mTabs.get(0)).dismissWindow();
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}

/*
 * Shows a ranking screen with two RanklistFragment tabs in a pager. The tabs differ only in their
 * "rankType" argument, 0 or 1. The pager is bound to an action bar tab strip styled the same way
 * as the video screen's strip, and the left action bar button goes back.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorlelin.mlove.ui.adpter.SimpeViewPaperAdaper;
import com.dorlelin.model.R;
import com.dorlelin.model.widget.PagerSlidingTabStrip;
import com.dorlelin.model.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_fragment)
public class VideoRanklistActivity extends HeaderActivity {
	@ViewById(R.id.fl_ranklist)
	SimpleViewPager mViewPager;
	@StringArrayRes(R.array.ranklist)
	String[] tabsTitle;
	private SimpeViewPaperAdaper mAdapter;
	private PagerSlidingTabStrip mActionBarTabs;
	private ArrayList<Fragment> mTabs;

	@AfterViews
	void initactivity() {
		mActionBarTabs = mActionBar.setLeftImage(R.drawable.ic_arrow_left)
				.changeMode(3).getTitleTabs();
		mActionBarTabs.setShouldExpand(true);
		mActionBarTabs.setDividerColor(getResources().getColor(
				R.color.transparent));
		mActionBarTabs.setTextSize(20);
		mActionBarTabs.setIndicatorHeight(10);
		mActionBarTabs.setUnderlineColor(getResources().getColor(
				R.color.common_appcation_main_color));
		mActionBarTabs
				.setIndicatorColor(getResources().getColor(R.color.white));

		mTabs = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		// Each tab gets its own Bundle, so the two fragments read different rankType values.
		bundle.putInt("rankType", 0);
		RanklistFragment fragment = RanklistFragment_.builder().build();
		fragment.setArguments(bundle);

		Bundle bundle1 = new Bundle();
		bundle1.putInt("rankType", 1);
		RanklistFragment fragment1 = RanklistFragment_.builder().build();
		fragment1.setArguments(bundle1);

		mTabs.add(fragment);
		mTabs.add(fragment1);
		// Titles from the ranklist array are paired with the tabs by position.
		mAdapter = new SimpeViewPaperAdaper(this, mTabs,
				Arrays.asList(tabsTitle));
		mViewPager.setAdapter(mAdapter);
		mActionBarTabs.setViewPager(mViewPager);
	}

	@Click(R.id.commonui_actionbar_left_container)
	void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.commonui_actionbar_left_container:
			// The left button takes the same path as the system back key.
			onBackPressed();
			break;
		}
	}
}

/*
 * Shows the guide screen, reports its page time to the analytics agent, and after two seconds
 * opens the login screen and finishes itself. The delayed jump runs through one handler that
 * onDestroy clears, so destroying the activity before the delay ends cancels it. The view pager
 * reference is static and so shared across instances, and each instance clears it only if the
 * pager belongs to that instance. Page selections check the radio button at the same index.
 */
package com.dorlelin.model.ui;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.widget.SimpleViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 引导页
 */
@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Page name reported to the analytics agent in onResume and onPause; both calls must use the
	 * same string so the start and end pair up.
	 */
	private final String mPageName = "GuideActivity";

	@ViewById(R.id.lr_guide)
	RelativeLayout guide;

	@ViewById(R.id.rg_guide_position)
	RadioGroup guidePosition;
	@ViewById(R.id.rl_logo)
	RelativeLayout logo;

	/**
	 * Static, so the reference outlives this activity; onDestroy drops it.
	 */
	@ViewById(R.id.guide_viewpager)
	public static SimpleViewPager gViewPager;
	private ArrayList<Fragment> gTabs;
	private FragmentPagerAdapter gAdapter;
	private final Handler mHandler = new Handler();

	@AfterViews
	void inint() {
		MobclickAgent.setDebugMode(true);
		
		// Automatic activity timing is off, so page time comes only from the onPageStart and
		// onPageEnd calls below.
		MobclickAgent.openActivityDurationTrack(false);
		// The trailing l makes this a long: 60,000 ms, one minute.
		MobclickAgent.setSessionContinueMillis(1000*60l);
		MobclickAgent.updateOnlineConfig(this);

		// Open the login screen after a short delay
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LoginActivity_.intent(GuideActivity.this).start();
				GuideActivity.this.finish();
			}
		}, 2000);

	}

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

	@Override
	public void onDestroy() {
		// A null token removes every pending callback on this handler, including the delayed login
		// jump.
		mHandler.removeCallbacksAndMessages(null);
		// The context check keeps an older instance being destroyed from clearing a pager that
		// belongs to a newer instance.
		if (gViewPager != null && gViewPager.getContext() == this) {
			gViewPager = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the three guide fragments in order; the adapter serves them by position, so page 0 is
	 * the first fragment.
	 */
	private void inintView() {
		gTabs = new ArrayList<Fragment>();
		gTabs.add(GudieOneFragment_.builder().build());
		gTabs.add(GudieTwoFragment_.builder().build());
		gTabs.add(GudieThreeFragment_.builder().build());

		gAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			public int getCount() {
				return gTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return gTabs.get(position);
			}

		};
		gViewPager.setAdapter(gAdapter);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) guidePosition.getChildAt(arg0)).setChecked(true);
	}

}

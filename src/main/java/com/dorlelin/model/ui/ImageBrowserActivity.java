/*
 * Pages through a list of user photos passed in the intent and shows a "current/total" counter.
 * The type extra chooses the mode: 1 and 2 show a delete button, 2 removing the photo only from
 * the local list and 1 asking the server first. On a successful delete, success drops the photo,
 * rebuilds the adapter and fixes the counter. Back always returns the current list to the caller,
 * and emptying the list triggers that return.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.ImageAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.CircleIndicator;
import com.dorlelin.model.widget.JazzyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片浏览页面
 */
@EActivity(R.layout.activity_image_browser)
public class ImageBrowserActivity extends BaseActivity {

	private final String mPageName = "ImageBrowserActivity";

	@ViewById(R.id.svp_images)
	JazzyViewPager mViewPager;
	@ViewById(R.id.indicator_browser)
	CircleIndicator mIndicator;

	@ViewById(R.id.iv_delete)
	ImageView mDelete;

	@ViewById(R.id.tv_num)
	TextView mNum;

	/**
	 * Zero-based page index taken from the "position" extra.
	 */
	private int mPosition;

	public int mRolenum;

	public boolean hasChange = false;

	private ImageAdapter adapter;

	private ArrayList<UserPhotoBean> images = new ArrayList<UserPhotoBean>();

	/**
	 * 0 = view only, 1 = delete through the server, 2 = delete locally.
	 */
	public int type = 0;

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
	void initViews() {
		Bundle bundle = getIntent().getExtras();
		// Without an "images" extra there is nothing to show, so the activity closes.
		if (bundle != null && bundle.containsKey("images")) {
			mPosition = bundle.getInt("position");
			mRolenum = (bundle.getInt("rolenum"));
			type = bundle.getInt("type", 0);
			images = (ArrayList<UserPhotoBean>) bundle
					.getSerializable("images");

			adapter = new ImageAdapter(this, images, mViewPager, mIndicator);

			mViewPager.setAdapter(adapter);
			// Opens on the requested photo; a position of 2 shows the third image.
			mViewPager.setCurrentItem(mPosition);

			if (type == 1) {
				mDelete.setVisibility(View.VISIBLE);
				mNum.setVisibility(View.VISIBLE);
				mIndicator.setVisibility(View.GONE);
				view();
			} else if (type == 2) {
				mDelete.setVisibility(View.VISIBLE);
				mNum.setVisibility(View.VISIBLE);
				mIndicator.setVisibility(View.GONE);
				view();

			} else {
				// Default mode: no delete button, only the counter.
				mDelete.setVisibility(View.GONE);
				mIndicator.setVisibility(View.GONE);
				mNum.setVisibility(View.VISIBLE);
				view();
			}
		} else {
			finish();
		}

	}

	/**
	 * Returns the list under "im" with RESULT_OK even when nothing was deleted, so the caller can
	 * always read back the current photos.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("im", images);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void view() {
		// With position 2 and five photos the counter reads "3/5".
		mNum.setText((mPosition + 1) + "/" + images.size());
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type == 2) {
					// Local removal only, no server request
					success(mViewPager.getCurrentItem());
				} else {
					// The server identifies the photo by its one-based slot, so page 0 is sent as
					// rolenum 1.
					DeletePicRequest r = new DeletePicRequest();
					Map<String, Object> pairs = new HashMap<String, Object>();
					pairs
							.put("rolenum",
									mViewPager.getCurrentItem() + 1);
					r.init(ImageBrowserActivity.this, pairs, false);
					r.execute();
				}
			}
		});

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					/**
					 * This method will be invoked when a new page becomes selected.
					 * position: Position index of the new selected page.
					 */
					@Override
					public void onPageSelected(int position) {
						// Keeps the counter in step with swipes, using the list size at that
						// moment.
						mNum.setText((position + 1) + "/" + images.size());

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * Background delete request: runTask posts the pairs and handleData reads the reply.
	 */
	class DeletePicRequest extends AsyncHandle {
		@Override
		protected void handleData(JSONObject json, Map<String, Object> pairs)
				throws JSONException {
			// A code of 1 means the server deleted the photo.
			if (1 == code) {
				ToastUtil.showShort("删除成功");
				// Turns the one-based rolenum back into the page index it came from.
				int item = (Integer) pairs.get("rolenum") - 1;
				success(item);
			} else {
				ToastUtil.showShort("删除失败");
			}
		}

		@Override
		protected String runTask(Map<String, Object> pairs) {
			return WebSyncApi.submitrequest("a/deleteRole", pairs);
		}

		@Override
		protected void errorFinally(Map<String, Object> pairs) {
			super.errorFinally(pairs);
		}
	}

	/**
	 * Removes the photo at item, rebuilds the adapter from the shorter list and picks the page to
	 * show next.
	 */
	public void success(int item) {
		images.remove(item);
		adapter = new ImageAdapter(this, images, mViewPager, mIndicator);
		mViewPager.setAdapter(adapter);
		// If the last photo was removed, step back one: deleting index 2 of three leaves two, so
		// page 1 shows as "2/2". Otherwise the same index now holds the following photo: deleting
		// index 0 of three shows "1/2".
		if (item == images.size()) {
			mViewPager.setCurrentItem(item - 1);
			mNum.setText(item + "/" + images.size());
		} else {
			mViewPager.setCurrentItem(item);
			mNum.setText((item + 1) + "/" + images.size());
		}

		// With no photos left the counter reads "0/0", and the activity returns the empty list to
		// the caller and closes.
		if (images.size() == 0) {
			onBackPressed();
		}

		// Registers the same counter listener again after the adapter swap.
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					/**
					 * This method will be invoked when a new page becomes selected.
					 * position: Position index of the new selected page.
					 */
					@Override
					public void onPageSelected(int position) {
						mNum.setText((position + 1) + "/" + images.size());

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}
}

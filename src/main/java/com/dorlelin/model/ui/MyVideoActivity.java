/*
 * Shows the user's videos page by page, with pull-to-refresh, load-more and a delete mode that
 * removes the chosen videos in one request. The first load comes from initFragment with isDialog
 * set to true, while onRefresh and onLoad pass false. Each list request writes the page into the
 * shared parameters map and starts a RegisterTask, whose handleData replaces or extends
 * videoChecklist, the adapter's backing list. The header's right button toggles delete mode
 * through deleteSwitch, which animates the bottom bar's margin in onAnimationUpdate. Ids in
 * seletedIds are posted by DeleteTask, and success leaves delete mode and reloads page 1.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.VideoDeleteDetailHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_deletedny_list)
public class MyVideoActivity extends HeaderActivity implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, ValueAnimator.AnimatorUpdateListener {
	@ViewById(R.id.load_listview)
	PullableListView load_listview;
	@ViewById(R.id.ll_buttom)
	LinearLayout ll_buttom;
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;
	@ViewById(R.id.commonui_actionbar_right_container)
	RelativeLayout rightContainer;
	public boolean isShowDelete;//是否显示删除
	public boolean isAllSelected;//是否全选
	/**
	 * Set when deleteSwitch starts the bar animation; cleared by list requests and by a touch-down
	 * outside the right header button.
	 */
	public boolean isAnimation;
	ValueAnimator animator;
	/**
	 * Bottom bar height, known only after the posted runnable in initFragment has measured it; 0
	 * before that.
	 */
	private int buttomHight;
	private ViewGroup.MarginLayoutParams mlp;
	private WArrayAdapter<DynamicModel, VideoDeleteDetailHolder> daynmicAdapter;
	private FragmentActivity mContext;
	private Map<String, Object> parameters;
	/**
	 * Reset to 1 on refresh and raised on each successful response; after the first page loads it
	 * is 2, which the next load-more requests.
	 */
	private int currentPage = 1;
	/**
	 * Copied by each RegisterTask when it is built, deciding whether its response replaces or
	 * extends the list.
	 */
	private boolean isRefresh = true;
	/**
	 * The adapter holds this list, so it is only cleared and appended to, never replaced.
	 */
	private List<DynamicModel> videoChecklist = new ArrayList<>();
	private final String mPageName = "MyVideoActivity";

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@AfterViews
	void initFragment() {
		animator = new ValueAnimator();
		mContext = MyVideoActivity.this;
		animator.setDuration(200).setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(this);
		parameters = new HashMap<String, Object>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);
		daynmicAdapter = new WArrayAdapter<DynamicModel, VideoDeleteDetailHolder>(this, videoChecklist, new VideoDeleteDetailHolder());
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		// The bar is measured after layout and hidden by a negative bottom margin equal to its
		// height, for example -120 for a 120 px bar.
		ll_buttom.post(new Runnable() {
			@Override
			public void run() {
				buttomHight = ll_buttom.getHeight();
				mlp = (ViewGroup.MarginLayoutParams) ll_buttom.getLayoutParams();
				mlp.bottomMargin = -buttomHight;
				ll_buttom.setLayoutParams(mlp);
			}
		});
		// Same first-page request as onRefresh, but passes true as isDialog, whereas onRefresh and
		// onLoad pass false.
		isRefresh = true;
		isAnimation = false;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyVideo", parameters, true);
	}

	@AfterViews
	void inintActivity() {

		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setRightImage(R.drawable.ic_dyn_delete).setTitle(R.string.my_dyn_video);
	}

	@Click({ R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_container, R.id.delete, R.id.all_select })
	void myClick(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.commonui_actionbar_right_container:
			// Delete mode opens only when there are videos to delete.
			if (videoChecklist.size() <= 0) {
				ToastUtil.showShort("你暂未发布任何视频");
				return;
			}
			deleteSwitch();
			break;
		case R.id.all_select:
			// Both branches clear seletedIds first; because changeSelectId toggles, starting from
			// an empty list means each id is added rather than toggled off.
			isAllSelected = !isAllSelected;
			if (!isAllSelected) {
				seletedIds.clear();
				for (int i = 0; i < videoChecklist.size(); i++) {
					videoChecklist.get(i).isDelete = false;
				}
			} else {
				seletedIds.clear();
				for (int i = 0; i < videoChecklist.size(); i++) {
					videoChecklist.get(i).isDelete = true;
					changeSelectId(videoChecklist.get(i).id);
				}
			}
			daynmicAdapter.notifyDataSetChanged();
			break;

		case R.id.delete:
			if (seletedIds.size() <= 0) {
				ToastUtil.showShort("请至少选择一项");
				return;
			}
			parameters.clear();
			// "[4, 9]" from toString becomes "4,9" once brackets and spaces are removed.
			parameters.put("pids", seletedIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
			toDoDeleteNetWork("a/deleteDS", parameters);
			break;

		default:
			break;
		}
	}

	/**
	 * Entering delete mode clears every mark and animates the margin from -height to 0; leaving
	 * animates from 0 to -height. The adapter refresh lets item views pick up the changed isDelete
	 * flags.
	 */
	private void deleteSwitch() {
		if (!isShowDelete) {
			isAllSelected = false;
			seletedIds.clear();
			for (int i = 0; i < videoChecklist.size(); i++) {
				videoChecklist.get(i).isDelete = false;
			}
			mActionBar.setRightContainer(R.string.cancel, 0);
			isShowDelete = true;
			animator.setIntValues(-buttomHight, 0);
		} else {
			isShowDelete = false;
			mActionBar.setRightContainer(0, R.drawable.ic_dyn_delete);
			animator.setIntValues(0, -buttomHight);
		}
		animator.start();
		isAnimation = true;
		daynmicAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!Common.isTouchPointInView(rightContainer, (int) ev.getX(), (int) ev.getY())) {
				isAnimation = false;
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ids of videos marked for deletion, used by the selection, delete and refresh code.
	 */
	private ArrayList<Integer> seletedIds = new ArrayList<Integer>();

	/**
	 * Adds an absent id and removes a present one; with an Integer argument, remove(Object)
	 * deletes by value, not by position.
	 */
	public void changeSelectId(Integer Id) {
		if (seletedIds.contains(Id)) {
			seletedIds.remove(Id);
		} else {
			seletedIds.add(Id);
		}
	}

	// 上啦的时候
	public void onLoad() {
		// Asks for the current value of currentPage, which the last successful response already
		// advanced past the pages shown.
		isRefresh = false;
		isAnimation = false;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyVideo", parameters, false);
	}

	// 下拉的时候
	public void onRefresh() {
		isRefresh = true;
		isAnimation = false;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyVideo", parameters, false);
	}

	/**
	 * Fetches one page of videos in the background and applies it to videoChecklist.
	 */
	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		/**
		 * Frozen at creation, so a later change to isRefresh does not affect how this response is
		 * applied.
		 */
		private final boolean refresh = isRefresh;

		public RegisterTask(String urlStr) {
			super();
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// Only code 1 advances the page counter, so after a failure the same page is requested
			// again.
			if (1 == code) {
				currentPage++;
				// A refresh drops the current items and selection before the new page is added.
				if (refresh) {
					videoChecklist.clear();
					seletedIds.clear();
					daynmicAdapter.notifyDataSetChanged();
				}
				if (json.has("myVideo")) {
					JSONArray data = json.getJSONArray("myVideo");
					data.length();
					videoChecklist.addAll(JSON.parseArray(data.toString(), DynamicModel.class));
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					if (videoChecklist.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}
					// Without an over field, the has-more flag stays as it was.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							load_listview.setHasMoreData(false);
						} else {
							load_listview.setHasMoreData(true);
						}
					}
				} else {
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
				}
			} else {
				load_listview.finishLoading();
				pull_layout.refreshFinish(1);
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

		/**
		 * Shared failure path: ends both the pull and load-more indicators so neither stays
		 * running.
		 */
		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

	}

	public class DeleteTask extends AsyncHandle {
		private String urlStr;

		public DeleteTask(String urlStr) {
			super();
			this.urlStr = urlStr;
		}

		/**
		 * A successful delete leaves delete mode, sliding the bar out, then reloads page 1; other
		 * codes change nothing.
		 */
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				ToastUtil.showShort("删除成功");
				deleteSwitch();
				onRefresh();
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

	}

	/**
	 * isDialog goes straight to init; only the first load from initFragment passes true.
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean isDialog) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, isDialog);
		requst.execute();
	}

	public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
		DeleteTask requst = new DeleteTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	/**
	 * Null-checked because daynmicAdapter exists only after initFragment.
	 */
	public void notifyList() {
		if (daynmicAdapter != null) {
			daynmicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes each animated value into the shared mlp, which the posted runnable in initFragment
	 * set.
	 */
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer animaValue = (Integer) animation.getAnimatedValue();
		if (animaValue != null) {
			mlp.bottomMargin = animaValue;
			ll_buttom.setLayoutParams(mlp);
		}
	}

}

package com.dorlelin.model.ui;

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
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.MyDateHolder;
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
public class MyDateActivity extends HeaderActivity implements
		SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener,
		ValueAnimator.AnimatorUpdateListener {
	/**
	 * Page size: a returned page shorter than this ends paging.
	 */
	private final int SIZE = 10;
	@ViewById(R.id.commonui_actionbar_right_container)
	RelativeLayout rightContainer;
	@ViewById(R.id.ll_buttom)
	LinearLayout ll_buttom;
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;
	@ViewById(R.id.load_listview)
	PullableListView load_listview;
	public boolean isAllSelected;
	public boolean isShowDelete;
	private int buttomHight;
	/**
	 * Read by each RegisterTask when it is built, so it decides whether that task's reply clears
	 * the list first.
	 */
	private boolean isRefresh = true;// 是否刷新
	public boolean isAnimation;

	ValueAnimator animator;
	private FragmentActivity mContext;
	private List<CircleDateModel> dateModelList = new ArrayList<CircleDateModel>();
	/**
	 * Next page to request; it starts at 1 and rises by one after each page received.
	 */
	private int currentPage = 1;
	/**
	 * Shared by list and delete requests; each request puts its own keys before sending.
	 */
	private Map<String, Object> parameters;
	private WArrayAdapter<CircleDateModel, MyDateHolder> daynmicAdapter;
	private ViewGroup.MarginLayoutParams mlp;
	private final String mPageName = "MyDateActivity";

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPageEnd(mPageName);

	}

	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(mPageName);
	}

	@AfterViews
	void initFragment() {

		// A 200 ms decelerating animator whose updates drive the bottom bar's margin in
		// onAnimationUpdate.
		animator = new ValueAnimator();
		animator.setDuration(200).setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(this);
		mContext = this;
		parameters = new HashMap<String, Object>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);
		load_listview.setDividerHeight((int) getResources().getDimension(
				R.dimen.y14));
		daynmicAdapter = new WArrayAdapter<CircleDateModel, MyDateHolder>(
				MyDateActivity.this, dateModelList, new MyDateHolder());
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		// The bar's height is known only after layout, so it is read in a posted runnable; a
		// bottom margin of minus that height moves the bar down by its full height.
		ll_buttom.post(new Runnable() {
			@Override
			public void run() {
				buttomHight = ll_buttom.getHeight();
				mlp = (ViewGroup.MarginLayoutParams) ll_buttom
						.getLayoutParams();
				mlp.bottomMargin = -buttomHight;
				ll_buttom.setLayoutParams(mlp);
			}
		});

		isRefresh = true;
		isAnimation = false;
		currentPage = 1; // 默认当前显示第一页
		parameters.put("currentPage", currentPage);
		// Initial load of page 1; only this call passes true for the dialog flag, while refresh
		// and load-more pass false.
		toDoNetWork("l/listMyDate", parameters, true);
	}

	// 加载更多
	public void onLoad() {
		isRefresh = false;
		isAnimation = false;
		// currentPage already points past the last received page: after the first page arrives it
		// is 2, so this asks for page 2.
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyDate", parameters, false);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		isAnimation = false;
		// Refresh restarts at page 1; its reply clears the list because isRefresh is true when the
		// task is built.
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyDate", parameters, false);
	}

	@AfterViews
	void inintActivity() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left)
				.setRightImage(R.drawable.ic_dyn_delete)
				.setTitle(R.string.mydate);

	}

	@Click({ R.id.commonui_actionbar_left_container,
			R.id.commonui_actionbar_right_container, R.id.delete,
			R.id.all_select })
	void myClick(View view) {
		switch (view.getId()) {
		case R.id.all_select:
			// Turning all-select off clears every mark; turning it on clears the ids first, then
			// marks every item and adds its id.
			isAllSelected = !isAllSelected;
			if (!isAllSelected) {
				seletedIds.clear();
				for (int i = 0; i < dateModelList.size(); i++) {
					dateModelList.get(i).isDelete = false;
				}
			} else {
				seletedIds.clear();
				for (int i = 0; i < dateModelList.size(); i++) {
					dateModelList.get(i).isDelete = true;
					changeSelectId(dateModelList.get(i).id);
				}
			}
			daynmicAdapter.notifyDataSetChanged();

			break;
		case R.id.delete:
			if (seletedIds.size() <= 0) {
				ToastUtil.showShort("请至少选择一项");
				break;
			}
			parameters.clear();
			// The id list's toString is stripped of brackets and spaces: [3, 7, 12] becomes
			// "3,7,12".
			parameters.put("dids",
					seletedIds.toString().replace("[", "").replace("]", "")
							.replace(" ", ""));
			toDoDeleteNetWork("a/deleteDate", parameters);
			break;
		case R.id.commonui_actionbar_left_container:
			onBackPressed();

			break;
		case R.id.commonui_actionbar_right_container:
			// Delete mode cannot be entered while no dates are listed.
			if (dateModelList.size() <= 0) {
				ToastUtil.showShort("你暂未发布任何约会");
				break;
			}
			deleteSwitch();
			break;

		default:
			break;
		}
	}

	/**
	 * Entering delete mode resets all marks and slides the bar from -height to 0; leaving slides
	 * it back from 0 to -height. The right action bar slot switches between a cancel label and the
	 * delete icon.
	 */
	private void deleteSwitch() {
		if (!isShowDelete) {
			isAllSelected = false;
			seletedIds.clear();
			for (int i = 0; i < dateModelList.size(); i++) {
				dateModelList.get(i).isDelete = false;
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

	// 按下点不在右侧按钮内时清除动画标记
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!Common.isTouchPointInView(rightContainer, (int) ev.getX(),
					(int) ev.getY())) {
				isAnimation = false;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 更新删除id 集合
	 */

	private ArrayList<Integer> seletedIds = new ArrayList<Integer>();

	/**
	 * Toggles the id: present ids are removed, others added. Since the argument is an Integer,
	 * remove matches by value, not by index.
	 */
	public void changeSelectId(Integer Id) {
		if (seletedIds.contains(Id)) {
			seletedIds.remove(Id);
		} else {
			seletedIds.add(Id);
		}
	}

	/**
	 * 通过URL alias 访问网络
	 * */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters,
			boolean isDialog) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, isDialog);
		requst.execute();
	}

	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		/**
		 * Captures isRefresh when the task is built, so flag changes made while the request runs
		 * do not affect how its reply is handled.
		 */
		private final boolean refresh = isRefresh;

		public RegisterTask(String url) {
			this.urlStr = url;
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			// On error both the load-more and pull-refresh indicators are finished.
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// A refresh reply replaces the list: items and selected ids are cleared before the
				// new page is added.
				if (refresh) {
					dateModelList.clear();
					seletedIds.clear();
					daynmicAdapter.notifyDataSetChanged();
				}

				if (json.has("myDate")) {
					JSONArray data = json.getJSONArray("myDate");
					int num = data.length();
					dateModelList.addAll(JSON.parseArray(data.toString(),
							CircleDateModel.class));
					// The page counter moves on only when a myDate array arrives.
					currentPage++;
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);

					// The load-more footer is shown only when something is listed.
					if (dateModelList.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}
					// A page with fewer than SIZE items marks the end of the data.
					if (num < SIZE) {
						load_listview.setHasMoreData(false);

					} else {
						load_listview.setHasMoreData(true);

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
			return WebSyncApi.submitrequest(urlStr, parameters,  0);
		}
	}

	public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
		DeleteTask requst = new DeleteTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	public class DeleteTask extends AsyncHandle {
		private String urlStr;

		public DeleteTask(String url) {
			this.urlStr = url;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				ToastUtil.showShort("删除成功");
				// deleteSwitch toggles delete mode, so when it is on this closes it and hides the
				// bar; onRefresh then reloads page 1, whose reply clears the selected ids.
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
	 * 当数据变化时，更新适配器
	 */

	public void notifyList() {
		if (daynmicAdapter != null) {
			daynmicAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 动画每帧更新底部栏的下边距
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Each frame moves the bottom bar to the animated margin; mlp holds the layout params
		// captured after the bar's height was measured.
		Integer animaValue = (Integer) animation.getAnimatedValue();
		if (animaValue != null) {
			mlp.bottomMargin = animaValue;
			ll_buttom.setLayoutParams(mlp);
		}

	}
}

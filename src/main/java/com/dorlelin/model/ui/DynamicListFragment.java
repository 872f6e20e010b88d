/*
 * Shows a pull-to-refresh, page-by-page list of DynamicModel entries below an auto-scrolling
 * header of HomeHeader items. When the views are ready, initFragment builds the header, starts the
 * header request, wires the list adapter and scroll tracking, then calls onRefresh to load the
 * first page. onRefresh and onLoad both post the shared parameters map with currentPage to the
 * same endpoint through a RegisterTask. Its handleData replaces or extends daynmicDatalist, the
 * list the adapter reads, and advances currentPage. GetADTask fills the header pager independently
 * of the list requests.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.HeaderAdapter;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.HomeHeader;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.DynamicDetailHolder;
import com.dorlelin.model.widget.AutoScrollViewPager;
import com.dorlelin.model.widget.CircleIndicator;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.include_pulllistview)
public class DynamicListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * Header widgets are created in inintHeader and later filled by GetADTask; headerAdapter is
	 * rebuilt on each successful header response.
	 */
	private RelativeLayout headerView;
	private AutoScrollViewPager header;
	private CircleIndicator indicator;
	private HeaderAdapter headerAdapter;
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;

	@ViewById(R.id.load_listview)
	PullableListView load_listview;

	/**
	 * Built over daynmicDatalist itself, so changes made to that list by RegisterTask show up
	 * after notifyDataSetChanged.
	 */
	private WArrayAdapter<DynamicModel, DynamicDetailHolder> daynmicAdapter;
	/**
	 * Kept as a field so onBackPressed can reach the reply dialog that the holder owns.
	 */
	public DynamicDetailHolder dynamicDetailHolder;
	private FragmentActivity mContext;

	public DynamicListFragment() {
	}

	/**
	 * The same name is passed to onPageStart and onPageEnd, so each resume is paired with a pause
	 * under one page.
	 */
	private final String mPageName = "DynamicDetailFragment";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initFragment() {
		// mContext must be set first, because inintHeader inflates with it and both tasks are
		// initialised with it.
		mContext = getActivity();
		inintHeader();
		toADNetWork("l/listad", null);
		// The callback lets the holder redraw the list; the null check covers a call made before
		// the adapter is assigned below.
		dynamicDetailHolder = new DynamicDetailHolder(new Runnable() {
			@Override
			public void run() {
				if (daynmicAdapter != null) {
					daynmicAdapter.notifyDataSetChanged();
				}
			}
		});

		// Must exist before onRefresh runs at the end of this method, since onRefresh writes
		// currentPage into it.
		parameters = new HashMap<String, Object>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);

		daynmicAdapter = new WArrayAdapter<DynamicModel, DynamicDetailHolder>(
				mContext, daynmicDatalist, dynamicDetailHolder);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		load_listview.addHeaderView(headerView);
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		load_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView mListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Tracks scroll direction. If the first visible position changes from 3 to 4,
				// mIsScrollToUp becomes true. Within the same item, a top edge moving from y 120
				// to 90 also sets it to true. An unchanged y leaves the flag as it was.
				if (mListView.getChildCount() > 0) {
					View childAt = mListView.getChildAt(0);
					if (childAt != null) {
						int[] location = new int[2];
						childAt.getLocationOnScreen(location);

						if (firstVisibleItem != mListViewFirstItem) {// 滑过一个Item
							if (firstVisibleItem > mListViewFirstItem) {
								mIsScrollToUp = true;
							} else {
								mIsScrollToUp = false;
							}

							mListViewFirstItem = firstVisibleItem;
							mScreenY = location[1];
						} else {// 还在当前Item
							if (mScreenY > location[1]) {
								mIsScrollToUp = true;
							} else if (mScreenY < location[1]) {
								mIsScrollToUp = false;
							}
							mScreenY = location[1];
						}
					}
				}
			}
		});
		onRefresh();
	}

	private void inintHeader() {
		// The view is inflated without a parent, then padded by the y20 dimension on the left, top
		// and right, with no bottom padding.
		headerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.inclued_herder_view, null);
		int padding = (int) getResources().getDimension(R.dimen.y20);
		headerView.setPadding(padding, padding, padding, 0);
		header = (AutoScrollViewPager) headerView
				.findViewById(R.id.viewpager_waterfall_header);
		indicator = (CircleIndicator) headerView.findViewById(R.id.indicator);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 reloads the list from page 1.
		if (requestCode == 1) {
			onRefresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private ArrayList<HomeHeader> headers = new ArrayList<HomeHeader>();

	/**
	 * Starts at 1 and is advanced only after a response whose code is 1, so it always names the
	 * next page to fetch.
	 */
	private int currentPage = 1;
	private boolean isRefresh = true;
	private List<DynamicModel> daynmicDatalist = new ArrayList<DynamicModel>();
	private Map<String, Object> parameters;

	// 是否向上滚动
	private int mListViewFirstItem = 0;
	private int mScreenY = 0;
	private boolean mIsScrollToUp = false;

	@Override
	public void onLoad() {
		// currentPage is not reset here. After the first page succeeds it is 2, so this call
		// requests page 2.
		isRefresh = false;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyfocusMDS", parameters);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyfocusMDS", parameters);
	}

	/**
	 * isRefresh is read when the task is constructed, so a later onLoad or onRefresh does not
	 * change how an earlier request's response is applied.
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		/**
		 * A snapshot of the outer isRefresh, taken when this task is created.
		 */
		private final boolean refresh = isRefresh;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			super.errorFinally(parameters);
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// Only a code of 1 changes the list. currentPage is advanced even if the response has
			// no focusModelDSList.
			if (1 == code) {
				currentPage++;
				if (refresh) {
					// On a refresh, old rows are dropped before the new page is appended, so page
					// 1 replaces the list instead of adding to it.
					daynmicDatalist.clear();
					daynmicAdapter.notifyDataSetChanged();
				}

				if (json.has("focusModelDSList")) {
					JSONArray data = json.getJSONArray("focusModelDSList");
					daynmicDatalist.addAll(JSON.parseArray(data.toString(),
							DynamicModel.class));
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					// Tests the whole accumulated list, not just this page, so an empty later page
					// still leaves load-more visible.
					if (daynmicDatalist.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}

					// When "over" is absent, the list keeps its previous has-more setting.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							load_listview.setHasMoreData(false);
						} else {
							load_listview.setHasMoreData(true);
						}
					}
				} else {
					load_listview.setLoadmoreVisible(false);
					load_listview.setLoadingState(2);
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
				}
			} else {
				// With any other code, only the loading indicators are stopped, and the list and
				// page counter stay as they were.
				load_listview.finishLoading();
				pull_layout.refreshFinish(1);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}
	}

	/**
	 * Safe to call before initFragment; it does nothing until the adapter exists.
	 */
	public void notifyList() {
		if (daynmicAdapter != null) {
			daynmicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true only when it dismissed a reply dialog that was showing, so the caller can treat
	 * the back press as handled.
	 */
	public boolean onBackPressed() {
		boolean onBackPressed = false;
		if (dynamicDetailHolder != null) {
			ReplyMessage replyMessage = dynamicDetailHolder.getReplyMessage();
			if (replyMessage != null && replyMessage.isShowing()) {
				replyMessage.dismiss();
				onBackPressed = true;
			}
		}
		return onBackPressed;
	}

	public class GetADTask extends AsyncHandle {
		private String urlStr;

		public GetADTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// The header != null check skips the update if inintHeader has not run. Each success
			// replaces all headers and builds a new adapter with infinite looping.
			if (1 == code && json.has("adList") && header != null) {
				JSONArray data = json.getJSONArray("adList");
				headers.clear();
				headers.addAll(JSON.parseArray(data.toString(),
						HomeHeader.class));
				headerAdapter = new HeaderAdapter(mContext, headers)
						.setInfiniteLoop(true);
				header.setInterval(2000);
				header.setAutoScrollDurationFactor(5);
				header.setAdapter(headerAdapter);
				// The indicator is given the real header count.
				indicator.setViewPager(header, headers.size());
				header.startAutoScroll();
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
	}

	/**
	 * initFragment calls this with null parameters for the header list.
	 */
	public void toADNetWork(String urlStr, Map<String, Object> parameters) {
		GetADTask requst = new GetADTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}
}

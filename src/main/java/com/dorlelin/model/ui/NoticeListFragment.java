package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.FilterUserAdapter;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.CircleNoticeModel;
import com.dorlelin.model.model.CircleSraechDataModel;
import com.dorlelin.model.model.FilterModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.NoticeHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.popupwindow.PopupwFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_circle)
public class NoticeListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener, PopupWindow.OnDismissListener {

	@ViewById(R.id.pull_layout)
	PullRefreshView layout;
	@ViewById(R.id.load_listview)
	PullableListView mLoadView;

	@ViewById(R.id.rl_searchbar)
	RelativeLayout searchaBar;

	@ViewById(R.id.tv_type)
	TextView type;
	@ViewById(R.id.location)
	TextView city;
	@ViewById(R.id.tv_oher)
	TextView oher;

	/**
	 * True for a new query and false for load-more. Each NoticeTask copies it when the task is
	 * constructed.
	 */
	private boolean isRefresh;

	private Map<String, Object> parameters;
	private WArrayAdapter<CircleNoticeModel, NoticeHolder> mAdapter;

	/**
	 * Backing list of the adapter. It is changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<CircleNoticeModel> mLists = new ArrayList<CircleNoticeModel>();

	/**
	 * Next page to request. It is reset to 1 for a new query and increased only after a response
	 * with code 1, so a failed load-more asks for the same page again.
	 */
	private int currentPage = 1;
	private PopupwFactory pFactory;
	private PopupWindow popupWindow;
	private FilterUserAdapter leftAdapter;

	private DatabaseApi databaseApi;
	private List<List<FilterModel>> lists;

	private CircleSraechDataModel searchData;
	private FilterUserAdapter rightAdapter;

	@StringArrayRes(R.array.circle_type_title_notice)
	String[] noticeType;

	@StringArrayRes(R.array.circle_other)
	String[] sort;

	private Context mContext;

	@AfterViews
	void inintActivity() {
		mContext = getActivity();
		parameters = new HashMap<String, Object>();
		pFactory = new PopupwFactory(mContext);

		databaseApi = DatabaseApi.getDataBaseApi(mContext);
		searchData = new CircleSraechDataModel();

		layout.setOnRefreshListener(this);
		mLoadView.setOnLoadListener(this);

		// The holder gets the notice type names and a callback that redraws the list when a row
		// changes its own data.
		mAdapter = new WArrayAdapter<CircleNoticeModel, NoticeHolder>(mContext, mLists,
				new NoticeHolder(noticeType, new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();

					}
				}));

		mLoadView.setAdapter(mAdapter);

		inintPopupw();

		// Loads the first page as soon as the views exist, without a dialog.
		onRefresh();

	}

	private void inintPopupw() {

		leftAdapter = new FilterUserAdapter(mContext);
		rightAdapter = new FilterUserAdapter(mContext);// 地区筛选
		// 简单的popupw ,省，通告，其他
		popupWindow = pFactory.makeFilterUserPopupw(leftAdapter, rightAdapter);
		popupWindow.setOnDismissListener(this);

		leftAdapter.setOnFilterItemSelectLinstener(new LeftListSelectedListener());
		rightAdapter.setOnFilterItemSelectLinstener(new RightListSelectListener());
	}

	@Click({
			R.id.ll_city, R.id.ll_type, R.id.ll_other
	})
	void Click(View v) {

		switch (v.getId()) {
			case R.id.ll_city:// 地区

				// A province whose cityIndex differs from proIndex means that a city was chosen
				// under it, since a province without cities sets both ids to the same value. The
				// city list is shown again so that the choice is visible.
				if (searchData.proIndex > 0 && searchData.cityIndex != searchData.proIndex) {
					if (pFactory.getRighttListView().getVisibility() == View.GONE) {
						pFactory.getRighttListView().setVisibility(View.VISIBLE);

					}

				}

				// Tapping the active tab while the popup is open closes it, so each tab works as a
				// toggle.
				if (searchData.leftFilterCode == 1) {
					if (pFactory.isShow()) {
						pFactory.dismessPopupWindow();
						return;
					}
				}
				searchData.leftFilterCode = 1;
				// The province list comes from the database the first time only, and is then
				// cached in searchData.
				if (searchData.proList == null || searchData.proList.size() == 0) {
					searchData.proList = searchData
							.getFilterList(databaseApi.getProvince(), true);
				}
				leftAdapter.inintData(searchData.proList);

				// Both lists are scrolled back to the top each time the region tab is opened.
				leftAdapter.toTop(pFactory.getLeftListView());
				rightAdapter.toTop(pFactory.getRighttListView());

				break;
			case R.id.ll_type:// 类型

				// The type and sort tabs use only the left list, so the city column is hidden.
				if (pFactory.getRighttListView().getVisibility() == View.VISIBLE) {
					pFactory.getRighttListView().setVisibility(View.GONE);
				}

				if (searchData.leftFilterCode == 3) {
					if (pFactory.isShow()) {
						pFactory.dismessPopupWindow();
						return;
					}
				}
				searchData.leftFilterCode = 3;
				if (searchData.bigTypeList == null || searchData.bigTypeList.size() == 0) {
					searchData.bigTypeList = searchData.getFilterList(
							noticeType, "所有类型");
				}
				leftAdapter.inintData(searchData.bigTypeList);

				break;
			case R.id.ll_other:// 其他

				if (pFactory.getRighttListView().getVisibility() == View.VISIBLE) {
					pFactory.getRighttListView().setVisibility(View.GONE);
				}

				if (searchData.leftFilterCode == 5) {
					if (pFactory.isShow()) {
						pFactory.dismessPopupWindow();
						return;
					}
				}

				searchData.leftFilterCode = 5;
				if (searchData.sort == null || searchData.sort.size() == 0) {
					searchData.sort = searchData.getFilterList(sort, "全部");
				}
				leftAdapter.inintData(searchData.sort);
				break;
		}

		// Only one tab is highlighted at a time. onDismiss removes the highlight when the popup
		// closes.
		if (searchData.selectView != null) {
			searchData.selectView.setSelected(false);
		}
		searchData.selectView = v;
		searchData.selectView.setSelected(true);
		// Switching tabs while the popup is open refills it in place instead of showing it again.
		if (popupWindow.isShowing() == false) {
			popupWindow.showAsDropDown(v);
		}
		// Resizes the left list to its new content after the adapter data has been replaced.
		Common.setListViewHeightBasedOnChildren(pFactory.getLeftListView());
	}

	public void dismissWindow() {
		// pFactory is created in AfterViews, so this guard covers calls made before the views are
		// injected.
		if (pFactory != null) {
			pFactory.dismessPopupWindow();
		}
	}

	class RightListSelectListener implements FilterUserAdapter.OnFilterItemSelectLinstener {

		@Override
		public void FilterItem(List<FilterModel> list, FilterModel filterUser) {
			// The right list is only ever filled with cities, marked by rightFilterCode 2. Any
			// other code still closes the popup and reloads.
			switch (searchData.rightFilterCode) {
				case 2:
					city.setText(filterUser.filter);
					searchData.cityIndex = filterUser.id;
					break;

			}

			// 刷新
			pFactory.dismessPopupWindow();

			// A changed filter starts again from page 1, replaces the list, and shows a dialog.
			currentPage = 1;
			isRefresh = true;
			toDoNetWork(true);
		}
	}

	class LeftListSelectedListener implements FilterUserAdapter.OnFilterItemSelectLinstener {

		@Override
		public void FilterItem(List<FilterModel> list, FilterModel filterUser) {

			switch (searchData.leftFilterCode) {
				case 1:
					// 先判断是否需要请求网络数据
					if (searchData.proIndex != filterUser.id) {
						searchData.proIndex = filterUser.id;
						searchData.cityList = searchData.getFilterList(
								databaseApi.getCity(searchData.proIndex), false);

						// 如果市为空,说明提交的是省级
						if (searchData.cityList.size() == 0) {
							searchData.cityIndex = filterUser.id;
							city.setText(filterUser.filter);

							pFactory.getRighttListView().setVisibility(View.GONE);
							break;

						} else {

							if (pFactory.getRighttListView().getVisibility() == View.GONE) {
								pFactory.getRighttListView().setVisibility(View.VISIBLE);

							}
							rightAdapter.inintData(searchData.cityList);
							Common.setListViewHeightBasedOnChildren(pFactory
									.getRighttListView());

							// When the province has cities, they are shown on the right, and the
							// reload waits for a city to be picked.
							searchData.rightFilterCode = 2;
							return;
						}

					}
					return;

				case 3:// 通告类型
					searchData.bigIndex = filterUser.id;
					type.setText(filterUser.filter);

					break;
				case 5:// 排序
					searchData.sortIndex = filterUser.id;
					oher.setText(filterUser.filter);

					break;
			}

			pFactory.dismessPopupWindow();

			currentPage = 1;
			isRefresh = true;
			toDoNetWork(true);
		}

	}

	@Override
	public void onDismiss() {

		if (searchData.selectView != null) {
			searchData.selectView.setSelected(false);
			searchData.selectView = null;
		}
	}

	@Override
	public void onLoad() {
		// Load-more keeps currentPage, which already points at the next page, and appends the
		// results without a dialog.
		isRefresh = false;
		toDoNetWork(false);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		currentPage = 1;
		toDoNetWork(false);

	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	private void toDoNetWork(boolean ishaveDialog) {
		parameters.clear();

		parameters.put("proid", searchData.proIndex);
		parameters.put("cityid", searchData.cityIndex);
		parameters.put("supType", searchData.bigIndex);
		parameters.put("sonType", searchData.bigIndex);
		parameters.put("order", searchData.sortIndex);
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listCircular", parameters, ishaveDialog);
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean flag) {
		NoticeTask requst = new NoticeTask(urlStr);
		requst.init(mContext, parameters, flag);
		requst.execute();
	}

	public class NoticeTask extends AsyncHandle {
		private String urlStr;
		/**
		 * The field initializer runs when the task is built, so a later change to isRefresh does
		 * not affect a request already running.
		 */
		private final boolean refresh = isRefresh;

		public NoticeTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters,0);
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			// On a failed request both indicators stop, and the list keeps its current contents.
			super.errorFinally(params);
			mLoadView.setLoadingState(4);
			layout.refreshFinish(1);
			mLoadView.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == this.code) {
				// The page advances on any response with code 1, even one without circularList.
				currentPage++;
				if (refresh == true) {
					// A fresh query clears old rows only after the new response has arrived, so
					// the list stays filled while the request is running.
					mLists.clear();
					mAdapter.notifyDataSetChanged();
				}

				if (json.has("circularList")) {
					JSONArray data = json.getJSONArray("circularList");
					mLists.addAll(JSON.parseArray(data.toString(), CircleNoticeModel.class));
					mAdapter.notifyDataSetChanged();
					mLoadView.finishLoading();
					layout.refreshFinish(0);

					// Load-more controls are shown only when the combined list has at least one
					// row.
					if (mLists.size() > 0) {
						mLoadView.setLoadmoreVisible(true);
						mLoadView.setLoadingState(3);
					} else {
						mLoadView.setLoadmoreVisible(false);
						mLoadView.setLoadingState(2);
					}

					// Without an over key, the previous has-more state is kept.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							mLoadView.setHasMoreData(false);
						} else {
							mLoadView.setHasMoreData(true);
						}
					}
				} else {
					mLoadView.finishLoading();
					layout.refreshFinish(0);
				}

			} else {
				mLoadView.finishLoading();
				layout.refreshFinish(1);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 请求码，操作结果码，结果数据集合

		// Reloads from page 1 when a child screen opened with request code 42 ends with RESULT_OK,
		// as NoticeDetailActivity does after a successful application.
		if (resultCode == Activity.RESULT_OK && requestCode == 42) {
			onRefresh();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}

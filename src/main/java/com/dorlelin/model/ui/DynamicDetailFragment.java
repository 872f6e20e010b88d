/*
 * Shows a paged list of DynamicModel items loaded from the "l/listMyselfDS" endpoint, with
 * pull-to-refresh and load-more. onRefresh and onLoad both set isRefresh and call intview, which
 * builds the dateline and size parameters and starts a RegisterTask. That task's handleData clears
 * the list on a refresh, appends the parsed page, notifies the adapter and updates the pull and
 * load-more widgets. initFragment sets mContext and the adapter that later requests and responses
 * use, and it starts the first load.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.DynamicDetailHolder;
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
public class DynamicDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {

	@ViewById(R.id.load_listview)
	PullableListView load_listview;

	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;

	private WArrayAdapter<DynamicModel, DynamicDetailHolder> daynmicAdapter;

	/**
	 * Static, so it is shared by every instance of this fragment and is replaced each time
	 * initFragment runs.
	 */
	private static DynamicDetailHolder dynamicDetailHolder;

	private Map<String, Object> parameters;
	/**
	 * Requested page size; handleData also compares each page's length against it to decide
	 * whether more data exists.
	 */
	private final int SIZE = 20;// 分页大小
	/**
	 * Each request task copies this when it is created, and handleData uses that copy, so it
	 * reflects the onRefresh or onLoad call that sent that request.
	 */
	private boolean isRefresh = true;
	private List<DynamicModel> daynmicDatalist = new ArrayList<DynamicModel>();
	private FragmentActivity mContext;

	private final String mPageName = "DynamicDetailFragment";
	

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

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initFragment() {
		mContext = getActivity();
		dynamicDetailHolder = new DynamicDetailHolder(null);
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);
		daynmicAdapter = new WArrayAdapter<DynamicModel, DynamicDetailHolder>(
				mContext, daynmicDatalist, dynamicDetailHolder);
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		intview();
	}

	private void intview() {
		parameters = new HashMap<String, Object>();// 网络请求
		// On load-more with items present, the last item's dateline is sent as the paging cursor,
		// so after 20 items onLoad asks for entries after the 20th one's dateline; a refresh, or
		// load-more on an empty list, sends 0 and starts from the beginning.
		if (daynmicDatalist.size() > 0 && !isRefresh) {
			parameters.put("dateline", daynmicDatalist.get(daynmicDatalist.size() - 1).dateline);
		} else {
			parameters.put("dateline", 0);
		}

		parameters.put("size", SIZE);
		toDoNetWork("l/listMyselfDS", parameters);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result reloads the whole list, whatever the request or result code.
		onRefresh();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLoad() {
		isRefresh = false;
		intview();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		intview();
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	public void notifyList() {
		if (daynmicAdapter != null) {
			daynmicAdapter.notifyDataSetChanged();
		}
	}

	public class RegisterTask extends AsyncHandle {

		private String urlStr;
		private final boolean refresh = isRefresh;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			// Stops both the pull and load-more indicators so neither keeps spinning after a
			// failed request.
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {

			// code is inherited from AsyncHandle, and only 1 is treated as success here.
			if (1 == code) {

				// A refresh replaces the list, while a load-more appends to what is already shown.
				if (refresh) {
					daynmicDatalist.clear();
					daynmicAdapter.notifyDataSetChanged();
				}

				if (json.has("result")) {
					JSONArray data = json.getJSONArray("result");
					int num = data.length();
					daynmicDatalist.addAll(JSON.parseArray(data.toString(), DynamicModel.class));
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					// Checks the whole list, not this page, so the load-more footer stays visible
					// whenever any item is shown.
					if (daynmicDatalist.size() > 0)// 控制加载更多的状态
					{
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}

					// num counts only this page: 12 items means the end was reached, while exactly
					// 20 assumes more, so a last full page costs one extra request that returns
					// fewer.
					if (num < SIZE) {// 如果一页没填满说明到达底部
						load_listview.setHasMoreData(false);
					} else {
						load_listview.setHasMoreData(true);
					}

				} else {
					// With no result key the list is left as is, though a refresh has already
					// cleared it above.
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
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}

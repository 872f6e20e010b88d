/*
 * Lists the latest videos from "l/listLatestMVS" page by page. onRefresh restarts at page 1 and
 * replaces the list, while onLoad requests currentPage and appends to it. Each RegisterTask
 * records whether it was a refresh when it is built, so its response is applied the way its own
 * request intended. The list is kept across recreation in the saved state, and a back press first
 * closes a showing reply dialog.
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
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.VideoDetailHolder;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.include_pulllistview)
public class VideoNewFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;
	@ViewById(R.id.load_listview)
	PullableListView load_listview;
	/**
	 * This is the next page to request, and it grows after each successful reply. A refresh sends
	 * 1 and moves it to 2, then onLoad sends 2 and moves it to 3.
	 */
	private int currentPage = 1;
	private boolean isRefresh = true;
	private FragmentActivity mContext;
	private VideoDetailHolder videoDetailHolder;
	private WArrayAdapter<DynamicModel, VideoDetailHolder> daynmicAdapter;
	/**
	 * The list is created here so the adapter always has one; onCreate swaps in a restored list
	 * before the views are bound.
	 */
	private ArrayList<DynamicModel> daynmicDatalist = new ArrayList<DynamicModel>();
	private Map<String, Object> parameters;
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
		if (savedInstanceState != null) {
			daynmicDatalist = (ArrayList<DynamicModel>) savedInstanceState
					.get("key_order_list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_order_list",
				daynmicDatalist);
	}

	@AfterViews
	void initFragment() {
		mContext = getActivity();
		// The holder gets a callback that redraws the adapter when an item changes.
		videoDetailHolder = new VideoDetailHolder(new Runnable() {
			@Override
			public void run() {
				daynmicAdapter.notifyDataSetChanged();
			}
		});
		parameters = new HashMap<String, Object>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		// The load-more footer stays hidden until a reply with rows arrives.
		load_listview.setLoadmoreVisible(false);
		daynmicAdapter = new WArrayAdapter<DynamicModel, VideoDetailHolder>(
				mContext, daynmicDatalist, videoDetailHolder);
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned result, including ones forwarded from the parent, reloads from page 1.
		super.onActivityResult(requestCode, resultCode, data);
		// 刷新列表
		onRefresh();
	}

	@Override
	public void onLoad() {
		isRefresh = false;
		// The same map is reused for every request, and only "currentPage" changes.
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listLatestMVS", parameters);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listLatestMVS", parameters);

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
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// The page advances on every successful reply, even one without a list.
				currentPage++;
				if (refresh) {
					// A refresh clears the old rows only when its reply arrives, so they stay
					// visible while the request is in flight.
					daynmicDatalist.clear();
					daynmicAdapter.notifyDataSetChanged();
				}
				if (json.has("latestVideoList")) {
					JSONArray data = json.getJSONArray("latestVideoList");
					daynmicDatalist.addAll(JSON.parseArray(data.toString(),
							DynamicModel.class));
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					// A non-empty list shows the load-more footer; an empty one hides it.
					if (daynmicDatalist.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}
					// "over" set to true stops further loading, and false allows it. If "over" is
					// absent, the previous setting is kept.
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
				// A non-success code stops both indicators with the same refreshFinish argument
				// that errorFinally uses.
				load_listview.finishLoading();
				pull_layout.refreshFinish(1);
			}
		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			super.errorFinally(parameters);
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();

		}
	}

	@Override
	protected boolean onBackPressed() {
		if (videoDetailHolder != null) {
			ReplyMessage replyMessage = videoDetailHolder.getReplyMessage();
			if (replyMessage != null && replyMessage.isShowing()) {
				replyMessage.dismiss();
				return true;
			}
		}
		return false;
	}

}

/*
 * Shows a paged list of DynamicModel items from l/listMyfocusMVS; pulling down reloads from page 1
 * and reaching the end loads the next page. onRefresh and onLoad set isRefresh and the page number
 * in the shared parameters map, then start a RegisterTask. On response the task clears or appends
 * to daynmicDatalist, updates the adapter and sets the list's loading and more-data state. The
 * list is saved in onSaveInstanceState and restored in onCreate, before the adapter is built over
 * it. Back presses first close a reply dialog opened from the item holder.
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
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.include_pulllistview)
public class VideoFocusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener {

	@ViewById(R.id.load_listview)
	PullableListView load_listview;
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;
	
	/**
	 * Next page to request: a refresh sends 1, its successful response moves this to 2, and the
	 * next load sends 2.
	 */
	private int currentPage = 1;
	private boolean isRefresh = true;
	private FragmentActivity mContext;

	private Map<String, Object> parameters;
	private int index;
	private WArrayAdapter<DynamicModel, VideoDetailHolder>  daynmicAdapter;
	
	@Override
	protected boolean onBackPressed() {
		// Becomes true only when an open reply dialog was closed, so that back press is consumed.
		boolean dismised = false;
		if (videoDetailHolder != null) {
			ReplyMessage replyMessage = videoDetailHolder.getReplyMessage();
			if (replyMessage != null && replyMessage.isShowing()) {
				replyMessage.dismiss();
				dismised = true;
			}
		}
		return dismised;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page start and end are paired in onResume and onPause under mPageName for Umeng
		// analytics.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	
	private final String mPageName = "DynamicDetailFragment";

	private VideoDetailHolder videoDetailHolder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved list replaces the empty one before initFragment builds the adapter, so
		// restored items show until the first refresh response clears them.
		if(savedInstanceState!=null)
		{
			daynmicDatalist= (ArrayList<DynamicModel>) savedInstanceState.get(KEY_ORDER_LIST);
		}
	}

	@AfterViews
	void initFragment() {
		mContext = getActivity();
		  // The holder's callback redraws the list through daynmicAdapter, which is read when the
		  // callback runs and is assigned a few lines below.
		  videoDetailHolder = new VideoDetailHolder(new Runnable() {

	            @Override
	            public void run() {
	                daynmicAdapter.notifyDataSetChanged();
	            }
	        });
	        
		parameters = new HashMap<>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);
		daynmicAdapter=new WArrayAdapter<DynamicModel, VideoDetailHolder>(mContext, daynmicDatalist, videoDetailHolder);
		load_listview.setAdapter(daynmicAdapter);
		daynmicAdapter.notifyDataSetChanged();
		// Every view setup ends by requesting page 1.
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code and any result code lead to a refresh.
		switch (requestCode) {
		default:
			onRefresh();
			break;
		}
	}
	private ArrayList<DynamicModel> daynmicDatalist=new ArrayList<DynamicModel>();
	public static final String KEY_ORDER_LIST = "key_order_list";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_ORDER_LIST, daynmicDatalist);
	}
	@Override
	public void onLoad() {
		isRefresh = false;
		// currentPage was already advanced by the last successful response, so this requests the
		// following page.
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyfocusMVS", parameters);
	}
	@Override
	public void onRefresh() {
		// isRefresh makes the response to this request clear the list before appending.
		isRefresh = true;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listMyfocusMVS", parameters);
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	/**
	 * Returns this so the index can be set in the same expression that creates the fragment.
	 */
	public VideoFocusFragment setIndex(int index) {
		this.index = index;
		return this;
	}

	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		/**
		 * The initializer copies isRefresh when the task is created, so a later onLoad or
		 * onRefresh doesn't change how this response is applied.
		 */
		private final boolean refresh = isRefresh;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// Incremented on every code-1 response, including one without focusModelVSList.
				currentPage++;
				if (refresh) {
					daynmicDatalist.clear();
					daynmicAdapter.notifyDataSetChanged();
				}
				if(json.has("focusModelVSList")){
					JSONArray data = json.getJSONArray("focusModelVSList");
					List<DynamicModel> listtemp = JSON.parseArray(data.toString(), DynamicModel.class);
					daynmicDatalist.addAll(listtemp);
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					// A non-empty list shows the load-more footer with state 3; an empty one hides
					// it with state 2.
					if (daynmicDatalist.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}
					// Without an over field, the previous more-data setting is kept.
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
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			// On a failed request, this ends both the pull refresh and the load-more state and
			// sets loading state 4.
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

	}
	public void notifyList(){
		// The adapter exists only after initFragment, so a call before the views are ready does
		// nothing.
		if(daynmicAdapter!=null)
		daynmicAdapter.notifyDataSetChanged();
	}
}

/*
 * Shows a user's dynamics as a paged list. The uid from the arguments is sent with a page number
 * to l/listUserDS, and each reply is appended to daynmicDatalist, which backs the adapter.
 * onRefresh restarts from page 1 and clears the list when its reply arrives. onLoad, called by the
 * list, asks for the current page, and a successful reply advances currentPage. Back presses close
 * the reply dialog held by the UserDynamic item view.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WBaseAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.UserDynamic;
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

/**
 * 用户动态
 */
@EFragment(R.layout.fragment_user_dynamic)
public class UserDynamicFragment extends BaseFragment implements PullableListView.OnLoadListener{

	private boolean 			isRefresh = true;

	@ViewById(R.id.load_listview)
	PullableListView			load_listview;

	private Map<String, Object> 			parameters ;

	private FragmentActivity 	mContext;

	private List<Object>			daynmicDatalist = new ArrayList<Object>();
	private WBaseAdapter<UserDynamic>       daynmicAdapter;
	/**
	 * Static, so it holds the item view built by the most recent initFragment of any instance;
	 * onBackPressed reads it.
	 */
	private static UserDynamic dynamic;

	private int 					uid;

	private int currentPage=1;

	private final String mPageName = "UserDynamicFragment";
	@Override
	public void onPause() {
		super.onPause();
		// Page-end and page-start calls use the same name so the analytics library can pair them.
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		load_listview.setFocusable(false);
	}

	@AfterViews
	void initFragment() {

		parameters = new HashMap<String, Object>();

		Bundle mBundle=getArguments();

		if (mBundle!=null && !mBundle.isEmpty() && mBundle.containsKey("uid")){
			uid = mBundle.getInt("uid");
			onRefresh();
		}
		load_listview.setNeedShowAllList(true);
		mContext = getActivity();
		load_listview.setOnLoadListener(this);
		load_listview.setLoadmoreVisible(false);

		// The item view gets the shared list and a Runnable that calls notifyDataSetChanged on the
		// adapter built on the next line.
		dynamic=new UserDynamic(new Runnable() {
			@Override
			public void run() {
				daynmicAdapter.notifyDataSetChanged();
			}
		},daynmicDatalist);

		daynmicAdapter=new WBaseAdapter<UserDynamic>(mContext,daynmicDatalist,dynamic);
		load_listview.setAdapter(daynmicAdapter);
	}


	@Override
	public void onLoad() {
		isRefresh=false;
		// The same parameters map is reused, so each put overwrites the previous uid and page.
		parameters.put("targetUid", uid);
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listUserDS", parameters);
	}

	public void onRefresh() {
		isRefresh=true;
		currentPage=1;
		parameters.put("targetUid", uid);
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/listUserDS", parameters);
	}

	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		UserDynamicTask requst = new UserDynamicTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	public class UserDynamicTask extends AsyncHandle {

		private String urlStr;
		/**
		 * Copied when the task is constructed, so a reply is handled as a refresh or a load-more
		 * according to the call that started it, even if isRefresh changes before the reply
		 * arrives.
		 */
		private final boolean refresh = isRefresh;

		public UserDynamicTask(String urlStr) {
			this.urlStr = urlStr;
		}
		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			load_listview.setLoadingState(4);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json,
								  Map<String, Object> parameters) throws JSONException {
			if (1 == this.code) {
				// The page advances on every code-1 reply, even one without targetDSList: after a
				// refresh, page 1 succeeds and the next onLoad asks for page 2.
				currentPage++;

				if(refresh){
					daynmicDatalist.clear();
					daynmicAdapter.notifyDataSetChanged();
				}

				if(json.has("targetDSList")){
					JSONArray	data = json.getJSONArray("targetDSList");
					daynmicDatalist.addAll(JSON.parseArray(data.toString(), DynamicModel.class));
					daynmicAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					// The state follows the whole list size, not this page. The load-more footer
					// is shown with state 3 whenever any item is present, and it is hidden with
					// state 2 only when the list is empty.
					if(daynmicDatalist.size()>0){
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					}else{
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}

					// A missing over key leaves the list's has-more flag as it was.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							load_listview.setHasMoreData(false);
						} else {
							load_listview.setHasMoreData(true);
						}
					}
				}else{
					load_listview.finishLoading();
				}
			}else{
				load_listview.finishLoading();
			}
		}


		@Override
		protected String runTask(Map<String, Object> parameters) {

			return WebSyncApi.submitrequest(urlStr, parameters,0);

		}

	}

	@Override
	protected boolean onBackPressed() {
		boolean flag=false;
		if(dynamic!=null){
			// Returns true only if a reply dialog was showing and got dismissed; otherwise false.
			ReplyMessage message=dynamic.getReplyMessage();
			if(message!=null){
				if(message.isShowing()){
					message.dismiss();
					flag=true;
				}
			}
		}
		return flag;
	}
}

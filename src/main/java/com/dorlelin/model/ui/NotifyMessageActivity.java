/*
 * Shows a paged list of user records of one kind, chosen by an integer `type` from the launching
 * intent's extras. `onRefresh` and `onLoad` map `type` to a server path and start a
 * `NotifyMessageTask`. Its `handleData` turns a "result" array of users and a matching "time"
 * array into `NotifyModel` rows in `resultList`, which `resultAdapter` displays. The shared
 * `parameters` map carries `currentPage`, which advances after each successful response. Each task
 * copies `isRefresh` when it is built, and that copy decides whether the list is cleared before
 * the new rows are added.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.NotifyModel;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.NotifyMessageHolder;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:消息推送
 * 
 */
@EActivity(R.layout.include_pulllistview)
public class NotifyMessageActivity extends HeaderActivity implements PullableListView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Adapter over `resultList`; its row holder is built with `type`, so rows can render
	 * differently per kind.
	 */
	private WArrayAdapter<NotifyModel, NotifyMessageHolder> resultAdapter;
	/**
	 * Backing list for the adapter: a refresh task clears it and a load-more task appends to it.
	 */
	private ArrayList<NotifyModel> resultList = new ArrayList<NotifyModel>();

	/**
	 * Created lazily on the first successful response, so `setResult` carries `type` and is set
	 * only once per screen.
	 */
	private Intent mIntent;
	
	@ViewById (R.id.load_listview)
	PullableListView mListView;
	
    @ViewById(R.id.pull_layout)
    PullRefreshView pullLayout;
    
	private int type;  //从上级界面传过来的显示数据的类型：1 系统消息 2 访客 3关注我 4赠送我花 5同意参加圈子 6同意邀约
	private String title;
	private Map<String, Object> parameters;
	
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	/**
	 * Read once by each task's constructor, so a later toggle does not change how an in-flight
	 * response is applied.
	 */
	private Boolean isRefresh = true;
	private int currentPosition = 0;
	/**
	 * Page number sent with the next request; `onRefresh` resets it to 1, and each response with
	 * code 1 increments it, so after a refresh answers, `onLoad` sends 2.
	 */
	private int currentPage = 1;
	/**
	 * True only during the first `onRefresh` call in `inintActivity`, and passed as the flag to
	 * `AsyncHandle.init`; every later request passes false.
	 */
	private boolean isdialog = true;
	
	/*
	 * init
	 */
	@AfterViews void inintActivity(){
		//get sending data
        Bundle mbundle = getIntent().getExtras();
        // With empty extras, `title` stays null and `type` stays 0, and type 0 matches no case in
        // `onRefresh`, so no request is sent.
        if(!mbundle.isEmpty()){
        	title = mbundle.getString("title");
        	type = mbundle.getInt("type");
        }
        
        // Must exist before `onRefresh` runs below, since that method writes `currentPage` into
        // it.
        parameters = new HashMap<String, Object>();
        
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(title);
        
        mListView.setOnLoadListener(this);
        mListView.setLoadmoreVisible(false);
        pullLayout.setOnRefreshListener(this);
		mListView.setLoadingState(3);
        mListView.setHasMoreData(false);
		//set adpter
        resultAdapter = new WArrayAdapter<NotifyModel, NotifyMessageHolder>(this, resultList, new NotifyMessageHolder(type));
        mListView.setAdapter(resultAdapter);
        
        //Load Data
        onRefresh();
        // Cleared after the first load so that later pull-to-refresh and load-more requests pass
        // false.
        isdialog = false;
	}
	
	/**
	 * To响应事件
	 */
	@Click(R.id.commonui_actionbar_left_container)
	void clickHandle(View view){
		switch (view.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		}
	}
	
	/*
	 * 获取需要显示的网络数据
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean flag){
		// A new task is built for each request and initialised with the parameters and flag before
		// `execute`.
		NotifyMessageTask requst = new NotifyMessageTask(urlStr);
		requst.init(this, parameters, flag);
		requst.execute();
	}

	/*
	 * Network connection class
	 */
	public class NotifyMessageTask extends AsyncHandle{
		
		private String urlStr;
		/**
		 * Snapshot of `isRefresh` taken when the task is built.
		 */
		private final boolean refresh = isRefresh;
		
		public NotifyMessageTask(String url){
			this.urlStr = url;
		}
		
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}
		
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {
			// `code` is inherited from `AsyncHandle`; only 1 takes the data path, and any other
			// value just stops both indicators.
			if (1 == code) {
				if (mIntent == null) {
					mIntent = new Intent();
					mIntent.putExtra("type", type);
					setResult(RESULT_OK, mIntent);
				}
				// Incremented before the "result" check, so the page advances even when the
				// response has no rows.
				currentPage++;
				//clear all data and refresh ui
				if (refresh) {
					// Clearing first makes a refresh replace the list instead of extending it.
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				}
				if(json.has("result")){
					// Entry i of "time" pairs with user i of "result"; if "time" is missing while
					// "result" is present, `getJSONArray` throws a `JSONException` out of
					// `handleData`.
					JSONArray time = json.getJSONArray("time");
					JSONArray data = json.getJSONArray("result");
					for (int i = 0; i < data.length(); i++) {
						NotifyModel model = new NotifyModel();
						// fastjson parses each element's JSON text into a `Userinfo`.
						Userinfo userinfo = JSON.parseObject(data.get(i).toString(), Userinfo.class);
						model.userinfo = userinfo;
						model.time = time.getInt(i);
						resultList.add(model);
					}
					resultAdapter.notifyDataSetChanged();
					mListView.finishLoading();
					pullLayout.refreshFinish(0);
					// The load-more footer is shown only when the list has rows.
					if (resultList.size() > 0) {
						mListView.setLoadmoreVisible(true);
						mListView.setLoadingState(3);
					} else {
						mListView.setLoadmoreVisible(false);
						mListView.setLoadingState(2);
					}
					//获取最后一页标记
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							mListView.setHasMoreData(false);
							return;
						}
						mListView.setHasMoreData(true);
					}
				} else {
					mListView.finishLoading();
					pullLayout.refreshFinish(0);
				}
			} else {
				// This failure path passes 1 to `refreshFinish`, while the success paths pass 0.
				mListView.finishLoading();
				pullLayout.refreshFinish(1);
			}
		}
		
		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			// Runs the base error handling first, then resets the list and pull widgets.
			super.errorFinally(parameters);
			mListView.setLoadingState(4);
			pullLayout.refreshFinish(1);
			mListView.finishLoading();
		}
	}
	
	
	
	/*
	 * 刷新初始化数据
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		currentPage = 1;
		parameters.put("currentPage", currentPage);
		// Type 1 sends no request and only sets the footer state.
		switch (type) {
		case 1:
			mListView.setLoadmoreVisible(false);
			mListView.setLoadingState(2);
			break;
		case 2:
			// 访客
			toDoNetWork("l/othersVisitMe", parameters, isdialog);
			break;
		case 3:
			// 关注我的
			toDoNetWork("l/othersFocusMe", parameters, isdialog);
			break;
		case 4:
			// 赠送我花的
			toDoNetWork("l/othersFlowerMe", parameters, isdialog);
			break;
		case 5:
			// 同意我参加圈子的
			toDoNetWork("l/othersApplyCir", parameters, isdialog);
			break;
		case 6:
			// 同意我参加邀约的
			toDoNetWork("l/othersApplyDate", parameters, isdialog);
		default:
			break;
		}
}

	/*
	 * 加载更多数据
	 * @see com.dorlelin.model.widget.PullableListView.OnLoadListener#onLoad()
	 */
	@Override
	public void onLoad() {
		// Unlike `onRefresh`, this keeps `currentPage` as advanced by the last successful
		// response.
		isRefresh = false;
		parameters.put("currentPage", currentPage);
		switch (type) {
		case 1:
			mListView.setLoadmoreVisible(false);
			mListView.setLoadingState(2);
			break;
		case 2:
			// 访客
			toDoNetWork("l/othersVisitMe", parameters, isdialog);
			break;
		case 3:
			// 关注我的
			toDoNetWork("l/othersFocusMe", parameters, isdialog);
			break;
		case 4:
			// 赠送我花的
			toDoNetWork("l/othersFlowerMe", parameters, isdialog);
			break;
		case 5:
			// 同意我参加圈子的
			toDoNetWork("l/othersApplyCir", parameters, isdialog);
			break;
		case 6:
			// 同意我参加邀约的
			toDoNetWork("l/othersApplyDate", parameters, isdialog);
		default:
			break;
		}
	}
	
	/**
	 * Walks the list from last to first, so rows are appended in reverse order, and every row
	 * takes the nickname of element 0; an empty list throws on `get(0)`. Times are converted from
	 * milliseconds to seconds.
	 */
	private void HXtoModelList(List<EMMessage> list , int position){
		String nickName = list.get(0).getStringAttribute("fromnickname", "");
		for (int i = list.size() - 1; i >= 0; i--) {
			NotifyModel model = new NotifyModel();
			model.userinfo.username = nickName;
			model.userinfo.avatarm = nickName;
			EMMessage message = list.get(i);
			model.time = Integer.valueOf(message.getMsgTime() / 1000 + "");
			TextMessageBody body = (TextMessageBody) message.getBody();
			model.systemMessage = body.getMessage();
			resultList.add(model);
		}
		resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns every message of the first conversation, in `Hashtable` iteration order, whose last
	 * message has int attribute "msgType" equal to 1. If none matches, it returns whatever the
	 * `messages` field already held.
	 */
	private List<EMMessage> getSystemConversation(){
		//读取所有的会话,包括系统消息
		Hashtable<String, EMConversation> conversation = EMChatManager.getInstance().getAllConversations();
		for (EMConversation emConversation : conversation.values()) {
			EMMessage message = emConversation.getLastMessage();
			int msgType = message == null ? -1 : message.getIntAttribute("msgType", -1);  //标记是不是系统消息
			if(msgType == 1){
				//系统消息
				messages = emConversation.getAllMessages();
				break;
			}
		}
		return messages;
	}
}

/*
 * Lists the user's visitors from "l/listMyGuest" in a pull-to-refresh list and opens a visitor's
 * profile on tap. initFragment wires the listeners and adapter, then calls onRefresh. onRefresh
 * and onLoad set the shared isRefresh flag and start a RegisterTask with the same parameters map,
 * to which this class adds nothing. handleData pairs each entry of "guestModelList" with the entry
 * at the same index in "time" to build the VisitorFocusInfoBean rows in visitorDatalist. After a
 * successful response that has the list key, it reports that no more data exists.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.model.VisitorFocusInfoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.VisitorFocusHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：<我的 ,访客粉丝 >
 */

@EFragment(R.layout.include_pulllistview)
public class VisitorsDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    @ViewById(R.id.load_listview)
    PullableListView load_listview;
    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;

    private WArrayAdapter<VisitorFocusInfoBean, VisitorFocusHolder> visitorAdapter;


    /**
     * Backing list handed to the adapter; handleData changes it in place.
     */
    private List<VisitorFocusInfoBean> visitorDatalist = new ArrayList<VisitorFocusInfoBean>();
    private int SIZE = 20;

    /**
     * Copied into each task's refresh field when the task is constructed.
     */
    private boolean isRefresh = false;
    private Context mContext;

    private Map<String, Object> parameters = new HashMap<String, Object>();

    private final String mPageName = "MyVisitorsDetailFragment";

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

    @AfterViews
    void initFragment() {
        mContext = getActivity();
        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);
        // The adapter shares visitorDatalist, so rows follow changes to that list after
        // notifyDataSetChanged.
        visitorAdapter = new WArrayAdapter<VisitorFocusInfoBean, VisitorFocusHolder>(mContext, visitorDatalist, new VisitorFocusHolder(true));
        load_listview.setAdapter(visitorAdapter);

        onRefresh();
    }

    @ItemClick(R.id.load_listview)
    void itemClick(int position) {
        Bundle bundle = new Bundle();
        // position indexes visitorDatalist directly. The tapped visitor's uid goes to
        // UserInfoActivity_ under "uid".
        bundle.putInt("uid", visitorDatalist.get(position).guestuser.uid);
        Common.openActivity(mContext, UserInfoActivity_.class, bundle, 1);
    }

    @Override
    public void onRefresh() {
        // Replace mode: the task built next clears the list before adding rows.
        isRefresh = true;
        toDoNetWork("l/listMyGuest", parameters);
    }

    @Override
    public void onLoad() {
        // Append mode: rows from the next response are added after the current ones.
        isRefresh = false;
        toDoNetWork("l/listMyGuest", parameters);
    }

    private void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    public class RegisterTask extends AsyncHandle {
        /**
         * Snapshot of isRefresh at construction, so later calls don't change how this task's
         * response is applied.
         */
        private final boolean refresh = isRefresh;

        public String urlStr;

        public RegisterTask(String str) {
            this.urlStr = str;
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            // On failure the footer goes to state 4 and the header finishes with 1, the same value
            // a non-1 code uses.
            load_listview.setLoadingState(4);
            pull_layout.refreshFinish(1);
            load_listview.finishLoading();
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest("l/listMyGuest", parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {

                if (json.has("guestModelList")) {
                    JSONArray data = json.getJSONArray("guestModelList");
                    // Clearing happens only when the response has the list key, so a success
                    // without it keeps the old rows.
                    if (refresh) {
                        visitorDatalist.clear();
                    }
                    // "time" needs at least as many entries as "guestModelList", or getInt throws
                    // JSONException out of handleData. Example: with 3 guests, row i takes
                    // guestModelList[i] and time[i] for i = 0, 1, 2.
                    JSONArray time = json.getJSONArray("time");
                    for (int i = 0; i < data.length(); i++) {
                        VisitorFocusInfoBean visitorFocusInfoBean = new VisitorFocusInfoBean();
                        visitorFocusInfoBean.guestuser = JSON.parseObject(data.get(i).toString(), Userinfo.class);
                        visitorFocusInfoBean.time = time.getInt(i);
                        visitorDatalist.add(visitorFocusInfoBean);
                    }
                    visitorAdapter.notifyDataSetChanged();
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                    // Based on the total list size: state 3 with the footer shown when any row
                    // exists, state 2 with it hidden otherwise.
                    if (visitorDatalist.size() > 0) {
                        load_listview.setLoadmoreVisible(true);
                        load_listview.setLoadingState(3);
                    } else {
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                    }

                    // Set to false after every successful load that has the list key, whatever the
                    // number of rows.
                    load_listview.setHasMoreData(false);
                    visitorAdapter.notifyDataSetChanged();
                } else {
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                }
            } else {
                load_listview.finishLoading();
                pull_layout.refreshFinish(1);
            }
        }
    }


    @Override
    protected boolean onBackPressed() {
        // Never consumes back, so the host handles it normally.
        return false;
    }
}

/*
 * Shows a pull-to-refresh, load-more list of EventModel items fetched from the l/listActivity
 * endpoint. inintFragment wires both gestures to this fragment, backs the adapter with mList and
 * starts an initial refresh. onRefresh and onLoad set isRefresh and send an EventListTask. On code
 * 1 the task clears mList for a refresh, appends the parsed result array and resets the loading
 * and refresh indicators, while errorFinally sets the error indicators.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.EventModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.EventHolder;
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

/**
 * 活动列表界面
 */

@EFragment(R.layout.include_pulllistview)
public class EventListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {

    private Context mContext;
    /**
     * Shared with mAdapter and only changed in place through clear and addAll; assigning a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<EventModel> mList = new ArrayList<EventModel>();

    @ViewById(R.id.pull_layout)
    PullRefreshView layout;
    @ViewById(R.id.load_listview)
    PullableListView mLoadView;
    private int padding;
    private WArrayAdapter<EventModel, EventHolder> mAdapter;
    private boolean isRefresh;
    private int currentPage = 1;

    @AfterViews
    void inintFragment() {

        mContext = getActivity();
        layout.setOnRefreshListener(this);
        mLoadView.setOnLoadListener(this);

        mAdapter = new WArrayAdapter<EventModel, EventHolder>(mContext, mList, new EventHolder());

        // Must exist before onRefresh below, because every request passes this same map.
        parameters = new HashMap<String, Object>();


        mLoadView.setDividerHeight(padding);
        mLoadView.setAdapter(mAdapter);

        // Fetches the first page as a refresh, so the list starts from an empty state.
        onRefresh();
    }


    private Map<String, Object> parameters;

    @Override
    public void onLoad() {
        // Each request keeps the flag it was sent with, so overlapping refresh and load responses
        // each follow their own.
        isRefresh = false;
        toEventListNetWork("l/listActivity", parameters, false);
    }

    @Override
    public void onRefresh() {
        // Set before the task is built, since the task copies the flag when it is constructed.
        isRefresh = true;
        toEventListNetWork("l/listActivity", parameters, false);

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    public void toEventListNetWork(String urlStr, Map<String, Object> parameters, boolean isdialog) {

        // A new task for each call, as each request carries its own URL and refresh flag.
        EventListTask requst = new EventListTask(urlStr);
        requst.init(mContext, parameters, isdialog);
        requst.execute();
    }

    public class EventListTask extends AsyncHandle {
        private final boolean refresh = isRefresh;

        public EventListTask(String urlStr) {
            this.urlStr = urlStr;
        }

        private String urlStr;

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (1 == code) {
                    ++currentPage;
                    if (refresh) {
                        mList.clear();
                        // Notified at once, so the cleared rows vanish even when no result array
                        // follows.
                        mAdapter.notifyDataSetChanged();
                    }
                    if (json.has("result")) {
                        JSONArray data = json.getJSONArray("result");
                        mList.addAll(JSON.parseArray(data.toString(), EventModel.class));
                        mAdapter.notifyDataSetChanged();
                        mLoadView.finishLoading();
                        layout.refreshFinish(0);
                        mLoadView.setLoadmoreVisible(false);
                        // Loading state is 3 when any items are held and 2 when the list is empty;
                        // for example, a refresh returning an empty result array ends with state
                        // 2.
                        if (mList.size() > 0) {
                            mLoadView.setLoadingState(3);
                        } else {
                            mLoadView.setLoadingState(2);
                        }
                    } else {
                        // With no result key, a refresh leaves the list empty and a load keeps the
                        // existing rows, but both end in loading state 2.
                        mLoadView.finishLoading();
                        layout.refreshFinish(0);
                        mLoadView.setLoadmoreVisible(false);
                        mLoadView.setLoadingState(2);
                    }
                } else {
                    mLoadView.finishLoading();
                    layout.refreshFinish(1);
                }
            }
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            // The error path stops both indicators and sets loading state 4, passing 1 to
            // refreshFinish where success passes 0.
            mLoadView.setLoadingState(4);
            layout.refreshFinish(1);
            mLoadView.finishLoading();
        }
    }
}

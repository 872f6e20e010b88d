/*
 * Shows a paged list of blessing entries for the item whose id arrives in the intent extras, 20
 * per page from BLESSLSIT. Pull-to-refresh asks for page 1, and scrolling to the end asks for the
 * page after the last one received. Each RegisterTask takes a copy of isRefresh when it is
 * created, so its response knows whether to replace the list or append to it. onResume and onPause
 * report the page name to Umeng analytics.
 */
package com.dorlelin.model.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.BlessingContentModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.BlessingContentHolder;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_all_bless)
public class AllBlessContentActivity extends HeaderActivity implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {

    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;

    @ViewById(R.id.load_listview)
    PullableListView load_listview;

    /**
     * One map for the whole screen: id and size are put in once, and onLoad and onRefresh
     * overwrite only "page" before each send.
     */
    private Map<String, Object> parameters;

    private final String mPageName = "AllBlessContentActivity";

    private WArrayAdapter<BlessingContentModel, BlessingContentHolder> blessAdapter;
    private ArrayList<BlessingContentModel> blessList = new ArrayList<BlessingContentModel>();
    /**
     * The next page to load. It starts at 1 and, after each successful response with results,
     * becomes the server's returned page plus 1.
     */
    private int page = 1;

    /**
     * Stays 0 when the extras are missing or lack "id".
     */
    private int id;
    /**
     * Set just before each request is sent and copied into that request's task at construction.
     */
    private boolean isRefresh = false;

    /**
     * Sent as the page size and also used as the threshold for whether more data exists: a page
     * shorter than SIZE ends paging.
     */
    private static final int SIZE = 20;

    @AfterViews
    void initActivity() {
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.all_blessing);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            id = bundle.getInt("id");
        }

        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);

        parameters = new HashMap<String, Object>();
        parameters.put("id", id);
        parameters.put("size", SIZE);
        parameters.put("page", page);
        // isRefresh is still false here, so the first page is appended to the empty list. The list
        // stays hidden until a response with results makes it visible.
        toDoNetWork(WebSyncApi.BLESSLSIT, parameters, false);


        blessAdapter = new WArrayAdapter<BlessingContentModel, BlessingContentHolder>(this, blessList, new BlessingContentHolder());
        load_listview.setAdapter(blessAdapter);
        load_listview.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Click(R.id.commonui_actionbar_left_container)
    void onClickHandle(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        parameters.put("page", page);
        toDoNetWork(WebSyncApi.BLESSLSIT, parameters, false);
    }

    @Override
    public void onRefresh() {
        // Asks for page 1 without resetting the page field. If the server answers page 1, the
        // handler sets page to 2, so the next load continues correctly.
        isRefresh = true;
        parameters.put("page", 1);
        toDoNetWork(WebSyncApi.BLESSLSIT, parameters, false);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean isdialog) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(this, parameters, isdialog);
        requst.execute();
    }


    public class RegisterTask extends AsyncHandle {

        private String urlStr;
        /**
         * A field initializer runs at construction, so each task keeps the isRefresh value from
         * the moment it was made, even if another refresh or load starts before its response
         * arrives.
         */
        private final boolean refresh = isRefresh;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            // On error both indicators stop; refreshFinish gets 1 here, the same value as the
            // non-success branch below.
            load_listview.setLoadingState(4);
            pull_layout.refreshFinish(1);

            load_listview.finishLoading();
        }


        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {

            if (1 == this.code) {
                // refresh holds what the onRefresh or onLoad that sent this request set. A refresh
                // clears the list so page 1 replaces it, and a load appends.
                if (refresh) {
                    blessList.clear();
                    blessAdapter.notifyDataSetChanged();
                }

                if (json.has("results")) {
                    // The server's page number drives paging, e.g. page 3 in the response makes
                    // the next load ask for 4. If "page" is absent, getInt throws a JSONException
                    // and this method stops at that point.
                    page = json.getInt("page") + 1;
                    JSONArray data = json.getJSONArray("results");
                    int num = data.length();

                    blessList.addAll(JSON.parseArray(data.toString(), BlessingContentModel.class));
                    blessAdapter.notifyDataSetChanged();

                    load_listview.setVisibility(View.VISIBLE);

                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);

                    // Checks the size of the whole list, not of this page, so a short last page
                    // still keeps the load-more footer while any items are shown.
                    if (blessList.size() > 0) {
                        load_listview.setLoadmoreVisible(true);
                        load_listview.setLoadingState(3);
                    } else {
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                    }


                    // For example, 13 results out of 20 end paging. Exactly 20 keeps paging on,
                    // even when the next page turns out empty.
                    if (num < SIZE) {
                        load_listview.setHasMoreData(false);
                    } else {
                        load_listview.setHasMoreData(true);
                    }
                } else {
                    // No results key: the indicators stop and the list is left as is. After a
                    // refresh this means it stays cleared.
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                }
            } else {
                // A code other than 1 stops both indicators and leaves the list untouched, because
                // the refresh clear above sits inside the success branch.
                load_listview.finishLoading();
                pull_layout.refreshFinish(1);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // POST with timeout 0, through the two-argument overload.
            return WebSyncApi.submitrequest(this.urlStr, parameters);
        }
    }
}

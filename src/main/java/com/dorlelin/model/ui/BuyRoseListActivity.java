/*
 * Lists flower bundles in a pull-to-refresh list backed by rList and a WArrayAdapter with
 * RoseHolder rows. The first load, a pull-down refresh, a load-more request and an OK result for
 * request 61 all post to l/listRose through RegisterTask. Each task records at creation whether it
 * is a refresh. On success a refresh empties rList before the parsed RoseModel items are appended,
 * and every path ends by stopping the pull and load indicators with success or failure values. The
 * same parameters map, empty as built here, goes with every request.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.RoseModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.RoseHolder;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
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
 * 花朵列表
 *
 */
@EActivity(R.layout.include_pulllistview)
public class BuyRoseListActivity extends HeaderActivity implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;
    @ViewById(R.id.load_listview)
    PullableListView load_listview;
    private WArrayAdapter<RoseModel,RoseHolder> roseAdapter;
    /**
     * The adapter holds this list as its data. It changes only in handleData, and
     * notifyDataSetChanged follows each change.
     */
    private List<RoseModel> rList = new ArrayList<>();
    private int currentPage = 1;
    private final String mPageName = "MyWallteActivity";
    /**
     * Set before each request and copied into the task's final refresh field, so a later change
     * cannot alter how an earlier response is merged.
     */
    private boolean isRefresh;
    public Map<String, Object> parameters;

    @AfterViews
    void initView() {
        mActionBar.setTitle(R.string.bug_rose).setLeftImage(R.drawable.ic_arrow_left);
        parameters = new HashMap<String, Object>();
        roseAdapter = new WArrayAdapter<RoseModel,RoseHolder>(this, rList, new RoseHolder());
        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);
        load_listview.setAdapter(roseAdapter);
        isRefresh = true;
        // Only this first load passes true as isDialog; refresh and load-more pass false.
        toDoNetWork("l/listRose", parameters, true);
    }

    @Override
    public void onLoad() {
        // Load-more keeps the existing rows, so its response is appended to them.
        isRefresh = false;
        toDoNetWork("l/listRose", parameters, false);
    }

    @Click(R.id.commonui_actionbar_left_container)
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }

    }


    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        toDoNetWork("l/listRose", parameters, false);

    }


    public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean isDialog) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(BuyRoseListActivity.this, parameters, isDialog);
        requst.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from request 61 reloads through onRefresh, which clears and refetches the
        // list.
        if (requestCode == 61 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class RegisterTask extends AsyncHandle {

        private String urlStr;
        private final boolean refresh = isRefresh;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            // Failures end here. Both views get the failure values 4 and 1, so the indicators stop
            // on errors as well.
            super.errorFinally(params);
            load_listview.setLoadingState(4);
            pull_layout.refreshFinish(1);
            load_listview.finishLoading();
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) { // 1表示成功
                currentPage += 1;
                if (refresh) {
                    // Clearing and notifying before parsing keeps the adapter in step with an
                    // empty list even if the parse below throws.
                    rList.clear();
                    roseAdapter.notifyDataSetChanged();
                }
                if (json.has("result")) {
                    JSONArray data = json.getJSONArray("result");
                    rList.addAll(JSON.parseArray(data.toString(), RoseModel.class));
                    roseAdapter.notifyDataSetChanged();
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                    // Loading state 3 is set when the list holds rows after the append, and 2 when
                    // it is still empty.
                    if (rList.size() > 0) {
                        load_listview.setLoadmoreVisible(false);// 结束加载
                        load_listview.setLoadingState(3);
                    } else {
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                    }
                    // setHasMoreData(false) follows every response that has a result key, whatever
                    // its size.
                    load_listview.setHasMoreData(false);

                } else {
                    // A success without a result key ends like an empty list. Rows from earlier
                    // pages stay unless this was a refresh, which already cleared them.
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                    load_listview.setLoadmoreVisible(false);// 结束加载
                    load_listview.setLoadingState(2);
                }
            } else {
                // Non-1 codes stop both indicators with failure value 1 but leave rList as it was.
                load_listview.finishLoading();
                pull_layout.refreshFinish(1);
            }

        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // The extra 0 argument selects a different submitrequest overload from the one the
            // other screens call.
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }
}

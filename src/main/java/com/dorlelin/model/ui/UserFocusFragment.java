/*
 * Shows a paged list of users the current user follows, inside a pull-to-refresh layout with a
 * load-more footer. Once the views are bound, the adapter is attached to a shared list and a first
 * refresh runs. A refresh resets the page to 1, while a load-more keeps the current page. Both
 * send the shared parameter map through a RegisterTask. On success the task advances the page,
 * clears the list if it was a refresh, appends the parsed users and updates the footer and refresh
 * indicators. On a failure code it only ends the indicators.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.content.Intent;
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

/**
 * 关注列表
 *
 */
@EFragment(R.layout.include_pulllistview)
public class UserFocusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {

    private Context mContext;
    /**
     * The adapter wraps this list, which is changed in place, so new rows only appear after
     * notifyDataSetChanged.
     */
    private List<VisitorFocusInfoBean> focusDatalist = new ArrayList<VisitorFocusInfoBean>();
    private WArrayAdapter<VisitorFocusInfoBean, VisitorFocusHolder> focusAdapter;
    @ViewById(R.id.load_listview)
    PullableListView focusList;
    @ViewById(R.id.pull_layout)
    PullRefreshView srl_layout;

    /**
     * The page to request next. handleData increments it after each success, so after the first
     * refresh it is 2 and the next onLoad asks for page 2.
     */
    private int currentPage = 1;
    private boolean isRefresh = false;
    /**
     * Every request shares this map, and the currentPage entry is overwritten before each send.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    @AfterViews
    void inint() {
        mContext = getActivity();
        focusAdapter = new WArrayAdapter<VisitorFocusInfoBean, VisitorFocusHolder>(mContext,
                focusDatalist, new VisitorFocusHolder(Boolean.valueOf(false)));
        focusList.setAdapter(focusAdapter);
        srl_layout.setOnRefreshListener(this);
        focusList.setOnLoadListener(this);
        parameters = new HashMap<String, Object>();
        // Loads page 1 as soon as the views and listeners are in place.
        onRefresh();
    }

    private void toDoNetWork(Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask();
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    /**
     * When the adapter has no items, this hides the footer, sets loading state 2 and marks the
     * list as having no more data.
     */
    public void onRefrshFocus() {
        focusAdapter.notifyDataSetChanged();
        if (focusAdapter.isEmpty()) {
            focusList.setLoadmoreVisible(false);
            focusList.setLoadingState(2);
            focusList.setHasMoreData(false);
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        parameters.put("currentPage", currentPage);
        toDoNetWork(parameters);
    }

    @Override
    public void onLoad() {
        // currentPage is not changed here, so a load whose response was not a success asks for the
        // same page again.
        isRefresh = false;
        parameters.put("currentPage", currentPage);
        toDoNetWork(parameters);
    }

    public class RegisterTask extends AsyncHandle {
        private final boolean refresh = isRefresh;

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest("l/listMyFocusModel", parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // code comes from AsyncHandle and 1 is treated as success. Any other value ends both
            // indicators with refreshFinish(1) and leaves the page and the list untouched.
            if (1 == code) {
                // The page advances even when the response carries no focusUserModelList.
                currentPage++;
                // refresh holds what the onRefresh or onLoad that sent this request set, so the list
                // is cleared only when that call was a refresh.
                if (refresh) {
                    focusDatalist.clear();
                    focusAdapter.notifyDataSetChanged();
                }
                if (json.has("focusUserModelList")) {
                    JSONArray data = json.getJSONArray("focusUserModelList");
                    for (int i = 0; i < data.length(); i++) {
                        VisitorFocusInfoBean bean = new VisitorFocusInfoBean();
                        // Each element is turned back into a string and parsed by fastjson into a
                        // Userinfo. Only the bean's userinfo field is set.
                        bean.userinfo = JSON.parseObject(data.get(i).toString(), Userinfo.class);
                        focusDatalist.add(bean);
                    }
                    focusAdapter.notifyDataSetChanged();
                    focusList.finishLoading();
                    srl_layout.refreshFinish(0);
                    // The size of the whole list is checked, not just this page. So an empty page
                    // appended to earlier rows keeps the footer visible with state 3.
                    if (focusDatalist.size() > 0) {
                        focusList.setLoadmoreVisible(true);
                        focusList.setLoadingState(3);
                    } else {
                        focusList.setLoadmoreVisible(false);
                        focusList.setLoadingState(2);
                    }
                    // If "over" is absent, hasMoreData keeps whatever an earlier response set.
                    if (json.has("over")) {
                        if (json.getBoolean("over")) {
                            focusList.setHasMoreData(false);
                        } else {
                            focusList.setHasMoreData(true);
                        }
                    }
                } else {
                    focusList.finishLoading();
                    srl_layout.refreshFinish(0);
                    // A missing list is handled like an empty result. On a refresh the list was
                    // already cleared above, so the footer is hidden.
                    onRefrshFocus();
                }
            } else {
                focusList.finishLoading();
                srl_layout.refreshFinish(1);
            }
        }

        @Override
        protected void errorFinally(Map<String, Object> parameters) {
            // Failure is marked with loading state 4 and refreshFinish(1), where the success path
            // uses 0.
            super.errorFinally(parameters);
            focusList.setLoadingState(4);
            srl_layout.refreshFinish(1);
            focusList.finishLoading();
        }

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * The same name goes to onPageStart and onPageEnd so the analytics calls pair up.
     */
    private final String mPageName = "UserFocusFragment";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onRefrshFocus();
    }

}

/*
 * Lists date events page by page and lets the user filter them by province and city, by type, and
 * by sort order. A pull to refresh or a filter change resets to page 1 and replaces the list.
 * Loading more requests the next page and appends it. Each request is a NoticeTask built from the
 * filter state in searchData. Its reply is parsed into CircleDateModel rows and drives the list's
 * loading footer. The three header tabs share one popup: a left list whose contents depend on the
 * tab, and a right list used only for cities.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.FilterUserAdapter;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.model.CircleSraechDataModel;
import com.dorlelin.model.model.FilterModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.DateHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.popupwindow.PopupwFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_circle)
public class DateListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, PopupWindow.OnDismissListener {

    @ViewById(R.id.location)
    TextView city;
    @ViewById(R.id.pull_layout)
    PullRefreshView layout;
    @ViewById(R.id.load_listview)
    PullableListView mLoadView;
    @ViewById(R.id.rl_searchbar)
    RelativeLayout searchaBar;
    @ViewById(R.id.tv_type)
    TextView type;
    @ViewById(R.id.tv_oher)
    TextView oher;
    /**
     * Type names feed both the type filter list and DateHolder. The sort names feed the sort
     * filter list.
     */
    @StringArrayRes(R.array.circle_type_title_date)
    String[] dateType;
    @StringArrayRes(R.array.circle_other)
    String[] sort;
    private DatabaseApi databaseApi;
    /**
     * Tells the next NoticeTask whether to clear the list before adding rows. Each task copies it
     * when created, so a later change does not affect a request already sent.
     */
    private boolean isRefresh;
    private Context mContext;
    /**
     * The next page to request. It is reset to 1 on refresh or a filter change and incremented
     * after every successful reply.
     */
    private int currentPage = 1;
    private PopupwFactory pFactory;
    private WArrayAdapter<CircleDateModel, DateHolder> mAdapter;
    private ArrayList<CircleDateModel> mLists = new ArrayList<>();
    private PopupWindow popupWindow;
    private FilterUserAdapter leftAdapter, rightAdapter;
    /**
     * Holds the chosen filter ids, the cached filter lists, the highlighted header, and which
     * popup column is active. leftFilterCode is 1 for city, 3 for type and 5 for sort;
     * rightFilterCode is 2 for city.
     */
    private CircleSraechDataModel searchData;
    private Map<String, Object> parameters;


    /**
     * The adapter and popup are set up before onRefresh, so the first reply has a list to fill.
     */
    @AfterViews
    void inintActivity() {
        mContext = getActivity();
        parameters = new HashMap<>();
        pFactory = new PopupwFactory(mContext);
        databaseApi = DatabaseApi.getDataBaseApi(mContext);
        searchData = new CircleSraechDataModel();
        layout.setOnRefreshListener(this);
        mLoadView.setOnLoadListener(this);
        // DateHolder gets the type names and a callback that redraws the whole list.
        mAdapter = new WArrayAdapter<CircleDateModel, DateHolder>(mContext, mLists, new DateHolder(dateType, new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        }));
        mLoadView.setAdapter(mAdapter);
        inintPopupw();
        onRefresh();
    }


    private void inintPopupw() {
        leftAdapter = new FilterUserAdapter(mContext);
        rightAdapter = new FilterUserAdapter(mContext);
        popupWindow = pFactory.makeFilterUserPopupw(leftAdapter, rightAdapter);
        popupWindow.setOnDismissListener(this);
        leftAdapter.setOnFilterItemSelectLinstener(new LeftListSelectedListener());
        rightAdapter.setOnFilterItemSelectLinstener(new RightListSelectListener());
    }

    /**
     * Tapping the header whose list is already open while the popup shows closes the popup. Any
     * other header fills the left list with its own options. The right list stays visible only for
     * the city header.
     */
    @Click({R.id.ll_city, R.id.ll_type, R.id.ll_other})
    void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_city:
                // The right city list is reopened only when a city was chosen. cityIndex equals
                // proIndex when the chosen province had no cities, so the list stays hidden then.
                if (searchData.cityIndex > 0 && searchData.cityIndex != searchData.proIndex) {
                    if (pFactory.getRighttListView().getVisibility() == View.GONE) {
                        pFactory.getRighttListView().setVisibility(View.VISIBLE);
                    }
                }
                if (searchData.leftFilterCode == 1) {
                    if (pFactory.isShow()) {
                        pFactory.dismessPopupWindow();
                        return;
                    }
                }
                searchData.leftFilterCode = 1;
                // Each filter list is built once and cached in searchData, then reused on later
                // taps.
                if (searchData.proList == null || searchData.proList.size() == 0) {
                    searchData.proList = searchData.getFilterList(databaseApi.getProvince(), true);
                }
                leftAdapter.inintData(searchData.proList);
                leftAdapter.toTop(pFactory.getLeftListView());
                rightAdapter.toTop(pFactory.getRighttListView());
                break;
            case R.id.ll_type:
                if (pFactory.getRighttListView().getVisibility() == View.VISIBLE) {
                    pFactory.getRighttListView().setVisibility(View.GONE);
                }
                if (searchData.leftFilterCode == 3) {
                    if (pFactory.isShow()) {
                        pFactory.dismessPopupWindow();
                        return;
                    }
                }
                searchData.leftFilterCode = 3;
                if (searchData.smallTypeList == null || searchData.smallTypeList.size() == 0) {
                    searchData.smallTypeList = searchData.getFilterList(dateType, "全部类型");
                }
                leftAdapter.inintData(searchData.smallTypeList);
                leftAdapter.toTop(pFactory.getLeftListView());
                break;
            case R.id.ll_other:
                if (pFactory.getRighttListView().getVisibility() == View.VISIBLE) {
                    pFactory.getRighttListView().setVisibility(View.GONE);
                }
                if (searchData.leftFilterCode == 5) {
                    if (pFactory.isShow()) {
                        pFactory.dismessPopupWindow();
                        return;
                    }
                }
                searchData.leftFilterCode = 5;
                if (searchData.sort == null || searchData.sort.size() == 0) {
                    searchData.sort = searchData.getFilterList(sort, "全部");
                }
                leftAdapter.inintData(searchData.sort);
                leftAdapter.toTop(pFactory.getLeftListView());
                break;
        }

        // Moves the selected highlight from the previously tapped header to this one.
        if (searchData.selectView != null) {
            searchData.selectView.setSelected(false);
        }
        searchData.selectView = v;
        searchData.selectView.setSelected(true);
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v);
        }
        // Resizes the left list to fit its new rows.
        Common.setListViewHeightBasedOnChildren(pFactory.getLeftListView());
    }

    public void dismissWindow() {
        if (pFactory != null) {
            pFactory.dismessPopupWindow();
        }
    }

    /**
     * Clears the header highlight whenever the popup closes, however it was closed.
     */
    @Override
    public void onDismiss() {
        if (searchData.selectView != null) {
            searchData.selectView.setSelected(false);
            searchData.selectView = null;
        }
    }

    /**
     * Appends the next page. currentPage was already advanced by the last successful reply.
     */
    @Override
    public void onLoad() {
        isRefresh = false;
        toDoNetWork(false);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        toDoNetWork(false);
    }

    /**
     * Builds the list request from the current filters and page.
     */
    private void toDoNetWork(boolean ishaveDialog) {
        parameters.clear();
        parameters.put("proid", searchData.proIndex);
        parameters.put("cityid", searchData.cityIndex);
        parameters.put("dateType", searchData.bigIndex);
        // A sort index of 0 is sent as order 1, and any other index is sent as is. For example,
        // sortIndex 0 sends 1 and sortIndex 3 sends 3.
        parameters.put("order", searchData.sortIndex == 0 ? 1 : searchData.sortIndex);
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listDate", parameters, ishaveDialog);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean flag) {
        NoticeTask requst = new NoticeTask(urlStr);
        requst.init(mContext, parameters, flag);
        requst.execute();
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }


    public class NoticeTask extends AsyncHandle {
        private String urlStr;
        /**
         * Copied from isRefresh when the task is created.
         */
        private final boolean refresh = isRefresh;

        public NoticeTask(String urlStr) {
            this.urlStr = urlStr;
        }

        /**
         * On failure, both the pull-to-refresh and load-more indicators are stopped. refreshFinish
         * gets 1, the same code the non-success branch of handleData passes.
         */
        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            mLoadView.setLoadingState(4);
            layout.refreshFinish(1);
            mLoadView.finishLoading();
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters)
                throws JSONException {
            // The page counter advances on any code 1 reply, even one with no dateList.
            if (1 == code) {
                currentPage++;
                // A refresh empties the list first, so page 1 replaces the old rows instead of
                // following them.
                if (refresh) {
                    mLists.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (json.has("dateList")) {
                    JSONArray data = json.getJSONArray("dateList");
                    mLists.addAll(JSON.parseArray(data.toString(), CircleDateModel.class));
                    mAdapter.notifyDataSetChanged();
                    mLoadView.finishLoading();
                    layout.refreshFinish(0);
                    // The load-more footer is shown only when the list holds at least one row.
                    if (mLists.size() > 0) {
                        mLoadView.setLoadmoreVisible(true);
                        mLoadView.setLoadingState(3);
                    } else {
                        mLoadView.setLoadmoreVisible(false);
                        mLoadView.setLoadingState(2);
                    }
                    // The over flag decides whether more pages may be loaded. If the key is
                    // absent, the previous setting is kept.
                    if (json.has("over")) {
                        if (json.getBoolean("over")) {
                            mLoadView.setHasMoreData(false);
                        } else {
                            mLoadView.setHasMoreData(true);
                        }
                    }
                } else {
                    mLoadView.finishLoading();
                    layout.refreshFinish(0);
                }
            } else {
                mLoadView.finishLoading();
                layout.refreshFinish(1);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    /**
     * 左侧listview 的点击事件
     */
    class LeftListSelectedListener implements FilterUserAdapter.OnFilterItemSelectLinstener {

        /**
         * The active left column decides the action. Type and sort selections update their header
         * label and fall through to a new page 1 search.
         */
        @Override
        public void FilterItem(List<FilterModel> list, FilterModel filterUser) {
            switch (searchData.leftFilterCode) {
                case 1:
                    // Picking the province that is already chosen does nothing. Picking a new one
                    // fills the right list with its cities and returns without searching, leaving
                    // the popup open for a city pick.
                    if (searchData.proIndex != filterUser.id) {
                        searchData.proIndex = filterUser.id;
                        searchData.cityList = searchData.getFilterList(databaseApi.getCity(searchData.proIndex), false);
                        //所选省份下没有城市时，直接按省份查询
                        if (searchData.cityList.size() == 0) {
                            // For a province with no cities, the province id is used as the city
                            // id and the search runs at once. This equality is what Click checks
                            // before reopening the right list.
                            searchData.cityIndex = filterUser.id;
                            city.setText(filterUser.filter);
                            pFactory.getRighttListView().setVisibility(View.GONE);
                            break;
                        }
                        if (pFactory.getRighttListView().getVisibility() == View.GONE) {
                            pFactory.getRighttListView().setVisibility(View.VISIBLE);
                        }
                        rightAdapter.inintData(searchData.cityList);
                        Common.setListViewHeightBasedOnChildren(pFactory.getRighttListView());
                        searchData.rightFilterCode = 2;
                    }
                    return;
                case 3:
                    searchData.bigIndex = filterUser.id;
                    type.setText(filterUser.filter);
                    break;
                case 5:
                    searchData.sortIndex = filterUser.id;
                    oher.setText(filterUser.filter);
                    break;
            }
            // After a type or sort pick, or a city-less province, the list restarts from page 1
            // and replaces its rows.
            currentPage = 1;
            isRefresh = true;
            toDoNetWork(true);
            pFactory.dismessPopupWindow();
        }
    }

    /**
     * 右侧listview 的点击事件
     */
    class RightListSelectListener implements FilterUserAdapter.OnFilterItemSelectLinstener {

        @Override
        public void FilterItem(List<FilterModel> list, FilterModel filterUser) {
            // A city pick sets the header label and city id. Whatever the code, the popup closes
            // and page 1 is fetched again.
            switch (searchData.rightFilterCode) {
                case 2:
                    city.setText(filterUser.filter);
                    searchData.cityIndex = filterUser.id;
                    break;
            }
            pFactory.dismessPopupWindow();
            currentPage = 1;
            isRefresh = true;
            toDoNetWork(true);
        }
    }

    /**
     * A RESULT_OK return for request code 41 reloads the list from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 41) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

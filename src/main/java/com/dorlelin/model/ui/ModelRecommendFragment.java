/*
 * Shows recommended models as a two-column staggered grid under an auto-scrolling ad banner, with
 * pull-to-refresh and page-by-page loading when the list reaches its bottom. initFragment sends
 * the ad request, wires the grid and then calls onRefresh for page 1, and onBottom requests each
 * later page. Grid requests and the post-detail request both go through WallListRequest, whose
 * handleData changes WallList, the same list the adapter holds, and then notifies the adapter. The
 * flags isRefresh, isLoading and isover, with currentPage, decide whether a response replaces or
 * extends the list and whether another page may be requested.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.HeaderAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.HomeHeader;
import com.dorlelin.model.model.WallItemModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.WaterFallItem;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.AutoScrollViewPager;
import com.dorlelin.model.widget.CircleIndicator;
import com.dorlelin.model.widget.recyclerview.CommonXAdapter;
import com.dorlelin.model.widget.recyclerview.DividerGridItemDecoration;
import com.dorlelin.model.widget.recyclerview.OnRecyclerViewScrollListener;
import com.dorlelin.model.widget.recyclerview.XAdapterItem;
import com.dorlelin.model.widget.recyclerview.XRecyclerView;
import com.dorlelin.model.widget.recyclerview.XStaggeredGridLayoutManager;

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
 * 推荐页面
 * <p/>
 */
@EFragment(R.layout.fragment_actionbar_staggerlistview)
public class ModelRecommendFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private final String mPageName = "ModelRecommendFragment";
    @ViewById(R.id.xlistview)
    XRecyclerView mRecyclerView;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private WaterFallAdapter mAdapter;
    private FragmentActivity mContext;
    /**
     * Shared request map reused by pullWallList and the item click; each clears it before filling,
     * so no request can rely on earlier contents.
     */
    private Map<String, Object> parameters;
    private ArrayList<HomeHeader> headers = new ArrayList<>();
    private AutoScrollViewPager header;
    private CircleIndicator indicator;
    private HeaderAdapter headerAdapter;
    private RelativeLayout headerView;
    /**
     * Next page number to request; reset to 1 by onRefresh and advanced only when a response
     * brings at least one item.
     */
    private int currentPage = 1;
    private boolean isRefresh = false;
    private boolean isover;
    protected boolean isLoading = false;
    private boolean isScrollUp = false;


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
        // Restores the list and the end-of-data flag under the same keys onSaveInstanceState
        // writes, replacing the initializer's empty list before initFragment builds the adapter
        // over it.
        if (savedInstanceState != null) {
            WallList = (ArrayList<WallItemModel>) savedInstanceState
                    .getSerializable("key_order_list");
            isover = savedInstanceState.getBoolean("isover");
        }
    }

    @AfterViews
    void initFragment() {
        mContext = getActivity();
        inintHeader();
        // The two-argument overload sends the ad request through GetADTask with no parameters; it
        // runs before parameters is created, since only the grid requests need that map.
        toDoNetWork("l/listad", null);
        parameters = new HashMap<>();
        staggeredGridLayoutManager = new XStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.tags_pink,
                R.color.tags_blue, R.color.tags_yellow, R.color.tags_brown,
                R.color.tags_yellow_dark, R.color.tags_blue_light,
                R.color.tags_blue);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(mContext));
        // The adapter wraps WallList itself, so the clear and addAll calls in WallListRequest
        // change its data directly and only the notify calls are needed.
        mAdapter = new WaterFallAdapter(WallList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Opens the clicked post: its postid is sent to a/viewPost with a dialog, and the
                // reply is handled by the post branch of WallListRequest.
                parameters.clear();
                parameters.put("pid", WallList.get(position).postid);
                toDoNetWork("a/viewPost", parameters, true);
            }
        });

        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setOnScrollListener(new OnRecyclerViewScrollListener(10) {

            @Override
            public void onScrollStateChanged(int newstate) {
            }

            @Override
            public void onScrollUp() {
                isScrollUp = true;
            }

            @Override
            public void onScrollDown() {
                isScrollUp = false;
            }

            @Override
            public void onMoved(int distanceX, int distanceY) {
            }

            // Loads the next page only when no load is in flight, the server has not reported
            // "over", the list is non-empty and the last scroll was reported as up. isLoading is
            // set only when a page is requested; a recommendPostList response or a refresh clears it.
            @Override
            public void onBottom() {
                if (!isLoading && !isover) {
                    if (WallList != null && WallList.size() > 0
                            && isScrollUp == true) {
                        isLoading = true;
                        isRefresh = false;
                        pullWallList(false);
                    }
                }
            }
        });
        // The first page is loaded as a refresh, so its response clears the list and scrolls to
        // the top.
        isRefresh = true;
        onRefresh();
    }

    private void inintHeader() {
        headerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.inclued_herder_view, null);
        int top = (int) getResources().getDimension(R.dimen.y20);
        // Padding is left 0, top and right equal to the y20 dimension, bottom 0; for example a
        // dimension of 20px gives (0, 20, 20, 0).
        headerView.setPadding(0, top, top, top - top);
        header = (AutoScrollViewPager) headerView
                .findViewById(R.id.viewpager_waterfall_header);
        indicator = (CircleIndicator) headerView.findViewById(R.id.indicator);
    }

    public class GetADTask extends AsyncHandle {
        private String urlStr;

        public GetADTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json,
                                  Map<String, Object> parameters) throws JSONException {
            // The banner is rebuilt only when code is 1, the response has an adList and the header
            // pager exists: old entries are replaced, a new looping adapter is set, the indicator
            // gets the new count and auto scroll starts.
            if (1 == code && json.has("adList")
                    && header != null) {
                JSONArray data = json.getJSONArray("adList");
                headers.clear();
                headers.addAll(JSON.parseArray(data.toString(), HomeHeader.class));
                headerAdapter = new HeaderAdapter(mContext, headers)
                        .setInfiniteLoop(true);
                header.setInterval(2000);
                header.setAutoScrollDurationFactor(5.0d);
                header.setAdapter(headerAdapter);
                indicator.setViewPager(header, headers.size());
                header.startAutoScroll();
            }
        }
    }

    /**
     * isdDialog is passed on as the request's dialog flag; both callers here pass false.
     */
    private void pullWallList(boolean isdDialog) {
        parameters.clear();
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listRecommendModel", parameters, isdDialog);
    }

    /** 网络请求 **/
    public class WallListRequest extends AsyncHandle {
        private String urlStr;
        /**
         * Read from the outer isRefresh when the request is built, so a later change to isRefresh
         * does not alter how this response is applied.
         */
        private final boolean refresh = isRefresh;

        public WallListRequest(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json,
                                  Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (json.has("recommendPostList")) {
                    if (refresh) {
                        WallList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    JSONArray data = json.getJSONArray("recommendPostList");
                    // An empty page leaves currentPage unchanged, so the next bottom load asks for
                    // the same page again unless the server has also sent over.
                    if (data.length() != 0)
                        currentPage++;
                    WallList.addAll(JSON.parseArray(data.toString(),
                            WallItemModel.class));
                    // Start of the inserted range is 0 on refresh, otherwise the new size minus
                    // the page length plus one; for example 10 items plus 6 new gives 16 - 6 + 1 =
                    // 11.
                    mAdapter.notifyItemRangeInserted(
                            refresh ? 0 : WallList.size() - data.length() + 1,
                            data.length());
                    if (refresh)
                        mRecyclerView.scrollToPosition(0);
                    if (json.has("over"))
                        isover = json.getBoolean("over");
                    // isLoading is cleared only inside this branch; a response without
                    // recommendPostList leaves bottom loading blocked until onRefresh clears it.
                    isLoading = false;
                }

                if (json.has("post")) {
                    final DynamicModel dynamicModel = JSON.parseObject(json.getJSONObject("post").toString(), DynamicModel.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("Dynamic", dynamicModel);
                    Common.openActivity(mContext, DynamicDetailPicActivity_.class, mBundle);
                }

            }
            // The refresh spinner is stopped for every response, including ones whose code is not
            // 1.
            refreshLayout.setRefreshing(false);
        }
    }

    // RecyclerView内容
    protected ArrayList<WallItemModel> WallList = new ArrayList<>();

    /**
     * The three-argument overload serves grid pages and post details and the two-argument one
     * serves ads; which one runs is chosen by argument count.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters,
                            Boolean isdialog) {
        WallListRequest requst = new WallListRequest(urlStr);
        requst.init(mContext, parameters, isdialog);
        requst.execute();
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        GetADTask requst = new GetADTask(urlStr);
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_order_list", WallList);
        outState.putBoolean("isover", isover);
    }

    /* adpter */
    class WaterFallAdapter extends CommonXAdapter<WallItemModel> {

        protected WaterFallAdapter(List<WallItemModel> data) {
            super(data);
        }

        @NonNull
        @Override
        protected XAdapterItem initItemView(Context context, int viewType) {
            // Every row, whatever its view type, is a WaterFallItem built from adapter_item_model.
            return new WaterFallItem(context, R.layout.adapter_item_model, this);
        }
    }

    /**
     * Resets paging to page 1 and clears isLoading so a refresh runs even while a bottom load is
     * pending; the request built in pullWallList captures isRefresh as true.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        isLoading = false;
        currentPage = 1;
        pullWallList(false);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}

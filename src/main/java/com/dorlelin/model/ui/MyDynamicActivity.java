/*
 * Shows the user's own posts in a pull-to-refresh, page-by-page list and lets them select and
 * delete several at once. initFragment wires the listeners and sends the first page request.
 * onRefresh and onLoad reuse the shared parameters map and currentPage to request later pages
 * through RegisterTask, whose handleData fills daynmicDatalist and updates the list and pull
 * states. The action-bar right button toggles a delete mode that slides the bottom bar in or out
 * by animating its bottom margin. Selected ids collect in seletedIds until the delete button sends
 * them through DeleteTask, which on success leaves delete mode and reloads page one.
 */
package com.dorlelin.model.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.DynamicDeleteDetailHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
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
 * @类说明: 我的动态
 */
@EActivity(R.layout.activity_deletedny_list)
public class MyDynamicActivity extends HeaderActivity implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener, ValueAnimator.AnimatorUpdateListener {


    @ViewById(R.id.load_listview)
    PullableListView load_listview;
    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;
    @ViewById(R.id.commonui_actionbar_right_container)
    RelativeLayout rightContainer;

    @ViewById(R.id.ll_buttom)
    LinearLayout ll_buttom;

    /**
     * Next page to request. It is reset to 1 on refresh and incremented after every response with
     * code 1, so onLoad asks for the page after the last one received.
     */
    private int currentPage = 1;
    /**
     * Read by each RegisterTask when it is built; it decides whether that response replaces the
     * list (true) or is appended to it (false).
     */
    private boolean isRefresh = true;
    private WArrayAdapter<DynamicModel, DynamicDeleteDetailHolder> daynmicAdapter;
    /**
     * Backing list handed to the adapter. It is changed in place and never replaced, so the
     * adapter always sees the current rows.
     */
    private List<DynamicModel> daynmicDatalist = new ArrayList<DynamicModel>();
    private FragmentActivity mContext;
    private final String mPageName = "DynamicDeleteDetailActivity";
    /**
     * One map is reused by every list request and every delete request; the delete click clears it
     * before adding its ids.
     */
    private Map<String, Object> parameters;
    public boolean isShowDelete;
    /**
     * Set true when a toggle animation starts, and cleared on the next refresh, load, or
     * touch-down outside the right container.
     */
    public boolean isAnimation;
    ValueAnimator animator;

    /**
     * mlp and buttomHight are set only once the runnable posted in initFragment has run, and
     * onAnimationUpdate writes margins through mlp.
     */
    private ViewGroup.MarginLayoutParams mlp;
    private int buttomHight;
    public boolean isAllSelected;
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

    @AfterViews
    void initFragment() {
        mContext = this;
        // deleteSwitch supplies the start and end values before each start, and onAnimationUpdate
        // applies every frame.
        animator = new ValueAnimator();
        animator.setDuration(200).setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        parameters = new HashMap<String, Object>();
        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);
        load_listview.setLoadmoreVisible(false);
        load_listview.setDividerHeight((int) getResources().getDimension(R.dimen.y14));

        daynmicAdapter = new WArrayAdapter<DynamicModel, DynamicDeleteDetailHolder>(this, daynmicDatalist, new DynamicDeleteDetailHolder());
        load_listview.setAdapter(daynmicAdapter);
        daynmicAdapter.notifyDataSetChanged();
        // The bar's height is zero until layout, so the measurement is posted to run after it. A
        // bottom margin of minus the height pushes the bar fully off screen; for example, a 120px
        // bar gets a margin of -120.
        ll_buttom.post(new Runnable() {
            
            @Override
            public void run() {
                buttomHight = ll_buttom.getHeight();
                mlp=(ViewGroup.MarginLayoutParams) ll_buttom.getLayoutParams();
                mlp.bottomMargin = -buttomHight;
                ll_buttom.setLayoutParams(mlp);
            }
        });
        
        // The first request shows a progress dialog; later refreshes and loads pass false.
        isRefresh = true;
        isAnimation = false;
        currentPage = 1;
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listMyselfDS", parameters, true);
    }

    @AfterViews
    void inintActivity() {
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setRightImage(R.drawable.ic_dyn_delete).setTitle(R.string.my_dyn_pic);
    }

    @Click({R.id.commonui_actionbar_right_container, R.id.all_select, R.id.delete, R.id.commonui_actionbar_left_container})
    void myClick(View view) {
        switch (view.getId()) {
            case R.id.all_select:
                // Toggling off clears every mark. Toggling on clears the ids first, so
                // changeSelectId, which adds absent ids and removes present ones, adds each listed
                // id.
                isAllSelected = !isAllSelected;
                if (!isAllSelected) {
                    seletedIds.clear();
                    for (int i = 0; i < daynmicDatalist.size();++i) {
                        daynmicDatalist.get(i).isDelete = false;
                    }
                } else {
                    seletedIds.clear();
                    for (int i = 0; i < daynmicDatalist.size();++i) {
                        daynmicDatalist.get(i).isDelete = true;
                                changeSelectId(daynmicDatalist.get(i).id);
                    }
                }
                daynmicAdapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                if (seletedIds.size() <= 0) {
                    ToastUtil.showShort("请至少选择一项");
                    return;
                }
                parameters.clear();
                // ArrayList.toString gives "[3, 7, 12]"; stripping the brackets and spaces sends
                // "3,7,12".
                parameters.put("pids", seletedIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                toDoDeleteNetWork("a/deleteDS", parameters);
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.commonui_actionbar_right_container:
                // Delete mode is entered or left only when the list has rows; an empty list gets a
                // toast instead.
                if (daynmicDatalist.size() > 0) {
                    deleteSwitch();
                } else {
                    ToastUtil.showShort("你暂未发布任何动态");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Entering delete mode starts with no selection and animates the margin from -height to 0, so
     * the bar slides up. Leaving animates it back to -height. In both cases the adapter is
     * refreshed so the rows redraw for the new mode.
     */
    private void deleteSwitch() {
        if (!isShowDelete) {
            isAllSelected = false;
            seletedIds.clear();
            for (int i = 0; i < daynmicDatalist.size();++i) {
                daynmicDatalist.get(i).isDelete = false;
            }
            mActionBar.setRightContainer(R.string.cancel, 0);
            isShowDelete = true;
            animator.setIntValues(-buttomHight, 0);
            

        } else {
            isShowDelete = false;
            mActionBar.setRightContainer(0, R.drawable.ic_dyn_delete);
            animator.setIntValues(0, -buttomHight);
            
        }
        animator.start();
        isAnimation = true;
        daynmicAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down outside the right action-bar container clears isAnimation; every
                // event still goes on to normal dispatch.
                if (!Common.isTouchPointInView(rightContainer, (int) ev.getX(), (int) ev.getY())) {
                    isAnimation = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public class RegisterTask extends AsyncHandle {

        private String urlStr;
        /**
         * Copied from isRefresh when the task is constructed, so a later refresh or load does not
         * change how this response is applied.
         */
        private final boolean refresh = isRefresh;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Code 1 counts as success, and the page counter advances before the list is touched.
            if (1 == code) {
                currentPage++;
                // A refresh response drops the old rows and any selection before the new page is
                // added.
                if (refresh) {
                    daynmicDatalist.clear();
                    seletedIds.clear();
                    daynmicAdapter.notifyDataSetChanged();
                }
                if (json.has("myDSList")) {
                    JSONArray data = json.getJSONArray("myDSList");
                    daynmicDatalist.addAll(JSON.parseArray(data.toString(), DynamicModel.class));
                    daynmicAdapter.notifyDataSetChanged();
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                    // The load-more footer is shown with state 3 when the list has rows, and
                    // hidden with state 2 when it is empty.
                    if (daynmicDatalist.size() > 0) {
                        load_listview.setLoadmoreVisible(true);
                        load_listview.setLoadingState(3);
                    } else {
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                    }
                    // When "over" is absent, the list view's has-more flag keeps its previous
                    // value.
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
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            // On failure, both the load footer and the pull layout are stopped so neither keeps
            // spinning.
            super.errorFinally(params);
            load_listview.setLoadingState(4);
            pull_layout.refreshFinish(1);
            load_listview.finishLoading();
        }
    }

    public class DeleteTask extends AsyncHandle {
        private String urlStr;

        public DeleteTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Delete mode is on when a delete is sent, so deleteSwitch hides the bar. onRefresh
            // then reloads page one, and that response clears seletedIds.
            if (1 == code) {
                ToastUtil.showShort("删除成功");
                deleteSwitch();
                onRefresh();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    /**
     * 要删除的item的id
     */
    private ArrayList<Integer> seletedIds = new ArrayList<Integer>();

    /**
     * 改变check状态
     */
    public void changeSelectId(Integer Id) {
        // Id is an Integer object, so remove resolves to remove(Object) and drops the matching
        // value, not the element at that index; for example, ids [5, 9] with Id 9 become [5].
        if (seletedIds.contains(Id)) {
            seletedIds.remove(Id);
        } else {
            seletedIds.add(Id);
        }
    }

    @Override
    public void onLoad() {
        // currentPage is kept, so this requests the page after the last successful one and appends
        // it.
        isRefresh = false;
        isAnimation =false;
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listMyselfDS", parameters, false);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        isAnimation =false;
        currentPage = 1;
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listMyselfDS", parameters, false);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters, boolean isdialog) {
        // A new task is built on each call. isRefresh must already be set, because RegisterTask
        // reads it when it is constructed.
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(mContext, parameters, isdialog);
        requst.execute();
    }

    public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
        DeleteTask requst = new DeleteTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    public void notifyList() {
        // Does nothing before initFragment has created the adapter.
        if (daynmicAdapter != null) {
            daynmicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The values are ints between -buttomHight and 0 from setIntValues, and each becomes the
        // bar's bottom margin.
        Integer animaValue = (Integer) animation.getAnimatedValue();
        if(animaValue!=null){
            mlp.bottomMargin = animaValue;
            ll_buttom.setLayoutParams(mlp);
        }
    }
}

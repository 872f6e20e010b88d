/*
 * Shows a pull-to-refresh, load-more list of recommended videos, fetched page by page from
 * "l/listRecommendVS". initFragment wires the list view, pull layout and adapter, then calls
 * onRefresh. onRefresh and onLoad both set the shared isRefresh flag and the page number in one
 * parameters map, then launch a RegisterTask. Each task copies isRefresh when it is built, so
 * handleData knows whether to clear the shared daynmicDatalist before appending the parsed
 * DynamicModel items. The list is saved to and restored from the instance-state bundle under
 * "key_order_list", and onBackPressed closes a reply dialog that is open in the item holder.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.VideoDetailHolder;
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

@EFragment(R.layout.include_pulllistview)
public class VideoRecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {


    /**
     * Page number sent with the next request. onRefresh resets it to 1 and handleData advances it
     * after each response with code 1, so onLoad asks for the page after the last one received.
     */
    private int currentPage = 1;
    @ViewById(R.id.load_listview)
    PullableListView load_listview;
    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;

    /**
     * Read only when a RegisterTask is constructed, which copies it into its own refresh field;
     * later changes don't affect tasks already created.
     */
    private boolean isRefresh = true;
    private WArrayAdapter<DynamicModel, VideoDetailHolder> daynmicAdapter;
    private VideoDetailHolder videoDetailHolder;
    private FragmentActivity mContext;
    /**
     * One map reused for every request; this class writes only "currentPage" into it.
     */
    private Map<String, Object> parameters;

    private final String mPageName = "DynamicDetailFragment";

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page span covers only the time the
        // fragment is resumed.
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
        // The callback redraws the adapter. daynmicAdapter is assigned below, which works because
        // the Runnable reads the field only when it runs.
        videoDetailHolder = new VideoDetailHolder(new Runnable() {
            @Override
            public void run() {
                daynmicAdapter.notifyDataSetChanged();
            }
        });
        parameters = new HashMap();
        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);
        // The load-more footer stays hidden until a response leaves at least one item in the list.
        load_listview.setLoadmoreVisible(false);
        // The adapter wraps daynmicDatalist itself, so later clear and addAll calls on that list
        // show up after notifyDataSetChanged.
        daynmicAdapter = new WArrayAdapter<DynamicModel, VideoDetailHolder>(mContext, daynmicDatalist, videoDetailHolder);
        load_listview.setAdapter(daynmicAdapter);
        daynmicAdapter.notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from a screen started from here reloads the list from page 1.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores the items saved in onSaveInstanceState. This runs before initFragment, so
            // the adapter is built over the restored list until the first refresh clears it.
            daynmicDatalist.addAll((ArrayList<DynamicModel>) bundle.getSerializable("key_order_list"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the whole ArrayList, which is Serializable, under the key that onCreate reads
        // back.
        bundle.putSerializable("key_order_list", daynmicDatalist);
    }

    @Override
    public void onLoad() {
        // Append mode: the task created next keeps the existing items and adds the new page after
        // them.
        isRefresh = false;
        parameters.put("currentPage", currentPage);
        toDoNetWork("l/listRecommendVS", parameters);
    }


    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        // onRefresh can also be reached from onActivityResult. The guard skips the request while
        // the views are not yet injected.
        if (load_listview != null && pull_layout != null) {
            parameters.put("currentPage", currentPage);
            toDoNetWork("l/listRecommendVS", parameters);
        }
    }

    private ArrayList<DynamicModel> daynmicDatalist = new ArrayList();

    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(mContext, parameters, false);
        requst.execute();
    }


    public class RegisterTask extends AsyncHandle {
        private String urlStr;
        /**
         * Captured at construction, so an overlapping refresh and load-more each apply their own
         * mode even though isRefresh is shared.
         */
        private final boolean refresh = isRefresh;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            // On failure the footer goes to state 4 and the pull header finishes with 1. A non-1
            // code also uses 1, while the success paths use 0.
            load_listview.setLoadingState(4);
            pull_layout.refreshFinish(1);
            load_listview.finishLoading();
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {

            // Only code 1 counts as success. Any other code just stops the spinners and leaves the
            // list and the page number unchanged.
            if (1 == code) {
                // The page advances before the payload is checked, so a success without
                // "recommendVideoList" still moves onLoad forward. Example: a refresh requests
                // page 1, success sets currentPage to 2, and the next onLoad sends 2.
                currentPage++;

                if (refresh) {
                    // On refresh the old items are dropped and the view is redrawn empty before
                    // the new page is added.
                    daynmicDatalist.clear();
                    daynmicAdapter.notifyDataSetChanged();
                }
                if (json.has("recommendVideoList")) {
                    JSONArray data = json.getJSONArray("recommendVideoList");
                    daynmicDatalist.addAll(JSON.parseArray(data.toString(), DynamicModel.class));
                    daynmicAdapter.notifyDataSetChanged();
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                    // The footer depends on the total list size, not on this page's count: state 3
                    // with the footer shown when any item is listed, state 2 with it hidden when
                    // the list is empty.
                    if (daynmicDatalist.size() > 0) {
                        load_listview.setLoadmoreVisible(true);
                        load_listview.setLoadingState(3);
                    } else {
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                    }
                    // Without an "over" key, the previous has-more setting stays in effect.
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

    }

    /**
     * Lets other code redraw the list; it does nothing before initFragment has created the
     * adapter.
     */
    public void notifyList() {
        if (daynmicAdapter != null) {
            daynmicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back is consumed only when the holder's reply dialog is showing. Returning false leaves
        // the back press to the caller.
        if (videoDetailHolder != null) {
            ReplyMessage replyMessage = videoDetailHolder.getReplyMessage();
            if (replyMessage != null && replyMessage.isShowing()) {
                replyMessage.dismiss();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}

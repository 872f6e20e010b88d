/*
 * Shows one user's photo album in a grid. After view injection it reads the target uid from the
 * arguments, binds the adapter to commonAlbum and asks for USERALBUM through a PhotoTask. The
 * task's callbacks switch the state panel between a progress bar, an empty tip and error tips, and
 * refill the list on success. Tapping a photo opens ImageBrowserActivity_ with the whole album and
 * the tapped index.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ShowPhotosHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.ShowAllGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user album
 */
@EFragment(R.layout.fragment_album)
public class AlbumFragment extends BaseFragment {

    @ViewById(R.id.sav_album)
    ShowAllGridView mGridView;

    /**
     * State panel: made visible while loading and whenever a tip has to be shown.
     */
    @ViewById(R.id.ll_state)
    LinearLayout llState;

    @ViewById(R.id.ll_container)
    LinearLayout ll_container;

    @ViewById(R.id.progressbar)
    LinearLayout progressbar;

    @ViewById(R.id.tv_not_has_data_tip)
    TextView tv_tip;

    /**
     * Built over commonAlbum. handleData refills that list and then calls notifyDataSetChanged to
     * redraw the grid.
     */
    private WArrayAdapter<UserPhotoBean, ShowPhotosHolder> mCommonAdapter;

    /**
     * Stays 0 when the arguments are null, empty or lack "uid", since Bundle.getInt defaults to 0.
     * A 0 is then sent as targetUid.
     */
    private int uid;

    private Map<String, Object> parameters;
    private Context mContext;

    private float offsettop;

    private ArrayList<UserPhotoBean> commonAlbum = new ArrayList<>();

    @AfterViews
    void initFragment() {

        Bundle mBundle = getArguments();
        if (mBundle != null && !mBundle.isEmpty()) {
            this.uid = mBundle.getInt("uid");
        }

        this.mContext = getActivity();

        mCommonAdapter = new WArrayAdapter<UserPhotoBean, ShowPhotosHolder>(getActivity(), commonAlbum, new ShowPhotosHolder());
        mGridView.setAdapter(mCommonAdapter);

        // The album is requested once here; no other shown code calls getAlbum.
        getAlbum();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check covers a call that arrives before the grid view has been injected.
        if (hidden && mGridView != null) {
            mGridView.setFocusable(false);
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @ItemClick(R.id.sav_album)
    void onItemSelect(int position) {

        // The browser gets the full list plus the tapped index, e.g. position 2 of a five-photo
        // album.
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("type", 0);
        b.putSerializable("images", commonAlbum);

        Common.openActivity(getActivity(), ImageBrowserActivity_.class, b, 1);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        PhotoTask requst = new PhotoTask(urlStr);
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    public void getAlbum() {
        // Shows the progress bar inside the state panel and hides the tip container until a
        // callback decides what to show.
        llState.setVisibility(View.VISIBLE);
        ll_container.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);

        parameters = new HashMap<String, Object>();
        parameters.put("targetUid", uid);
        toDoNetWork(WebSyncApi.USERALBUM, parameters);
    }


    public class PhotoTask extends AsyncHandle {

        private String urlStr;

        public PhotoTask(String urlStr) {
            this.urlStr = urlStr;
        }

        /**
         * The error path shows the tip container with the connection-fail text and hides the
         * progress bar. netWorkFail below shows a different text.
         */
        @Override
        protected void errorFinally(Map<String, Object> params) {
            super.errorFinally(params);
            llState.setVisibility(View.VISIBLE);
            ll_container.setVisibility(View.VISIBLE);
            tv_tip.setText(R.string.asyn_net_connection_fail);
            progressbar.setVisibility(View.GONE);
        }

        @Override
        protected void netWorkFail(Map<String, Object> params) {
            super.netWorkFail(params);
            llState.setVisibility(View.VISIBLE);
            ll_container.setVisibility(View.VISIBLE);
            tv_tip.setText(R.string.asyn_net_connection_error);
            progressbar.setVisibility(View.GONE);
        }


        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {

            // code is the result code held by AsyncHandle; 1 is the only value treated as success
            // here.
            if (1 == code) {
                // If the response has no targetAlbum key, the old items stay and only the progress
                // bar is hidden below.
                if (json.has("targetAlbum")) {

                    // The list is replaced, not appended to, so a repeat request never duplicates
                    // photos.
                    commonAlbum.clear();
                    commonAlbum.addAll(JSON.parseArray(json.getJSONArray("targetAlbum").toString(), UserPhotoBean.class));
                    mCommonAdapter.notifyDataSetChanged();

                    if (commonAlbum.size() <= 0) {
                        llState.setVisibility(View.VISIBLE);
                        ll_container.setVisibility(View.VISIBLE);
                        tv_tip.setText(R.string.not_has_data);
                    }
                }
            } else {
                // tv_tip is not set on this path, so the container shows whatever text the
                // TextView already holds.
                llState.setVisibility(View.VISIBLE);
                ll_container.setVisibility(View.VISIBLE);
            }
            // Runs on both branches, so the progress bar is hidden after every handleData call.
            progressbar.setVisibility(View.GONE);
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // POST with timeout 0, through the two-argument overload.
            return WebSyncApi.submitrequest(this.urlStr, parameters);
        }
    }
}

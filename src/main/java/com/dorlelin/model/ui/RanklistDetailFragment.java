package com.dorlelin.model.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.RanklistitemHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.CustomDraweeView;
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

/***
 * 排行榜
 *
 */
@EFragment(R.layout.include_pulllistview)
public class RanklistDetailFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, View.OnClickListener {

    @ViewById(R.id.pull_layout)
    PullRefreshView pull_layout;
    @ViewById(R.id.load_listview)
    PullableListView load_listview;
    /**
     * Set by onRefresh or onLoad just before a task is built, and copied by that task.
     */
    private boolean isRefresh = true;

    private Context mContext;

    private Map<String, Object> parameters;

    /**
     * Backing list of the adapter; inintView removes the top entries from this same list.
     */
    private ArrayList<Userinfo> list = new ArrayList<Userinfo>();
    private WArrayAdapter<Userinfo, RanklistitemHolder> ranklistAdapter;
    private int ranktype = 0; //0:女神  1: 土豪
    private int listType = 1;

    private View header;
    /**
     * Tracks the removal so the header is never added twice.
     */
    private boolean headerRemoved = false;
    private CustomDraweeView avatarNo1;
    private CustomDraweeView avatarNo2;
    private CustomDraweeView avatarNo3;

    private TextView nameNo1;
    private TextView nameNo2;
    private TextView nameNo3;

    private TextView flowerNo1;
    private TextView flowerNo2;
    private TextView flowerNo3;

    /**
     * Users shown in the header; avatar clicks read their uid.
     */
    Userinfo uNo1,uNo2,uNo3;

    @AfterViews
    void initActivity() {
        Bundle bundle = getArguments();
        // Without arguments, ranktype stays 0 and listType stays 1.
        if (bundle != null && !bundle.isEmpty()) {
            ranktype = bundle.getInt("rankType");
            listType = bundle.getInt("listType");
        }
        pull_layout.setOnRefreshListener(this);
        load_listview.setOnLoadListener(this);
        // Load-more stays hidden until a reply sets the list state.
        load_listview.setLoadmoreVisible(false);
        mContext = getActivity();
        parameters = new HashMap<String, Object>();

        header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_ranklist_header, null);
        avatarNo1 = (CustomDraweeView) header.findViewById(R.id.iv_avtar_1);
        avatarNo2 = (CustomDraweeView) header.findViewById(R.id.iv_avtar_2);
        avatarNo3 = (CustomDraweeView) header.findViewById(R.id.iv_avtar_3);

        nameNo1 = (TextView) header.findViewById(R.id.tv_username);
        nameNo2 = (TextView) header.findViewById(R.id.tv_username_2);
        nameNo3 = (TextView) header.findViewById(R.id.tv_username_3);

        flowerNo1 = (TextView) header.findViewById(R.id.tv_meigui_num);
        flowerNo2 = (TextView) header.findViewById(R.id.tv_meigui_num_2);
        flowerNo3 = (TextView) header.findViewById(R.id.tv_meigui_num_3);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        load_listview.addHeaderView(header);

        ranklistAdapter = new WArrayAdapter<Userinfo, RanklistitemHolder>(getActivity(), list, new RanklistitemHolder(ranktype));
        load_listview.setAdapter(ranklistAdapter);
        // The first load is handled as a refresh, so the header gets filled.
        onRefresh();
    }

    /**
     * Each step takes index 0 and removes it, so the next check sees the next user. With 5 users
     * the header gets users 1 to 3 and the list keeps 2; with fewer than 3, the unused header
     * slots keep whatever they showed before.
     */
    private void inintView(List<Userinfo> frontUsers) {
        if( frontUsers.size() > 0 ) {
            uNo1 = frontUsers.get(0);
            frontUsers.remove(0);
            makeTopThree(avatarNo1, nameNo1, flowerNo1, uNo1);
        }

        if( frontUsers.size() > 0 ) {
            uNo2 = frontUsers.get(0);
            frontUsers.remove(0);
            makeTopThree(avatarNo2, nameNo2, flowerNo2, uNo2);
        }

        if( frontUsers.size() > 0 ) {
            uNo3 = frontUsers.get(0);
            frontUsers.remove(0);
            makeTopThree(avatarNo3, nameNo3, flowerNo3, uNo3);
        }
    }

    private void makeTopThree(CustomDraweeView avatar, TextView name, TextView flowerCount, Userinfo u) {
        avatar.setImageURI(Uri.parse(u.avatarm));
        // The listener is attached only to avatars that were filled, so onClick reads a uid that
        // was set.
        avatar.setOnClickListener(this);
        name.setText(u.username);
        // ranktype 0 uses the received-roses format and any other value the sent one; the colour
        // span then runs from index 2 to the end of the formatted text.
        String strLevel = String.format(getString(ranktype == 0 ? R.string.rosenum_receive : R.string.rosenum_send), u.flowernum);
        flowerCount.setText(Common.getColorString(strLevel, 2, strLevel.length()));
    }

    public void toDoNetWork(String urlStr,
                            Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        // Uses mContext, which initActivity sets, so it only works after setup.
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    public class RegisterTask extends AsyncHandle {
        private String urlStr;
        /**
         * Copied when the task is built, so a reply is handled in the mode that was in force when
         * its request was sent, even if a later request has changed isRefresh.
         */
        private final boolean refresh = isRefresh;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json,
                                  Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (refresh) {
                    // A refresh clears before appending; load-more appends to what is already
                    // there.
                    list.clear();
                    ranklistAdapter.notifyDataSetChanged();
                }
                if (json.has("result")) {
                    JSONArray data = json.getJSONArray("result");
                    list.addAll(JSON.parseArray(data.toString(),
                            Userinfo.class));

                    // Empty after appending means the reply brought no users on a refresh, or on
                    // load-more that the list was already empty as well.
                    if(list.size() <= 0){
                        load_listview.setLoadmoreVisible(false);
                        load_listview.setLoadingState(2);
                        load_listview.finishLoading();
                        pull_layout.refreshFinish(0);

                        /**移除HeaderView*/
                        load_listview.removeHeaderView(header);
                        // Remembered so the next non-empty reply adds the header back.
                        headerRemoved = true;
                    }else {
                        if (headerRemoved) {
                            load_listview.addHeaderView(header);
                            headerRemoved = false;
                        }
                        // Only a refresh moves the top three into the header; load-more pages
                        // become rows in full.
                        if (refresh) {
                            inintView(list);
                        }
                        ranklistAdapter.notifyDataSetChanged();
                        load_listview.finishLoading();
                        pull_layout.refreshFinish(0);
                        // Checked after inintView has removed up to three users. A refresh with
                        // exactly 3 users leaves the list empty, so load-more is hidden while the
                        // header shows all three.
                        if (list.size() > 0) {
                            load_listview.setLoadingState(3);
                        } else {
                            load_listview.setLoadmoreVisible(false);
                            load_listview.setLoadingState(2);
                        }
                        // A reply without "over" leaves the has-more flag as it was.
                        if (json.has("over")) {
                            if (json.getBoolean("over")) {
                                load_listview.setHasMoreData(false);
                            } else {
                                load_listview.setHasMoreData(true);
                            }
                        }
                    }
                }else{
                    load_listview.setLoadmoreVisible(false);
                    load_listview.setLoadingState(2);
                    load_listview.finishLoading();
                    pull_layout.refreshFinish(0);
                }
            } else {
                // On any code other than 1 the list is left as it was, and the refresh ends with 1
                // instead of 0.
                load_listview.finishLoading();
                pull_layout.refreshFinish(1);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }


    @Override
    public void onLoad() {
        isRefresh = false;
        if (0 == ranktype) {// 女神
            // The same listType is sent on every call; ranktype 0 selects the l/goddess path, and
            // any other value selects l/tuhao.
            parameters.put("listType", listType);
            toDoNetWork("l/goddess", parameters);
        } else {// 土豪
            parameters.put("listType", listType);
            toDoNetWork("l/tuhao", parameters);
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        if (0 == ranktype) {// 女神
            parameters.put("listType", listType);
            toDoNetWork("l/goddess", parameters);
        } else {// 土豪
            parameters.put("listType", listType);
            toDoNetWork("l/tuhao", parameters);
        }
    }

    @Override
    public void onClick(View v) {
        // The bundle is filled according to the clicked avatar; any other id opens the user page
        // with an empty bundle.
        Bundle uBundle = new Bundle();

        switch (v.getId()){
            case R.id.iv_avtar_1:
                uBundle.putInt("uid", uNo1.uid);
                break;
            case R.id.iv_avtar_2:
                uBundle.putInt("uid", uNo2.uid);
                break;
            case R.id.iv_avtar_3:
                uBundle.putInt("uid",uNo3.uid);
                break;
            default:
                break;
        }

        Common.openActivity(mContext, UserInfoActivity_.class, uBundle);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

}

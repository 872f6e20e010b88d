/*
 * Android screen where the user picks which tags they want in a partner across six categories
 * (purposes, dating sense, appearance, personality, hobbies, jobs), each shown in its own grid. On
 * setup it fills six lists of name/status maps from string-array resources, choosing male or
 * female variants by the user's sex, then fetches the saved settings with a GET and ticks the
 * items whose names match. Saving requires at least one selection per category, posts the six
 * joined strings to the same endpoint, and closes the screen on success. The type flag, copied
 * into each NetWorkTask when it is built, decides whether a response is handled as a load or a
 * save.
 */
package com.dorlelin.model.ui;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.CheckBoxHolder;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ShowAllGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_make_friends_filter)
public class MakeFriendsFilterActivity extends HeaderActivity {

    @ViewById(R.id.sg_setting_hobbies)
    ShowAllGridView setting_hobbies;

    @ViewById(R.id.sg_setting_appearance)
    ShowAllGridView setting_appearance;

    @ViewById(R.id.sg_setting_personality)
    ShowAllGridView setting_personality;

    @ViewById(R.id.sg_setting_sense)
    ShowAllGridView setting_sense;

    @ViewById(R.id.sg_setting_puposes)
    ShowAllGridView setting_puposes;

    @ViewById(R.id.sg_setting_job)
    ShowAllGridView setting_job;

    @StringArrayRes(R.array.hobbies)
    String[] hobbies;

    @StringArrayRes(R.array.appearance_male)
    String[] appearance_male;

    @StringArrayRes(R.array.appearance_female)
    String[] appearance_female;

    @StringArrayRes(R.array.personalities_female)
    String[] personalities_female;

    @StringArrayRes(R.array.personalities_male)
    String[] personalities_male;

    @StringArrayRes(R.array.sense_female)
    String[] sense_female;

    @StringArrayRes(R.array.sense_male)
    String[] sense_male;

    @StringArrayRes(R.array.purposes)
    String[] purposes;

    @StringArrayRes(R.array.jobs)
    String[] jobs;

    /**
     * Each adapter is paired with the list of the same category in inint, and every change to a
     * list below is followed by notifyDataSetChanged on its paired adapter.
     */
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> hobbiesAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> appearanceAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> personalitiesAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> senseAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> purposesAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> jobAdapter;

    /**
     * Each entry holds "name" (the label from the resource array) and "status" (a Boolean for
     * whether it is ticked).
     */
    private List<Map<String, Object>> hobbiesList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> appearanceList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> personalitiesList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> senseList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> purposesList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();

    /**
     * Reused for every save and cleared first, so no key from an earlier attempt survives.
     */
    private Map<String, Object> parameters;

    private boolean type = false;

    /**
     * Page name sent to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "MakeFriendsFilterActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Adapters are attached while the lists are still empty; inintData then appends items and
     * refreshes each grid.
     */
    @AfterViews
    void inint() {
        parameters = new HashMap<String, Object>();
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.make_friends_filter);

        hobbiesAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, hobbiesList, new CheckBoxHolder());

        setting_hobbies.setAdapter(hobbiesAdapter);

        appearanceAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, appearanceList, new CheckBoxHolder());

        setting_appearance.setAdapter(appearanceAdapter);

        personalitiesAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, personalitiesList, new CheckBoxHolder());

        setting_personality.setAdapter(personalitiesAdapter);

        senseAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, senseList, new CheckBoxHolder());

        setting_sense.setAdapter(senseAdapter);

        purposesAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, purposesList, new CheckBoxHolder());

        setting_puposes.setAdapter(purposesAdapter);

        jobAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, jobList, new CheckBoxHolder());

        setting_job.setAdapter(jobAdapter);

        // Sex 0 selects the male arrays and 1 the female ones; any other value leaves all six
        // lists empty, so the grids show nothing and the loaded state has nothing to match.
        switch (userInfoDPB.getSex()) {
            case 0:
                inintData(purposes, purposesAdapter, purposesList);
                inintData(sense_male, senseAdapter, senseList);
                inintData(appearance_male, appearanceAdapter, appearanceList);
                inintData(personalities_male, personalitiesAdapter, personalitiesList);
                inintData(hobbies, hobbiesAdapter, hobbiesList);
                inintData(jobs, jobAdapter, jobList);
                break;
            case 1:
                inintData(purposes, purposesAdapter, purposesList);
                inintData(sense_female, senseAdapter, senseList);
                inintData(appearance_female, appearanceAdapter, appearanceList);
                inintData(personalities_female, personalitiesAdapter, personalitiesList);
                inintData(hobbies, hobbiesAdapter, hobbiesList);
                inintData(jobs, jobAdapter, jobList);
                break;
            default:
                break;
        }

        // Load mode: the GET is sent with null parameters, and a successful reply goes to
        // inintDataState rather than closing the screen.
        type = false;
        toDoNetWork("l/listMyselfMoka", null);

    }

    /**
     * Appends one unticked entry per array element without clearing the list, so calling it twice
     * for the same list would duplicate every item.
     */
    public void inintData(String[] data, WArrayAdapter<Map<String, Object>, CheckBoxHolder> adapter, List<Map<String, Object>> list) {
        for (int i = 0; i < data.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", data[i]);
            map.put("status", false);
            list.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the action bar's back container and the save button; the back path only calls
     * onBackPressed and sends nothing.
     */
    @Click({R.id.commonui_actionbar_left_container, R.id.btn_save_edit_filter})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.btn_save_edit_filter:
                check();
                break;
            default:
                break;
        }
    }


    /**
     * Checks the categories in the order purposes, sense, appearance, personality, hobbies, jobs;
     * the first with an empty joined result shows its toast and returns false before any request
     * is made.
     */
    private boolean check() {
        boolean flag = false;

        String jointags = StringValidate.getStringCollection(purposesList).toString();
        if ("".equals(jointags)) {
            ToastUtil.showShort("至少选择一项对方的交友目的");
            return flag;
        }

        String datingconcept = StringValidate.getStringCollection(senseList).toString();
        if ("".equals(datingconcept)) {
            ToastUtil.showShort("至少选择一项对方的交友观念");
            return flag;
        }

        String appearancetags = StringValidate.getStringCollection(appearanceList).toString();
        if ("".equals(appearancetags)) {
            ToastUtil.showShort("至少选择一项对方的外貌");
            return flag;
        }

        String temperamenttags = StringValidate.getStringCollection(personalitiesList).toString();
        if ("".equals(temperamenttags)) {
            ToastUtil.showShort("至少选择一项对方的个性气质");
            return flag;
        }

        String hobbytags = StringValidate.getStringCollection(hobbiesList).toString();
        if ("".equals(hobbytags)) {
            ToastUtil.showShort("至少选择一项对方的爱好");
            return flag;
        }

        String jobtags = StringValidate.getStringCollection(jobList).toString();
        if ("".equals(jobtags)) {
            ToastUtil.showShort("至少选择一项对方的工作");
            return flag;
        }

        // Switched to save mode only after all six checks pass, so the task created next posts and
        // then finishes the activity on success.
        type = true;
        parameters.clear();
        parameters.put("jointags", jointags);
        parameters.put("datingconcept", datingconcept);
        parameters.put("appearancetags", appearancetags);
        parameters.put("temperamenttags", temperamenttags);
        parameters.put("hobbytags", hobbytags);
        parameters.put("jobtags", jobtags);
        toDoNetWork("l/listMyselfMoka", parameters);
        flag = true;

        return flag;
    }

    /**
     * Builds a fresh task for every call; the save flag it uses is fixed at this moment, not read
     * again when the response arrives.
     */
    public void toDoNetWork(final String urlStr, Map<String, Object> parameters) {
        NetWorkTask requst = new NetWorkTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    public class NetWorkTask extends AsyncHandle {
        private String urlStr;
        /**
         * Captured once at construction, so a later change to type does not affect a request
         * already in flight.
         */
        private final boolean save = MakeFriendsFilterActivity.this.type;

        public NetWorkTask(String urlStr) {
            this.urlStr = urlStr;
        }

        /**
         * Only code 1 counts as success. A failed save shows a toast and keeps the screen open; a
         * failed load is silent and leaves every item unticked.
         */
        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (save) {
                    ToastUtil.showShort("设置成功");
                    MakeFriendsFilterActivity.this.finish();
                } else {
                    MakeFriendsFilterActivity.this.inintDataState(json);
                }
            } else {
                if (save) {
                    ToastUtil.showShort("设置失败");
                }
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Save mode uses the two-argument submitrequest with the filled parameters; load mode
            // calls the four-argument form with "GET" and the null parameters.
            return save ? WebSyncApi.submitrequest(urlStr, parameters) : WebSyncApi.submitrequest(urlStr, "GET", parameters, null);
        }
    }

    /**
     * Reads the same six keys that check() posts, each a comma-separated list of names, and ticks
     * the matching items. json.get throws JSONException if a key is absent, which propagates out
     * of handleData and leaves later categories unticked.
     */
    private void inintDataState(JSONObject json) throws JSONException {
        String[] hobbiestatus = StringValidate.getArrayString(json.get("hobbytags").toString(), ",");
        inintItemState(hobbiesList, hobbiestatus);
        hobbiesAdapter.notifyDataSetChanged();

        String[] jobstatus = StringValidate.getArrayString(json.get("jobtags").toString(), ",");
        inintItemState(jobList, jobstatus);
        jobAdapter.notifyDataSetChanged();

        String[] temperamenttags = StringValidate.getArrayString(json.get("temperamenttags").toString(), ",");
        inintItemState(personalitiesList, temperamenttags);
        personalitiesAdapter.notifyDataSetChanged();

        String[] appearancetags = StringValidate.getArrayString(json.get("appearancetags").toString(), ",");
        inintItemState(appearanceList, appearancetags);
        appearanceAdapter.notifyDataSetChanged();

        String[] jointags = StringValidate.getArrayString(json.get("jointags").toString(), ",");
        inintItemState(purposesList, jointags);
        purposesAdapter.notifyDataSetChanged();

        String[] datingconcept = StringValidate.getArrayString(json.get("datingconcept").toString(), ",");
        inintItemState(senseList, datingconcept);
        senseAdapter.notifyDataSetChanged();
    }

    /**
     * Sets status true for every item whose name equals one of the given strings and never sets
     * any back to false. For example, status ["A","C"] against items A, B, C ticks items 0 and 2
     * and leaves B as it was; names not in the list are ignored, and a null or empty array changes
     * nothing.
     */
    private void inintItemState(List<Map<String, Object>> lists, String[] status) {
        if (status != null && status.length != 0) {
            for (int i = 0; i < status.length; i++) {
                for (int j = 0; j < lists.size(); j++) {
                    Map<String, Object> temp = lists.get(j);
                    if (status[i].equals(temp.get("name"))) {
                        temp.put("status", true);
                    }
                }
            }
        }
    }
}

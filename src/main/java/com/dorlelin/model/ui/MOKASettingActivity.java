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

@EActivity(R.layout.activity_moka_setting)
public class MOKASettingActivity extends HeaderActivity {

    /**
     * Page name reported to Umeng analytics from onResume and onPause.
     */
    private final String mPageName = "MOKASettingActivity";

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

    @StringArrayRes(R.array.newJobs)
    String[] jobs;
    @StringArrayRes(R.array.activty_type)
    String[] activty;

    @StringArrayRes(R.array.style_male)
    String[] style_male;
    @StringArrayRes(R.array.style_female)
    String[] style_female;

    @ViewById(R.id.sg_setting_jobs)
    ShowAllGridView setting_jobs;

    @ViewById(R.id.sg_setting_activity)
    ShowAllGridView setting_activity;

    @ViewById(R.id.sg_setting_style)
    ShowAllGridView setting_style;

    /**
     * Each entry maps "name" to the shown label and "status" to whether it is checked; each list
     * is shared with its adapter.
     */
    private List<Map<String, Object>> jobsList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> activityList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> styleList = new ArrayList<Map<String, Object>>();

    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> jobsAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> activityAdapter;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> styleAdapter;
    private Map<String, Object> parameters;
    /**
     * false while loading saved tags with GET and true while saving with POST; NetWorkTask reads
     * it both to pick the request and to handle the reply.
     */
    private boolean type = false;

    @AfterViews
    void inint(){
        parameters = new HashMap<>();
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.mokasetting);
        jobsAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(MOKASettingActivity.this, jobsList, new CheckBoxHolder());
        setting_jobs.setAdapter(jobsAdapter);
        activityAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(MOKASettingActivity.this, activityList, new CheckBoxHolder());
        setting_activity.setAdapter(activityAdapter);
        styleAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(MOKASettingActivity.this, styleList, new CheckBoxHolder());
        setting_style.setAdapter(styleAdapter);
        // Style labels follow the cached sex: 0 uses the female array and 1 the male array. Any
        // other value leaves the style grid empty, and check then stops at the style test.
        switch (userInfoDPB.getSex()){
            case 0:
                inintData(style_female, styleAdapter, styleList);
                break;
            case 1:
                inintData(style_male, styleAdapter, styleList);
                break;
        }
        inintData(jobs, jobsAdapter, jobsList);
        inintData(activty, activityAdapter, activityList);
        type = false;
        // Loads saved tags only after all lists are filled, so inintItemState has names to match.
        toDoNetWork("l/listMyselfMoka", null);
    }

    /**
     * Appends one unchecked entry per label and refreshes the adapter; calling it again for the
     * same list adds the labels a second time.
     */
    public void inintData(String[] data, WArrayAdapter<Map<String, Object>, CheckBoxHolder> adapter, List<Map<String, Object>> list){
        for(int i = 0;i<data.length;i++){
            Map<String, Object> map = new HashMap<>();
            map.put("name", data[i]);
            map.put("status", false);
            list.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    @Click({R.id.btn_save_edit_filter, R.id.commonui_actionbar_left_container})
    void onClick(View v){
        switch (v.getId()){
            case R.id.btn_save_edit_filter:
                check();
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * Collects each group's selection with StringValidate.getStringCollection; an empty result in
     * any group shows a toast and returns false before any request is sent.
     */
    private boolean check(){
        String jobs = StringValidate.getStringCollection(jobsList).toString();
        if("".equals(jobs)){
            ToastUtil.showShort("至少选择一项工作");
            return false;
        }
        String activity = StringValidate.getStringCollection(activityList).toString();
        if("".equals(activity)){
            ToastUtil.showShort("至少选择一项活动类别");
            return false;
        }
        String style = StringValidate.getStringCollection(styleList).toString();
        if("".equals(style)){
            ToastUtil.showShort("至少选择一项风格");
            return false;
        }
        // type true makes NetWorkTask POST and, on success, toast and close the screen.
        type = true;
        parameters.clear();
        parameters.put("jobtags", jobs);
        parameters.put("hobbytags", activity);
        parameters.put("styletags", style);
        toDoNetWork("s/moka", parameters);
        return true;
    }

    public class NetWorkTask extends AsyncHandle{

        private String urlStr;

        public NetWorkTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // In GET mode the parameters are null, as passed by inint.
            return type ? WebSyncApi.submitrequest(urlStr, parameters) : WebSyncApi.submitrequest(urlStr, "GET", parameters, null);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // On code 1 a save toasts and finishes while a load checks the saved tags; a failed
            // load shows nothing.
            if(1 == code){
                //更新界面状态
                if(type){
                    ToastUtil.showShort("设置成功");
                    finish();
                }else{
                    inintDataState(json);
                }
            }else{
                if(type){
                    ToastUtil.showShort("设置失败");
                }
            }
        }
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters){
        NetWorkTask requst = new NetWorkTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    /**
     * Reads each tag field as a string, splits it with StringValidate.getArrayString on ",",
     * checks the matching entries and refreshes that grid.
     */
    private void inintDataState(JSONObject json) throws JSONException {
        JSONObject object = json;
        String j = object.get("jobtags").toString();
        String h = object.get("hobbytags").toString();
        String s = object.get("styletags").toString();
        String[] tags = StringValidate.getArrayString(j, ",");
        inintItemState(jobsList, tags);
        jobsAdapter.notifyDataSetChanged();
        tags = StringValidate.getArrayString(h, ",");
        inintItemState(activityList, tags);
        activityAdapter.notifyDataSetChanged();
        tags = StringValidate.getArrayString(s, ",");
        inintItemState(styleList, tags);
        styleAdapter.notifyDataSetChanged();
    }

    /**
     * Sets status true on every entry whose name equals a tag, so tags {"A"} over names "A" and
     * "B" check only "A". Unknown tags are ignored, a null or empty array changes nothing, and
     * entries are never unchecked here.
     */
    private void inintItemState(List<Map<String, Object>> lists, String[] tags){
        if(tags == null || tags.length == 0){
            return;
        }
        for(int i = 0;i<tags.length;i++){
            for(int j = 0;j<lists.size();j++){
                Map<String, Object> map = lists.get(j);
                if(tags[i].equals(map.get("name"))){
                    map.put("status", true);
                }
            }
        }
    }
}

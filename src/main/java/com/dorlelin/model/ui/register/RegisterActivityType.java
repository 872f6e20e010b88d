/*
 * Shows the activity-type string array as a grid of checkable items. Once at least one item is
 * checked, the next-step button adds the chosen tags to the bundle received from the previous
 * screen and opens the style step. init builds one map per array entry and hands that list to the
 * grid adapter. The click handler reads back the same list through
 * StringValidate.getStringCollection, so the adapter and the handler must keep sharing one list
 * instance.
 */
package com.dorlelin.model.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.adpter.itemview.CheckBoxHolder;
import com.dorlelin.model.utils.Common;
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
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
@EActivity(R.layout.activity_edit_other_info)
public class RegisterActivityType extends RegisterBaseActivity {
    /**
     * Injected from resources before init runs, and its order sets the order of the grid items.
     */
    @StringArrayRes(R.array.activty_type)
    String[] activityType;

    /**
     * Extras of the launching intent, extended and forwarded as the next screen's bundle, so
     * values from earlier steps travel forward with the new one.
     */
    private Bundle bundle;

    private WArrayAdapter<Map<String,Object>,CheckBoxHolder> mAdapter;

    /**
     * Backing list shared with the adapter; each entry holds the keys name (String) and status
     * (Boolean).
     */
    private List<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();

    @ViewById(R.id.sg_otehr_info_select)
    ShowAllGridView mGridView;

    @ViewById(R.id.tv_title)
    TextView mTitle;

    private final String mPageName = "RegisterActivityType";

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the page-end call in onPause so that each visit is timed as one page view.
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
    void init(){
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.select_activitytype);
        mTitle.setText(R.string.select_activitytype_tips);

        bundle = getIntent().getExtras();
        Map<String,Object> activity = null;

        // One map per label, and every entry starts unchecked.
        for(int i = 0,len = activityType.length;i < len;i++){
            activity = new HashMap<String, Object>();
            activity.put("name",activityType[i]);
            activity.put("status",false);
            mlist.add(activity);
        }
        // Built with the raw adapter type, which is why the class suppresses rawtypes warnings.
        mAdapter = new WArrayAdapter(this,mlist,new CheckBoxHolder());
        mGridView.setAdapter(mAdapter);
    }

    @Click({R.id.btn_next_step,R.id.commonui_actionbar_left_container})
    void onClickHandle(View view){
        switch(view.getId()){
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.btn_next_step:
                // The checked entries are collected into text, and an empty string is treated as
                // no selection.
                String activitytypetags = StringValidate.getStringCollection(mlist).toString();

                if("".equals(activitytypetags)){
                    ToastUtil.showShort("请至少选择一项活动类别");
                    return;
                }

                // Stored under activitytypetags, so the next step receives it together with every
                // value already in the bundle.
                bundle.putString("activitytypetags",activitytypetags);
                Common.openActivity(this,RegisterStyle_.class,bundle);

                break;

        }
    }


    /**
     * Left empty because this step sends no request, but the base class requires the callback.
     */
    @Override
    public void success(JSONObject jsonObject) {

    }
}

/*
 * Shows appearance labels as a grid of checkable items and chooses the female or male label set
 * from the shared registration bean. Once at least one label is checked, it adds the chosen tags
 * to the incoming bundle and opens RegisterSense. init fills one list of name/status maps for the
 * adapter, and the next-step handler reads that same list back through
 * StringValidate.getStringCollection.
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

/**
 * 外貌
 */
@SuppressWarnings("rawtypes")
@EActivity(R.layout.activity_edit_other_info)
public class RegisterAppearance extends RegisterBaseActivity {
    /**
     * Holds the male labels by default; init replaces them with the female array when rBean.sex is
     * 0.
     */
    @StringArrayRes(R.array.appearance_male)
    String[] mAppearance;

    @StringArrayRes(R.array.appearance_female)
    String[] femaleAppearance;

    /**
     * Extras of the launching intent, reused as the next screen's bundle so that earlier
     * selections are kept.
     */
    private Bundle bundle;

    private WArrayAdapter<Map<String,Object>,CheckBoxHolder> mAdapter;

    /**
     * Shared with the adapter; each entry holds name (String) and status (Boolean).
     */
    private List<Map<String,Object>> mlist = new ArrayList<Map<String,Object>>();

    @ViewById(R.id.sg_otehr_info_select)
    ShowAllGridView mGridView;

    @ViewById(R.id.tv_title)
    TextView mTitle;

    private final String mPageName = "RegisterAppearance";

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
    void init(){
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.select_appearance);
        mTitle.setText(R.string.select_appearance_tips);
        bundle = getIntent().getExtras();
        // The gender screen sets rBean.sex to 1 for male and 0 for female, so any value other than
        // 0 keeps the male list.
        if(rBean.sex == 0){
            mAppearance = femaleAppearance;
        }

        Map<String,Object> appearance = null;

        // Builds one unchecked entry per label in the chosen array.
        for (int i = 0 ,len = mAppearance.length;i < len;i++){
            appearance = new HashMap<String, Object>();
            appearance.put("name",mAppearance[i]);
            appearance.put("status",false);
            mlist.add(appearance);
        }

        // Built with the raw adapter type, which the class-level rawtypes suppression covers.
        mAdapter = new WArrayAdapter(this,mlist,new CheckBoxHolder());
        mGridView.setAdapter(mAdapter);
    }

    @Click({R.id.btn_next_step,R.id.commonui_actionbar_left_container})
    void onClickHandle(View v){
        switch(v.getId()){
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.btn_next_step:
                // The checked entries are collected into text; an empty string means nothing was
                // chosen, and the handler stops with a toast.
                String appearancetags = StringValidate.getStringCollection(mlist).toString();

                if("".equals(appearancetags)){
                    ToastUtil.showShort("请至少选择一项外貌");
                    return;
                }

                // Saved as appearancetags next to the values from earlier steps, then the whole
                // bundle is passed on.
                bundle.putString("appearancetags",appearancetags);
                Common.openActivity(this,RegisterSense_.class,bundle);
                break;
        }
    }

    /**
     * Left empty because this step sends no request.
     */
    @Override
    public void success(JSONObject jsonObject) {

    }
}

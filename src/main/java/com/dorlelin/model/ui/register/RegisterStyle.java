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

@EActivity(R.layout.activity_edit_other_info)
public class RegisterStyle extends RegisterBaseActivity {

    private final String mPageName = "RegisterStyle";

    @ViewById(R.id.tv_title)
    TextView mTitle;
    @ViewById(R.id.sg_otehr_info_select)
    ShowAllGridView mGridView;

    @StringArrayRes(R.array.style_male)
    String[] styleMale;
    @StringArrayRes(R.array.style_female)
    String[] styleFemale;

    private Bundle intentExtras;

    private List<Map<String, Object>> mlist;
    private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;

    public RegisterStyle() {
        mlist = new ArrayList<Map<String, Object>>();
    }

    @Override
    public void onResume() {
        super.onResume();
	    // Umeng page timing is started here and ended in onPause under mPageName, so the two calls
	    // stay paired.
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
    void init() {

        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
                R.string.select_style);

        mTitle.setText(R.string.select_style_tips);
        intentExtras = getIntent().getExtras();

        if (rBean.sex == 0) {
            // When sex is 0, the styleMale field is overwritten with the female options. The loop
            // below reads styleMale whichever list was chosen.
            styleMale = styleFemale;
        }

        int len = styleMale.length;
        for (int i = 0; i < len; i++) {
            // Each option becomes a row with its text under name and an unchecked status of false.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", styleMale[i]);
            map.put("status", false);
            mlist.add(map);
        }
        mAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, mlist,
                new CheckBoxHolder());
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void success(JSONObject json) {
        // Runs only after the s/perfectoi request succeeds. The extras passed on are the ones this
        // screen received; the style selection is not added to them.
        Common.openActivity(RegisterStyle.this, RegisterSayHi_.class,
                intentExtras);
    }

    @Click({R.id.btn_next_step, R.id.commonui_actionbar_left_container})
    void onClickHandle(View v) {
        switch (v.getId()) {
        case R.id.btn_next_step:
            String mParams = StringValidate.getStringCollection(mlist)
                    .toString();
            // An empty selection string blocks the request and asks for at least one style.
            if ("".equals(mParams)) {
                ToastUtil.showShort("请至少选择一项风格");
                return;
            } else {
                // parameters is shared through the base class, so clearing it keeps keys from an
                // earlier request out of this one.
                parameters.clear();
                parameters.put("jobtags", intentExtras.getString("jobtags"));
                // The hobby tags sent to the server are read from the activitytypetags extra, so
                // the earlier screen must store them under that key.
                parameters.put("hobbytags",
                        intentExtras.getString("activitytypetags"));
                parameters.put("styletags", mParams);
                toDoNetWork("s/perfectoi", parameters);
            }
            break;

        case R.id.commonui_actionbar_left_container:
            onBackPressed();
            break;
        }
    }

}

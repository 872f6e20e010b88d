/*
 * Last tag step: the user picks dating purposes from a check-box grid. On Next it sends this
 * choice as "jointags" to "s/perfectoi", together with the tags earlier screens left in the intent
 * extras. Only once the server answers does success open RegisterSayHi_.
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

@EActivity(R.layout.activity_edit_other_info)
public class RegisterPurposes extends RegisterBaseActivity {

  @ViewById(R.id.sg_otehr_info_select)
  ShowAllGridView mGridView;

  @ViewById(R.id.tv_title)
  TextView mTitle;

  @StringArrayRes(R.array.purposes)
  String[] mPurposes;

  /**
   * Each entry maps "name" to a purpose string and "status" to false. The adapter and
   * StringValidate both read it when building the submitted value.
   */
  private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
  private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;
  private Bundle b;
  private final String mPageName = "RegisterPurposes";

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(mPageName); // 统计页面
    MobclickAgent.onResume(this); // 统计时长
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(mPageName);
    MobclickAgent.onPause(this);
  }

  @Override
  public void success(JSONObject json) {

    // Reached only through the request sent from onClickHandle, because init sends none. The
    // response content is not examined.
    Common.openActivity(this, RegisterSayHi_.class);
  }

  @AfterViews
  void init() {

    mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.select_puposes);
    mTitle.setText(R.string.select_puposes_tip);
    b = getIntent().getExtras();
    for (String aHobby : mPurposes) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("name", aHobby);
      map.put("status", false);
      mlist.add(map);
    }
    mAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(this, mlist,
            new CheckBoxHolder());
    mGridView.setAdapter(mAdapter);
  }

  @Click({ R.id.btn_next_step, R.id.commonui_actionbar_left_container })
  void onClickHandle(View v) {
    switch (v.getId()) {
      case R.id.btn_next_step:

        String str = StringValidate.getStringCollection(mlist).toString();
        if ("".equals(str)) {
          ToastUtil.showShort("请至少选择一项交友目的");
          return;
        }
        // parameters is shared with the base activity, so it is cleared first to keep keys from
        // any earlier request out of this one.
        parameters.clear();

        // Bundle.getString returns null for a key no earlier screen set, so such tags are sent
        // with null values rather than omitted.
        parameters.put("jobtags", b.getString("jobtags"));
        parameters.put("hobbytags", b.getString("hobbytags"));
        parameters.put("temperamenttags", b.getString("temperamenttags"));
        parameters.put("appearancetags", b.getString("appearancetags"));
        parameters.put("datingconcept", b.getString("datingconcept"));
        // The purposes chosen on this screen go under "jointags"; every other value comes from
        // earlier steps.
        parameters.put("jointags", str);
        this.toDoNetWork("s/perfectoi", parameters);
        break;
      case R.id.commonui_actionbar_left_container:

        onBackPressed();

    }

  }

}

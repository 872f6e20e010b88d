/*
 * Registration step where the user picks personality tags from a grid of check boxes. The male or
 * female list is chosen by rBean.sex. Next requires at least one tag and forwards the selection to
 * RegisterAppearance_ in the incoming extras under "temperamenttags". success is left empty
 * because this screen sends no request.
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
public class RegisterPersonality extends RegisterBaseActivity {

  @ViewById(R.id.sg_otehr_info_select)
  ShowAllGridView mGridView;

  @ViewById(R.id.tv_title)
  TextView mTitle;

  @StringArrayRes(R.array.personalities_male)
  String[] mPersonalities;

  @StringArrayRes(R.array.personalities_female)
  String[] femalePersonalities;

  /**
   * One map per tag holds the tag in "name" and false in "status". The adapter shares this list,
   * and StringValidate reads it back when Next is pressed.
   */
  private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
  private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;
  /**
   * The extras received from the previous step; tags chosen here are added to it so that earlier
   * values travel on to the next screen.
   */
  private Bundle b;
  private final String mPageName = "RegisterPersonality";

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

  }

  @AfterViews
  void init() {

    mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.select_personality);
    mTitle.setText(R.string.select_personality_tip);
    b = getIntent().getExtras();
    // A sex of 0 switches to the female list; any other value keeps the male array injected from
    // resources.
    if (rBean.sex == 0) {

      mPersonalities = femalePersonalities;
    }
    for (String aHobby : mPersonalities) {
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
        // An empty collected string is taken to mean no tag was checked, so the user stays on this
        // screen.
        if ("".equals(str)) {

          ToastUtil.showShort("请至少选择一项气质");
          return;
        }
        // This writes into the received bundle itself, so keys from earlier steps ("jobtags",
        // "hobbytags" and so on) are forwarded unchanged.
        b.putString("temperamenttags", str);
        Common.openActivity(this, RegisterAppearance_.class, b);
        break;
      case R.id.commonui_actionbar_left_container:

        onBackPressed();

    }

  }

}

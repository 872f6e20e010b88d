/*
 * Final registration step, which offers to greet a list of suggested users. init requests the list
 * from "l/listSayhi" and success adds it to the grid. The Enter button sends the uids of all
 * listed users to "a/sayhi". When that answer comes back, success records a "register" analytics
 * event, opens MainActivity_ with the stored password and calls destroyGroup with the same key.
 */
package com.dorlelin.model.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.ui.MainActivity_;
import com.dorlelin.model.ui.adpter.itemview.CheckBoxImageHolder;
import com.dorlelin.model.utils.Common;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_other_info)
public class RegisterSayHi extends RegisterBaseActivity {

  @ViewById(R.id.sg_otehr_info_select)
  ShowAllGridView mGridView;

  @ViewById(R.id.tv_title)
  TextView mTitle;

  @StringArrayRes(R.array.hobbies)
  String[] mHobbies;

  private final int MAXIMAGES = 12;
  private List<Userinfo> mlist = new ArrayList<Userinfo>();
  private WArrayAdapter<Userinfo, CheckBoxImageHolder> mAdapter;
  /**
   * Tells success() which request answered: false for the list load, true once the button has sent
   * a/sayhi. Only the list response carries sayhiList, so a list that answers late is still shown.
   */
  private boolean isSayHi = false;
  private final String mPageName = "RegisterSayHi";
  /**
   * The one value serves as both the analytics event id and the key passed to destroyGroup.
   */
  private final String register = "register";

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

    // Both conditions are needed: isSayHi alone would also match a list response that arrives
    // after the button was pressed.
    if (isSayHi && !json.has("sayhiList")) {
      MobclickAgent.onEvent(this, register);
      String mPassword = rBean.password;
      Bundle b = new Bundle();
      // The password from rBean is handed to MainActivity_ under "psw".
      b.putString("psw", mPassword);
      Common.openActivity(this, MainActivity_.class, b);
      destroyGroup(register);
    } else {
      try {
        // getJSONArray throws JSONException if "sayhiList" is missing or is not an array. That
        // exception is caught below and printed, and the grid stays unchanged.
        JSONArray data = json.getJSONArray("sayhiList");
        // addAll appends, so a second list response would show the same users twice.
        mlist.addAll(JSON.parseArray(data.toString(), Userinfo.class));
        mAdapter.notifyDataSetChanged();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  @AfterViews
  void init() {

    // The list request goes out before the button and adapter are set up, and no parameters are
    // sent with it.
    toDoNetWork("l/listSayhi", null);
    Button mButton = (Button) findViewById(R.id.btn_next_step);
    mButton.setText(R.string.enter_mlove);
    mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.say_hi);
    mTitle.setText(R.string.say_hi_tip);
    // dip2px turns dp into pixels for this screen's density: 36 dp left and right, 20 dp top, 27
    // dp bottom.
    int padding = Common.dip2px(this, 36);
    mGridView.setPadding(padding, Common.dip2px(this, 20), padding, Common.dip2px(this, 27));
    mGridView.setHorizontalSpacing(Common.dip2px(this, 44));
    mGridView.setVerticalSpacing(Common.dip2px(this, 16));

    mAdapter =
            new WArrayAdapter<Userinfo, CheckBoxImageHolder>(this, mlist, new CheckBoxImageHolder());
    mGridView.setAdapter(mAdapter);
  }

  @Click({ R.id.btn_next_step, R.id.commonui_actionbar_left_container })
  void onClickHandle(View v) {
    switch (v.getId()) {
      case R.id.btn_next_step:

        // Set before the request goes out, so the reply to "a/sayhi" takes the first branch in
        // success.
        isSayHi = true;
        // comma-separated uids of all listed users
        String str = "";
        // Every user in the list is included, whatever the check-box state. For uids 3, 7 and 9
        // the result is "3,7,9"; an empty list sends "".
        for (int i = 0; i < mlist.size(); i++) {
          if (i != mlist.size() - 1) {
            str = str + mlist.get(i).uid + ",";
          } else {
            str = str + mlist.get(i).uid;
          }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sayhiUids", str);
        this.toDoNetWork("a/sayhi", params);
        break;
      case R.id.commonui_actionbar_left_container:
        // Back only calls onBackPressed and sends no request.
        onBackPressed();
    }

  }

}

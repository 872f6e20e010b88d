/*
 * Shows hobby names from a string array as a grid of checkable cells and, on the next-step button,
 * passes the selection on. init builds one map per hobby, holding the name and a status flag set
 * to false, and hands the list to a WArrayAdapter with CheckBoxHolder rows. onClickHandle later
 * turns that same list into a string, then either shows a warning or forwards it. The incoming
 * intent's extras bundle is kept and reused, so values from earlier steps travel on with hobbytags
 * to RegisterPersonality_. onResume and onPause pair Umeng page start and end calls under
 * mPageName.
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
public class RegisterHobbies extends RegisterBaseActivity {

	@ViewById(R.id.sg_otehr_info_select)
	ShowAllGridView mGridView;
	@ViewById(R.id.tv_title)
	TextView mTitle;

	@StringArrayRes(R.array.hobbies)
	String[] mHobbies;

	private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
	private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;
	private Bundle extras;

	private final String mPageName = "RegisterHobbies";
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
	void init() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
				R.string.select_hobby);
		mTitle.setText(R.string.select_hobby_tip);
		// Kept as a field because the next-step branch writes hobbytags into this same bundle. The
		// activity therefore expects to be launched with extras.
		extras = getIntent().getExtras();
		for (int i = 0, l = mHobbies.length; i < l; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mHobbies[i]);
			map.put("status", false);
			mlist.add(map);
		}
		mAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(
				RegisterHobbies.this, mlist, new CheckBoxHolder());
		mGridView.setAdapter(mAdapter);

	}

	@Click({ R.id.btn_next_step, R.id.commonui_actionbar_left_container })
	void onClickHandle(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.btn_next_step:
			String str = StringValidate.getStringCollection(mlist).toString();
			// An empty string is how no selection shows up here, so the user stays on this screen
			// with a toast.
			if ("".equals(str)) {
				ToastUtil.showShort("请至少选择一项爱好");
				return;
			} else {
				extras.putString("hobbytags", str);
				Common.openActivity(this, RegisterPersonality_.class, extras);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void success(JSONObject result) {

	}
}

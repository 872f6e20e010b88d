/*
 * Lists job names from a string array as checkable grid cells and forwards the chosen ones to
 * RegisterActivityType_. init wraps each name in a map with status set to false and gives the list
 * to a WArrayAdapter using CheckBoxHolder. onClickHandle converts the same list to a string when
 * the next-step button is pressed. The outgoing bundle is new and holds only jobtags, so nothing
 * from this activity's own intent is passed along. Umeng page tracking starts in onResume and ends
 * in onPause under mPageName.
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
public class RegisterJobs extends RegisterBaseActivity {

	@ViewById(R.id.sg_otehr_info_select)
	ShowAllGridView mGridView;
	@ViewById(R.id.tv_title)
	TextView mTitle;

	@StringArrayRes(R.array.newJobs)
	String[] mJobs;

	/**
	 * One map per job, in array order, keyed name and status; the adapter and the next-step
	 * handler share this same list.
	 */
	private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
	private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;


	private final String mPageName = "RegisterJobs";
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
				R.string.select_job);
		mTitle.setText(R.string.select_job_tip);
		for (int i = 0, l = mJobs.length; i < l; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mJobs[i]);
			map.put("status", false);
			mlist.add(map);
		}
		
		mAdapter = new WArrayAdapter<Map<String, Object>, CheckBoxHolder>(
				RegisterJobs.this, mlist, new CheckBoxHolder());
		mGridView.setAdapter(mAdapter);

	}

	@Click({ R.id.btn_next_step, R.id.commonui_actionbar_left_container })
	void onClickHandle(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:// 返回上一步
			onBackPressed();
			break;
		case R.id.btn_next_step: // 下一步
			// The list is read at click time rather than cached; an empty string counts as nothing
			// chosen and keeps the user here with a toast.
			String str = StringValidate.getStringCollection(mlist).toString();
			if ("".equals(str)) {
				ToastUtil.showShort("至少选择一项职业");
				return;
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("jobtags", str);
				Common.openActivity(this, RegisterActivityType_.class, bundle);
			}
			break;
		}
	}


	@Override
	public void success(JSONObject result) {

	}
}

/*
 * Lets a registering user pick dating-intent options from a checkbox grid and passes the choice on
 * to the next registration step. init fills mlist with one map per option string, using the female
 * array when rBean.sex is 0, and binds the list to the grid through WArrayAdapter. On the
 * next-step click the selection is collected into a string, stored in the received intent extras
 * under datingconcept, and carried on to RegisterPurposes_.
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
public class RegisterSense extends RegisterBaseActivity {
	private final String mPageName = "RegisterSense";
	
	@ViewById(R.id.tv_title) TextView mTitle;
	@ViewById(R.id.sg_otehr_info_select) ShowAllGridView mGridView;
	
	@StringArrayRes(R.array.sense_male) String[] mSense;
	@StringArrayRes(R.array.sense_female) String[] femaleSense;

	/**
	 * Backing rows for the grid. The list is created in the constructor so it already exists when
	 * init appends to it. The next-step click reads it back to collect what was ticked.
	 */
	private List<Map<String, Object>> mlist;
	private WArrayAdapter<Map<String, Object>, CheckBoxHolder> mAdapter;

	private Bundle intentExtras;

	public RegisterSense(){
		mlist = new ArrayList<Map<String,Object>>();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause, so Umeng tracks this
		// page under mPageName.
		MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@AfterViews void init() {
		
		mActionBar.setLeftImage(R.drawable.ic_arrow_left)
				  .setTitle(R.string.select_sense);
		
		mTitle.setText(R.string.select_sense_tip);
		intentExtras = getIntent().getExtras();
		
		// A sex of 0 replaces mSense with the female array; any other value keeps the male array.
		if(rBean.sex == 0){
			mSense = femaleSense;
		}
		
		int len = mSense.length;
		for(int i=0;i<len;i++){
			// Each row holds the option text under name and its checked flag under status, which
			// starts false.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mSense[i]);
			map.put("status", false);
			mlist.add(map);
		}
		mAdapter = new WArrayAdapter<Map<String,Object>, CheckBoxHolder>(this, mlist, new CheckBoxHolder());
		mGridView.setAdapter(mAdapter);
	}
	
	@Override
	public void success(JSONObject json) {
		
	}
	
	@Click({R.id.btn_next_step, R.id.commonui_actionbar_left_container})
	void onClickHandle(View v){
		switch(v.getId()){
			case R.id.btn_next_step:
				 // An empty string from the collected selection means nothing was ticked, so the
				 // toast is shown and navigation stops.
				 String mParams = StringValidate.getStringCollection(mlist).toString();
				 if ("".equals(mParams)) {
						ToastUtil.showShort("请至少选择一项交友意向");
						return;
					} else {
						// intentExtras comes from getIntent().getExtras(), so this step relies on
						// the previous screen having sent extras. The same bundle, with
						// datingconcept added, carries the earlier answers forward.
						intentExtras.putString("datingconcept", mParams);
						Common.openActivity(this, RegisterPurposes_.class, intentExtras);
					}
				break;
			case R.id.commonui_actionbar_left_container:
				onBackPressed();
				break;
		}
	}
}

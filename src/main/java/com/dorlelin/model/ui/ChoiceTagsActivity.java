/*
 * Lets the user pick up to six tags from the "tags" string array and submit them for a target
 * user. Each tag is a TagCheckBox in a FlowLayout, and a click toggles its selected state and adds
 * or removes its trimmed text in selectTag. The add button sends selectTag, joined by commas,
 * together with the target uid to "a/addImagetag" through SetTagsTask. A result code of 1 closes
 * the screen with RESULT_OK.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.FlowLayout;
import com.dorlelin.model.widget.TagCheckBox;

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

@EActivity(R.layout.activity_tags)
public class ChoiceTagsActivity extends HeaderActivity {
	@ViewById(R.id.fl_usertag)
	FlowLayout mFlowLayout;

	@StringArrayRes(R.array.tags)
	String[] tags;
	
	private Context mContext;
	private List<String> selectTag = new ArrayList<String>();
	private Map<String, Object> parameters;
	private int uid;
	
	@AfterViews
	void inintActivity(){
		parameters = new HashMap<String, Object>();
		mContext=this;
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&!bundle.isEmpty()){
			// uid stays 0 when the intent has no extras.
			uid = bundle.getInt("uid");
		}
		
		mActionBar.setTitle(R.string.addtags).setLeftImage(R.drawable.ic_arrow_left);
		initFlowLayout();
	}
	
	

	@SuppressWarnings("deprecation")
	private void initFlowLayout() {

		mFlowLayout.removeAllViews();
		mFlowLayout.setMaxCount(3);
		// All tags share one layout params object, so each gets the same top margin.
		int margin = (int) getResources().getDimension(R.dimen.x38);
		int padding = (int) getResources().getDimension(R.dimen.x40);
		mFlowLayout.setMarginTB(padding, 0);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = margin;
		TagCheckBox view;
		for (int i = 0; i < tags.length; i++) {

			view = (TagCheckBox) LayoutInflater.from(mContext).inflate(
					R.layout.flow_layout_item, null);
			
			view.setText(tags[i]);			
			// Flips whatever selected state the newly inflated item starts with.
			view.setSelected(!view.isSelected());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TagCheckBox tgb = (TagCheckBox) v;
					// 已选满6个时只允许取消已选的标签
					if(selectTag.size()>=6 && !selectTag.contains(tgb.getText().toString().trim())){
						TipDialog.getDialog(mContext, "您一次只能选择6个标签", null, null).show();
					}else{
						tgb.setSelected(!tgb.isSelected());
						changeSelect(tgb.getText().toString().trim());
					}
				}
			});
			view.setLayoutParams(lp);
			
			mFlowLayout.addView(view);
		}
		
		mFlowLayout.invalidate();
		// 0 is View.VISIBLE.
		mFlowLayout.setVisibility(0);
	}
	
	@Click({R.id.commonui_actionbar_left_container,R.id.tv_addTags})
	void myclick(View v){
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;

		case R.id.tv_addTags:
			parameters.put("targetUid", uid);
			// List.toString gives "[sweet, tall]", and removing the brackets and spaces sends
			// "sweet,tall"; with no tags selected the value is empty. Each press overwrites the
			// same keys.
			parameters.put("imagetags", selectTag.toString().replace("[", "").replace("]", "").replace(" ", ""));
			toDoTagNetWork("a/addImagetag", parameters);
			break;
		}
	}
	
	private void changeSelect(String tags){
		// The box and the list are toggled together, so selectTag always matches the selected
		// boxes.
		if(selectTag.contains(tags)){
			selectTag.remove(selectTag.indexOf(tags));
		}else{
			selectTag.add(tags);
		}
	}

	public void toDoTagNetWork(String urlStr, Map<String, Object> parameters) {
		SetTagsTask requst = new SetTagsTask(urlStr);
		requst.init(this, parameters, true);
		requst.execute();
	}

	public class SetTagsTask extends AsyncHandle {
		
		private String urlStr;
		
		public SetTagsTask(String urlStr) {
			super();
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// Only code 1 shows feedback and finishes; any other code leaves the screen open with
			// no message from this method.
			if (1 == this.code) {
				ToastUtil.showShort("添加成功!");
				ChoiceTagsActivity.this.setResult(RESULT_OK);
				ChoiceTagsActivity.this.finish();
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

	}
}

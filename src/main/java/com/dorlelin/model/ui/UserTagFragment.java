/*
 * Shows one user's tags as colored, checked chips in a flow layout, and lets other users open a
 * tag chooser for that user. When the views are ready, it reads the target uid from the fragment
 * arguments and fetches the tags through SetTagsTask. The task's handleData splits the
 * comma-joined tag string and passes it to initFlowLayout, which reorders the tags with reRank and
 * inflates one TagCheckBox per tag. The uid, bundle and parameters map set in initActivity are
 * reused by the add-tag click and by onActivityResult, which fetches again after the chooser
 * returns RESULT_OK for request code 64.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.FlowLayout;
import com.dorlelin.model.widget.TagCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 标签
 * 
 */
@EFragment(R.layout.fragment_tag)
public class UserTagFragment extends BaseFragment  {

	@ViewById(R.id.fl_usertag)
	FlowLayout mFlowLayout;

	@ViewById(R.id.tv_add_usertag)
	TextView mAddTag;

	private Context mContext;

	/**
	 * Color resource ids read from the tags_color array; chips take them in order and wrap around.
	 */
	private ArrayList<Integer> colorResIds = new ArrayList<Integer>();

	private Bundle bundle;
	
	/**
	 * Position of the next color in colorResIds; it is never reset, so a reload continues the
	 * color cycle where the last load stopped.
	 */
	private int index;

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	private int uid;
	private Map<String, Object> parameters;

	@AfterViews
	void initActivity() {
		bundle = getArguments();
		parameters = new HashMap<>();
		// Without arguments no uid is read and no request is sent, so uid stays 0 and no chips are
		// built.
		if (bundle != null && !bundle.isEmpty()) {
			uid = bundle.getInt("uid");
			parameters.put("targetUid", uid);
			toDoTagNetWork("l/listUserImagetags", parameters, false);
		} 
		mContext = getActivity();
		TypedArray tagColors = getResources().obtainTypedArray(R.array.tags_color);
		Common.changeXMLDataToIds(tagColors, colorResIds);
	}

	private void initFlowLayout(String[] tags) {
		// Clearing first keeps a reload from adding a second set of chips.
		mFlowLayout.removeAllViews();
		mFlowLayout.setMaxCount(3);
		int topMagin = (int) getResources().getDimension(R.dimen.x38);
		mFlowLayout.setMarginTB((int) getResources().getDimension(R.dimen.x40), 0);
		List<String> list=reRank(tags);
		// One params object is shared by every chip, so all chips get the same top margin.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMagin;
		for (int i=0;i<list.size();i++) {
			TagCheckBox view = (TagCheckBox) LayoutInflater.from(mContext).inflate(R.layout.flow_layout_item, null);
			view.setText(list.get(i));
			// Wrapping before the read keeps index within 0..size-1; with three colors the chips
			// get colors 0,1,2,0,1 and so on.
			if(index==colorResIds.size()){
				index=0;
			}
			view.setSelectedColorRes(colorResIds.get(index++));
			// Toggles whatever checked state the inflated chip starts in.
			view.setChecked(!view.isChecked());
			view.setLayoutParams(lp);
			mFlowLayout.addView(view);
		}
		mFlowLayout.invalidate();
		mFlowLayout.setVisibility(View.VISIBLE);
	}

	@Click(R.id.tv_add_usertag)
	void myclick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_usertag:
			// When the signed-in uid equals the displayed uid, a tip dialog is shown and the
			// chooser is not opened.
			if(userInfoDPB.getUid()==uid){
				TipDialog.getDialog(mContext, "你不能为自己添加标签", null, null).show();
			}else{
				// Request code 64 is the value onActivityResult matches to reload the tags.
				Common.openActivity(mContext,ChoiceTagsActivity_.class, bundle,64);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Groups tags by length into triples, then appends the rest shortest first. For example, tags
	 * abcd, ab, a, abc, xy and zw give the triple abcd, ab, a. No one-character tag is left, so
	 * the second loop is skipped. The third loop gives abc, zw, xy, taking the second
	 * two-character tag before the first.
	 */
	private List<String> reRank(String[] data) {
		List<String> allList=new ArrayList<String>();
		List<String> oneWord=new ArrayList<String>();
		List<String> twoWord=new ArrayList<String>();
		List<String> threeWord=new ArrayList<String>();
		List<String> fourWord=new ArrayList<String>();
		List<String> tempData=new ArrayList<String>();
		for(int i=0;i<data.length;i++){
			String content=data[i];
			switch(content.length()){
			case 1:
				oneWord.add(content);
				break;
			case 2:
				twoWord.add(content);
				break;
			case 3:
				threeWord.add(content);
				break;
			case 4:
				fourWord.add(content);
				break;
			}
		}
		while(fourWord.size()>0&&twoWord.size()>0&&oneWord.size()>0){
			tempData.add(fourWord.get(0));
			fourWord.remove(0);
			tempData.add(twoWord.get(0));
			twoWord.remove(0);
			tempData.add(oneWord.get(0));
			oneWord.remove(0);
			allList.addAll(tempData);
			tempData.clear();
		}
		while(threeWord.size()>0&&twoWord.size()>0&&oneWord.size()>0){
			tempData.add(threeWord.get(0));
			threeWord.remove(0);
			tempData.add(twoWord.get(0));
			twoWord.remove(0);
			tempData.add(oneWord.get(0));
			oneWord.remove(0);
			allList.addAll(tempData);
			tempData.clear();
		}
		
		while(threeWord.size()>0&&twoWord.size()>=2){
			tempData.add(threeWord.get(0));
			threeWord.remove(0);
			tempData.add(twoWord.get(1));
			twoWord.remove(1);
			tempData.add(twoWord.get(0));
			twoWord.remove(0);
			allList.addAll(tempData);
			tempData.clear();
		}
		
		// Leftovers follow the groups, shortest first; a tag longer than four characters matched
		// no case above and is dropped.
		allList.addAll(oneWord);
		allList.addAll(twoWord);
		allList.addAll(threeWord);
		allList.addAll(fourWord);
		return allList;
	}

	// 喜好标签
	public void toDoTagNetWork(String str, Map<String, Object> parameters,Boolean isdialg) {
		UserTagFragment.SetTagsTask requst = new UserTagFragment.SetTagsTask(str);
		requst.init(mContext, parameters,isdialg);
		requst.execute();
	}

	public class SetTagsTask extends AsyncHandle {
		private String urlStr;

		public SetTagsTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// Only code 1 with an imagetags field updates the chips, and the literal text "null"
			// leaves them as they are. An empty string splits into one empty tag, which reRank
			// drops because its length matches no case.
			if (1 == code && json.has("imagetags")) {
				String tags = json.getString("imagetags");
				if (!tags.equals("null")) {
					initFlowLayout(tags.split(","));
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only after a confirmed choice, and it passes true for isdialg, unlike
		// the initial load.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 64:
				uid = bundle.getInt("uid");
				parameters.put("targetUid", uid);
				toDoTagNetWork("l/listUserImagetags", parameters, true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Profile editing screen. Once the views are injected, inint builds the height, weight, degree and
 * marriage gallery adapters, then intview requests d/showUserinfo for the current uid. UserRequest
 * parses the returned userinfo into cUserInfo and calls inintView to fill the widgets. birth,
 * province and city are set both by that load and by the date and location pickers. The save click
 * reads those fields together with the current widget values and posts them to d/changeUserinfo.
 * On response code 1, it reports success, sets RESULT_OK and goes back.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.GalleryAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ComplateUserInfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheetDate;
import com.dorlelin.model.widget.ActionSheetLocation;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_normalinfo)
public class EditNormalInfoActivity  extends HeaderActivity{
	/**
	 * Page name passed to MobclickAgent when the page starts and ends.
	 */
	private final String mPageName = "EditNormalInfoActivity"; 
	@ViewById(R.id.tv_edit_username) EditText username;
	@ViewById(R.id.tv_edit_birthday) TextView birthday;
	@ViewById(R.id.tv_text_soliloquy) TextView soliloquy;
	@ViewById(R.id.tv_text_sayhi) TextView sayhi;
	@ViewById(R.id.tv_edit_location) TextView location;
	@ViewById(R.id.tv_edit_height) Gallery height;
	@ViewById(R.id.tv_edit_weight) Gallery weight;
	@ViewById(R.id.tv_edit_degree) Gallery degree;
	@ViewById(R.id.tv_edit_marriage) Gallery marriage;
	@ViewById(R.id.tv_edit_QQ) EditText QQ;
	@ViewById(R.id.tv_edit_wchat) EditText wchat;
	@ViewById(R.id.tv_edit_phone) TextView phone;
	@ViewById(R.id.binding_phone) TextView binding;
	private GalleryAdapter heightAdapter,weightAdapter,degreeAdapter,marriageAdapter,incomeAdapter;
	@StringArrayRes(R.array.income) String[] array_income;
	@StringArrayRes(R.array.degree) String[] array_degree;
	@StringArrayRes(R.array.marriage) String[] array_marriage;
	/**
	 * Filled in inint; their entries carry "cm" and "kg" suffixes, which is what inintView relies
	 * on when it matches the stored height and weight.
	 */
	private String[] array_weight, array_hight; 
	/**
	 * Stays null until the profile load succeeds; save does nothing while it is null.
	 */
	private ComplateUserInfo cUserInfo;
	private String province,city;
	private ActionSheetDate sheetStartDay;
	/**
	 * Holds the profile's birthday after load, is replaced by the date picker, and is sent as
	 * "birthday" on save.
	 */
	private  long  birth; 
	private  String  birth1;
	private ActionSheetLocation mSelectNowLocation;
	/**
	 * Created once in inint and reused for every save, so each save overwrites the same keys.
	 */
	private Map<String, Object> parameters;
	/**
	 * Request codes for WriteContentActivity_; onActivityResult uses them to decide which text
	 * view receives the returned content.
	 */
	private static final int SOLILOQUYCONTENT = 1,SAYHICONTENT = 2; 
	/**
	 * Pairs with onPause so that each analytics page start has a matching end.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd( mPageName );
		MobclickAgent.onPause(this);
	}
	@AfterViews void inint(){
		parameters = new HashMap<String, Object>();
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.user_info);
		sheetStartDay = new ActionSheetDate(this, 1);
		sheetStartDay.setCompeteListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sheetStartDay.dismiss();
				// In seconds, as the profile loads and saves it.
				birth = sheetStartDay.getBirthdayDateline() / 1000;
				birthday.setText( Common.sgmdate("yyyy年MM月dd日", birth, false)); 
			}
		});
		// Makes the date picker's wheels cyclic.
		sheetStartDay.setWheelIsCyclic(true);
		
		array_hight = StringValidate.getArrayString(148, 2, 26, "cm");
		array_weight = StringValidate.getArrayString(34, 1, 66, "kg");
		heightAdapter = new GalleryAdapter(array_hight, this);
		weightAdapter = new GalleryAdapter(array_weight, this);
		degreeAdapter = new GalleryAdapter(array_degree, this);
		incomeAdapter = new GalleryAdapter(array_income, this);
		marriageAdapter = new GalleryAdapter(array_marriage, this);
		height.setAdapter(heightAdapter);
		weight.setAdapter(weightAdapter);
		degree.setAdapter(degreeAdapter);
		marriage.setAdapter(marriageAdapter);
		
		// The profile is requested only after the galleries have adapters, so inintView's
		// setSelection calls have items to select.
		intview();
	}
	private void intview(){
		UserRequest request = new UserRequest();
		// This local map shadows the parameters field, so the load request leaves the save map
		// untouched.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("targetUid", userInfoDPB.getUid());  
		request.init(this, parameters, true);
		request.execute();
	}
	@Click({R.id.commonui_actionbar_left_container,R.id.tv_edit_birthday,R.id.tv_text_soliloquy,R.id.tv_text_sayhi,R.id.tv_edit_location,R.id.btn_save_edit_info,R.id.binding_phone})
	void onMyClick(View v){
		// One handler serves all the listed ids, which are told apart by the clicked view's id.
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.tv_edit_birthday:
			// Tapping the birthday field again closes the open date picker instead of reopening
			// it.
			if(sheetStartDay.isShowing()){
				sheetStartDay.dismiss();
			}else{
				sheetStartDay.show();
			}
			break;
		case R.id.tv_text_soliloquy:{
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.soliloquy));
			bundle.putString("content", soliloquy.getText().toString());
			// Opens the text editor with the current text; the edited text comes back through
			// onActivityResult under SOLILOQUYCONTENT.
			Common.openActivity(this, WriteContentActivity_.class, bundle, SOLILOQUYCONTENT);
		}
			break;
		case R.id.tv_text_sayhi:{
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.sayhi));
			bundle.putString("content", sayhi.getText().toString());
			Common.openActivity(this, WriteContentActivity_.class, bundle, SAYHICONTENT);
		}
			break;
		case R.id.tv_edit_location:
		{
			// The location sheet is created on first use and reused after that, so its listener is
			// only attached once.
			if(mSelectNowLocation==null){
				mSelectNowLocation = new ActionSheetLocation(this, "", 0, "");
				mSelectNowLocation.setCompeteListenter(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectNowLocation.dismiss();
						Object[] mCurValue = mSelectNowLocation.getValue();
						// Entries 2 and 3 of the sheet's value are read as province and city, and
						// both are kept for the save request.
						province = mCurValue[2].toString();
						city = mCurValue[3].toString(); 
						location.setText(mCurValue[2].toString() + " "
								+ mCurValue[3].toString());
					}
				});
			}
			if (mSelectNowLocation.isShowing())
				mSelectNowLocation.dismiss();
			else
				mSelectNowLocation.show();
			break;}
		case R.id.binding_phone:
			Common.openActivity(this, BindingPhone_.class);
			break;
		case R.id.btn_save_edit_info:
		{	
			UpdateUserInfos request = new UpdateUserInfos();
			// Without a loaded profile there is no uid to send, so the save is skipped.
			if (cUserInfo == null)
				break;
			parameters.put("targetUid", cUserInfo.uid);
			parameters.put("username", username.getText().toString().trim());
			parameters.put("birthday", birth);
			parameters.put("provinceName", province);
			parameters.put("cityName", city);
			parameters.put("soliloquy", soliloquy.getText().toString().trim());
			parameters.put("sayhimsg",sayhi.getText().toString().trim());
			// Height and weight are read from the adapters' current items, with units passed,
			// while degree and marriage below send the selected index.
			parameters.put("height",heightAdapter.getCurrentItem("cm"));
			parameters.put("weight",weightAdapter.getCurrentItem("kg"));
			parameters.put("emotstat",marriageAdapter.getCurrentIndex());
			parameters.put("degree",degreeAdapter.getCurrentIndex());
			parameters.put("qq", QQ.getText().toString().trim());
			parameters.put("wx", wchat.getText().toString().trim());
			parameters.put("telephone", phone.getText().toString().trim());
			// The model flag is sent as 1 or 0.
			parameters.put("ismodel", userInfoDPB.isIsmodel()?1:0);
			request.init(this, parameters, true);
			request.execute();
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps the adapter's record of the selected position in step with the gallery, so save reads
	 * what is on screen.
	 */
	@ItemSelect(R.id.tv_edit_height) void HeightAdapterSelected(boolean selected, int position){
		heightAdapter.setCurrentSelectPosition(position);
	}
	@ItemSelect(R.id.tv_edit_weight) void WeightAdapterSelected(boolean selected, int position){
		weightAdapter.setCurrentSelectPosition(position);
	}
	@ItemSelect(R.id.tv_edit_degree) void DegreeAdapterSelected(boolean selected, int position){
		degreeAdapter.setCurrentSelectPosition(position);
	}
	@ItemSelect(R.id.tv_edit_marriage) void MarriageAdapterSelected(boolean selected, int position){
		marriageAdapter.setCurrentSelectPosition(position);
	}
	class UserRequest extends AsyncHandle {  
        @Override  
        protected String runTask(Map<String, Object> parameters) {  
            String json = null;  
            json = WebSyncApi.submitrequest("d/showUserinfo", parameters);
            return json;  
        }  
        @Override  
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
        	// Fills the form only when the response code is 1 and the reply contains a userinfo
        	// object.
        	if (1 == code) {  
        		if(json.has("userinfo")){
        			// Converts the userinfo JSON to text and parses it with fastjson into
        			// ComplateUserInfo.
        			cUserInfo = JSON.parseObject(json.getJSONObject("userinfo").toString(), ComplateUserInfo.class);
        			if(cUserInfo!=null)
        				inintView();
        		}
        	}  
        }  
    }
	class UpdateUserInfos extends AsyncHandle {  
		@Override  
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("d/changeUserinfo", parameters);
		}     
		@Override  
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				ToastUtil.showShort("修改资料成功");
				// Sets RESULT_OK before closing, so a caller that started this screen for a result
				// can see the success.
				setResult(RESULT_OK);
				onBackPressed();
			}  
		}  
	}
	public void inintView(){
		username.setText(cUserInfo.username);
		// Keeps the loaded birthday, so a save without using the date picker sends the same value
		// back.
		birth = cUserInfo.birthday;
		birthday.setText( Common.sgmdate("yyyy年MM月dd日", cUserInfo.birthday,false));
		soliloquy.setText(cUserInfo.soliloquy);
		sayhi.setText(cUserInfo.sayhimsg);
		province = cUserInfo.provinceName;
		city = cUserInfo.cityName;
		location.setText(province+" "+city);
		// Finds the gallery entry for a label built as the stored number plus the unit, for
		// example 170 becomes "170cm".
		height.setSelection(StringValidate.findIndex(array_hight, cUserInfo.height+"cm"));
		weight.setSelection(StringValidate.findIndex(array_weight, cUserInfo.weight+"kg"));
		// A stored value of 0 selects index 1; any other value v selects index v-1, so a degree of
		// 3 selects index 2.
		degree.setSelection((cUserInfo.degree==0?1:cUserInfo.degree-1));
		marriage.setSelection(cUserInfo.emotstat!=0?cUserInfo.emotstat-1:1);
		QQ.setText(cUserInfo.qqnumber);
		wchat.setText(cUserInfo.wxnumber);
		// With no phone number on file, the binding entry is shown; otherwise the number is
		// displayed and the entry is hidden.
		if(StringUtils.isEmpty(cUserInfo.telephone)){
			binding.setVisibility(View.VISIBLE);
		}else{
			phone.setText(cUserInfo.telephone);
			binding.setVisibility(View.GONE);
		}
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results that carry an Intent are applied, and the edited text is read from the
		// "content" extra.
		if (Activity.RESULT_OK == resultCode && data!=null) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case SOLILOQUYCONTENT:
				soliloquy.setText(bundle.getString("content"));
				break;
			case SAYHICONTENT:
				sayhi.setText(bundle.getString("content"));
				break;
			default:
				break;
			}			
		}  
	}
}

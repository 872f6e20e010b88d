/*
 * Loads a user's profile, lets it be edited, and saves it back, with extra body-measurement
 * fields. After the views are bound, inint builds the value lists and gallery adapters, then
 * intview requests the profile from "d/showUserinfo". The parsed ComplateUserInfo is kept in
 * cUserInfo, and inintView copies it into the widgets. Gallery choices are mirrored into their
 * adapters, the date and location sheets write birth, province and city, and two texts come back
 * from WriteContentActivity_ through onActivityResult. The save click gathers all of this shared
 * state into one request to "d/changeUserinfo", and does nothing until the profile load has set
 * cUserInfo.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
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

/**
 * 修改个人信息界面 如果是模特要多一些信息
 */
@EActivity(R.layout.activity_edit_modelinfo)
public class EditModelInfoActivity extends HeaderActivity {
	/**
	 * Created once in inint and reused, so each click on the birthday label only toggles the same
	 * sheet open or closed.
	 */
	private ActionSheetDate sheetStartDay;
	@ViewById(R.id.tv_edit_username)
	EditText username;
	@ViewById(R.id.tv_edit_birthday)
	TextView birthday;
	@ViewById(R.id.tv_edit_location)
	TextView location;
	@ViewById(R.id.tv_text_soliloquy)
	TextView soliloquy;
	@ViewById(R.id.tv_text_sayhi)
	TextView sayhi;
	/**
	 * Birthday as sent on save. It is set from the loaded profile in inintView and replaced
	 * whenever a date is confirmed in sheetStartDay.
	 */
	private long birth;

	/**
	 * Used for both the page-start and page-end analytics calls, so the two calls report the same
	 * page name.
	 */
	private final String mPageName = "EditUserInfoActivity";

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

	/**
	 * Request codes for WriteContentActivity_. onActivityResult uses them to decide which text
	 * view receives the returned content.
	 */
	private final static int SOLILOQUYCONTENT = 1;
	private final static int SAYHICONTENT = 2;
	/**
	 * Sent as provinceName and cityName. They keep the loaded values unless the location sheet is
	 * confirmed.
	 */
	private String province;
	private String city;
	/**
	 * Built on the first location click only, then reused for later clicks.
	 */
	private ActionSheetLocation mSelectNowLocation;
	// 拍摄特质 身高 体重 胸 腰 臀 鞋子size 鞋子/鞋子尺码/肩宽 这几个从网络上获取回来
	// 如果是模特就会多出拍摄特质
	@ViewById(R.id.tv_edit_height)
	Gallery height;
	private GalleryAdapter heightAdapter;
	/**
	 * Lookup lists for the galleries. inintView searches them for loaded values built in the same
	 * form, such as height plus "cm", so the suffix given here must match the one used there.
	 */
	private String[] array_hight;
	@ViewById(R.id.tv_edit_weight)
	Gallery weight;
	private GalleryAdapter weightAdapter;
	private String[] array_weight;
	@ViewById(R.id.tv_edit_degree)
	Gallery degree;
	private GalleryAdapter degreeAdapter;
	// 学历
	@StringArrayRes(R.array.degree)
	String[] array_degree;
	@ViewById(R.id.tv_edit_marriage)
	Gallery marriage;
	private GalleryAdapter marriageAdapter;
	// 婚姻状况
	@StringArrayRes(R.array.marriage)
	String[] array_marriage;

	@ViewById(R.id.tv_text_hair_color)
	TextView hairColor;
	@ViewById(R.id.tv_text_eye_color)
	TextView eyeColor;
	@ViewById(R.id.tv_text_style)
	TextView style;
	@ViewById(R.id.tv_text_type)
	TextView type;
	@ViewById(R.id.tv_text_job)
	TextView job;
	@ViewById(R.id.tv_text_honour)
	EditText honour;
	@ViewById(R.id.tv_text_experience)
	EditText experience;
	@ViewById(R.id.tv_chest)
	Gallery chest;
	private GalleryAdapter chestAdapter;
	@StringArrayRes(R.array.income)
	String[] array_income;
	private String[] array_chest;

	@ViewById(R.id.tv_waist)
	Gallery waist;
	private GalleryAdapter waistAdapter;
	private String[] array_waist;
	// 臀围
	@ViewById(R.id.tv_hips)
	Gallery hips;
	private GalleryAdapter hipsAdapter;
	private String[] array_hips;

	// 罩杯
	@ViewById(R.id.tv_cups)
	Gallery cups;
	private GalleryAdapter cupsAdapter;

	@StringArrayRes(R.array.cups)
	String[] array_cups;

	@ViewById(R.id.tv_shoes)
	Gallery shoes;
	private GalleryAdapter shoesAdapter;
	private String[] array_shoes;
	@ViewById(R.id.tv_shoulder)
	Gallery shoulder;
	private GalleryAdapter shoulderAdapter;
	private String[] array_shoulder;

	@ViewById(R.id.binding_phone)
	TextView binding;
	@ViewById(R.id.tv_edit_phone)
	TextView phone;

	@ViewById(R.id.ll_sexstate)
	LinearLayout sexstate;

	@ViewById(R.id.tv_edit_QQ)
	EditText QQ;
	@ViewById(R.id.tv_edit_wchat)
	EditText wchat;

	/**
	 * Adapters and value lists are set up before intview starts the profile request. This order
	 * matters because inintView's setSelection and findIndex calls, and the save's getCurrentItem
	 * calls, rely on them.
	 */
	@AfterViews
	void inint() {

		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
				R.string.user_info);

		sheetStartDay = new ActionSheetDate(this, 1);
		sheetStartDay.setCompeteListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sheetStartDay.dismiss();
				// birth is what the save button sends, in seconds as loaded, so picking a date
				// here changes the submitted birthday, not just the label.
				birth = sheetStartDay.getBirthdayDateline() / 1000;
				birthday.setText(Common.sgmdate("yyyy年MM月dd日", birth,
						false));
			}
		});
		// 设置是否为循环模式
		sheetStartDay.setWheelIsCyclic(true);

		// Each list pairs with an adapter below. Height, weight and shoulder entries carry a unit
		// suffix; chest, waist, hips and shoes entries have none.
		array_hight = StringValidate.getArrayString(148, 2, 26, "cm");
		array_weight = StringValidate.getArrayString(34, 1, 66, "kg");
		array_chest = StringValidate.getArrayString(49, 1, 60, null);
		array_waist = StringValidate.getArrayString(39, 1, 40, null);
		array_hips = StringValidate.getArrayString(59, 1, 60, null);
		array_shoes = StringValidate.getArrayString(29, 1, 15, null);
		array_shoulder = StringValidate.getArrayString(30, 1, 15, "cm");
		heightAdapter = new GalleryAdapter(array_hight, this);
		weightAdapter = new GalleryAdapter(array_weight, this);
		degreeAdapter = new GalleryAdapter(array_degree, this);
		marriageAdapter = new GalleryAdapter(array_marriage, this);
		chestAdapter = new GalleryAdapter(array_chest, this);
		waistAdapter = new GalleryAdapter(array_waist, this);
		hipsAdapter = new GalleryAdapter(array_hips, this);
		cupsAdapter = new GalleryAdapter(array_cups, this);
		shoesAdapter = new GalleryAdapter(array_shoes, this);
		shoulderAdapter = new GalleryAdapter(array_shoulder, this);
		height.setAdapter(heightAdapter);
		weight.setAdapter(weightAdapter);
		degree.setAdapter(degreeAdapter);
		marriage.setAdapter(marriageAdapter);
		waist.setAdapter(waistAdapter);
		chest.setAdapter(chestAdapter);
		hips.setAdapter(hipsAdapter);
		cups.setAdapter(cupsAdapter);
		shoes.setAdapter(shoesAdapter);
		shoulder.setAdapter(shoulderAdapter);
		intview();
	}

	private void intview() {
		// The profile is fetched for userInfoDPB's uid. The save later sends cUserInfo.uid from
		// this response as targetUid.
		UserRequest request = new UserRequest();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("targetUid", userInfoDPB.getUid());
		request.init(EditModelInfoActivity.this, parameters, true);
		request.execute();

	}

	/**
	 * Null until a successful load. The save click checks it, and it supplies the tag values that
	 * the save resends unchanged.
	 */
	private ComplateUserInfo cUserInfo;

	class UserRequest extends AsyncHandle {

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("d/showUserinfo", parameters);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {

			// Only code 1 with a "userinfo" object fills the form. Any other response leaves the
			// views as they are, and cUserInfo stays null, so saving stays disabled.
			if (1 == this.code) {

				if (json.has("userinfo")) {
					// The nested object is turned back into a string and parsed with fastjson into
					// ComplateUserInfo.
					cUserInfo = JSON.parseObject(
							json.getJSONObject("userinfo").toString(),
							ComplateUserInfo.class);
					if (null != cUserInfo) {
						inintView();
					}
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
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {

			// On success, the result is set to RESULT_OK before onBackPressed closes the screen,
			// so the caller can see that the profile changed.
			if (1 == this.code) {

				ToastUtil.showShort("修改资料成功");
				EditModelInfoActivity.this.setResult(Activity.RESULT_OK);
				EditModelInfoActivity.this.onBackPressed();
			}

		}
	}

	@Click({ R.id.tv_edit_birthday, R.id.tv_text_soliloquy, R.id.tv_text_sayhi,
			R.id.tv_edit_location, R.id.binding_phone, R.id.btn_save_edit_info,
			R.id.commonui_actionbar_left_container })
	void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_birthday:
			// Toggles the date sheet: a click while it is showing closes it instead of opening it
			// again.
			if (sheetStartDay.isShowing()) {
				sheetStartDay.dismiss();
			} else {
				sheetStartDay.show();
			}
			break;
		case R.id.tv_text_soliloquy:
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.soliloquy));
			// The current text is passed along as "content" so the editor opens with it. The reply
			// comes back under the same key.
			b.putString("content", soliloquy.getText().toString());
			Common.openActivity(EditModelInfoActivity.this,
					WriteContentActivity_.class, b, SOLILOQUYCONTENT);
			break;
		case R.id.tv_text_sayhi:
			Bundle b1 = new Bundle();
			b1.putString("title", getString(R.string.sayhi));
			b1.putString("content", sayhi.getText().toString());
			Common.openActivity(EditModelInfoActivity.this,
					WriteContentActivity_.class, b1, SAYHICONTENT);
			break;
		case R.id.tv_edit_location:// 省 市/直辖市 县/区
			if (mSelectNowLocation == null) {
				mSelectNowLocation = new ActionSheetLocation(this, "", 0, "");
				mSelectNowLocation.setCompeteListenter(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mSelectNowLocation.dismiss();
						// Only elements 2 and 3 of the sheet's value array are used: they become
						// the province and city, both for display and for the save.
						Object[] mCurValue = mSelectNowLocation.getValue();
						location.setText(mCurValue[2].toString() + " "
								+ mCurValue[3].toString());
						province = mCurValue[2].toString();
						city = mCurValue[3].toString();
					}
				});
			}
			if (mSelectNowLocation.isShowing()) {
				mSelectNowLocation.dismiss();
			} else {
				mSelectNowLocation.show();
			}
			break;
		case R.id.binding_phone:
			Common.openActivity(this, BindingPhone_.class);
			break;
		case R.id.btn_save_edit_info:
			// Skipping the save until the profile has loaded avoids sending targetUid and the tag
			// fields from a null cUserInfo.
			if (cUserInfo == null) {
				break;
			}
			UpdateUserInfos request = new UpdateUserInfos();
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("targetUid", cUserInfo.uid);
			parameters.put("username", username.getText().toString().trim());
			parameters.put("birthday", birth);
			parameters.put("provinceName", province);
			parameters.put("cityName", city);
			parameters.put("soliloquy", soliloquy.getText().toString().trim());
			parameters.put("sayhimsg", sayhi.getText().toString().trim());
			parameters.put("height",
					heightAdapter.getCurrentItem("cm"));
			parameters.put("weight",
					weightAdapter.getCurrentItem("kg"));
			parameters.put("chest", chestAdapter.getCurrentItem());
			parameters.put("waist", waistAdapter.getCurrentItem());
			parameters.put("hips", hipsAdapter.getCurrentItem());
			// Cups is sent only when userInfoDPB's sex is 0, the same case in which inintView
			// shows the sexstate layout.
			if (userInfoDPB.getSex() == 0) {
				parameters.put("cups", cupsAdapter.getCurrentItem());
			}
			parameters.put("shoes", shoesAdapter.getCurrentItem());
			parameters.put("shoulder", shoulderAdapter.getCurrentItem("cm"));
			parameters.put("haircolor", hairColor.getText().toString().trim());
			parameters.put("eyecolor", eyeColor.getText().toString().trim());
			parameters.put("emotstat",
					marriageAdapter.getCurrentIndex());
			parameters.put("degree",
					degreeAdapter.getCurrentIndex());
			// Style, hobby and job tags go back exactly as loaded, because no click handler here
			// edits them.
			parameters.put("styletags", cUserInfo.styletags);
			parameters.put("hobbytags", cUserInfo.hobbytags);
			parameters.put("jobtags", cUserInfo.jobtags);
			parameters.put("glory", honour.getText().toString().trim());
			parameters.put("workexperience", experience.getText().toString()
					.trim());
			parameters.put("qq", QQ.getText().toString().trim());
			parameters.put("wx", wchat.getText().toString().trim());
			// If the profile had no telephone, inintView never sets this view, so the save sends
			// whatever text the layout gives it.
			parameters.put("telephone", phone.getText().toString().trim());
			// The model flag is sent as 1 or 0 from userInfoDPB, not from the loaded profile.
			parameters.put("ismodel", userInfoDPB.isIsmodel() ? 1 : 0);

			request.init(EditModelInfoActivity.this, parameters, true);
			request.execute();
			break;

		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Each ItemSelect handler copies a gallery's position into its adapter. The save reads the
	 * adapters, not the galleries, so a gallery without this handler would send a stale value.
	 */
	@ItemSelect(R.id.tv_edit_height)
	void HeightAdapterSelected(boolean selected, int position) {
		heightAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_edit_weight)
	void WeightAdapterSelected(boolean selected, int position) {
		weightAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_edit_degree)
	void DegreeAdapterSelected(boolean selected, int position) {
		degreeAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_edit_marriage)
	void MarriageAdapterSelected(boolean selected, int position) {
		marriageAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_chest)
	void ChestAdapterSelected(boolean selected, int position) {
		chestAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_waist)
	void WaistAdapterSelected(boolean selected, int position) {
		waistAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_hips)
	void HipsAdapterSelected(boolean selected, int position) {
		hipsAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_cups)
	void CupsAdapterSelected(boolean selected, int position) {
		cupsAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_shoes)
	void ShoesAdapterSelected(boolean selected, int position) {
		shoesAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_shoulder)
	void ShoulderAdapterSelected(boolean selected, int position) {
		shoulderAdapter.setCurrentSelectPosition(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code says which text field the returned "content" belongs to.
		if (Activity.RESULT_OK == resultCode && null != data) {
			// Both request codes read the same "content" key that onMyClick put into the outgoing
			// bundle.
			Bundle b = data.getExtras();
			switch (requestCode) {
			case SOLILOQUYCONTENT:
				soliloquy.setText(b.getString("content"));
				break;
			case SAYHICONTENT:
				sayhi.setText(b.getString("content"));
				break;

			default:
				break;
			}
		}
	}

	public void inintView() {
		// The extra section is shown only when sex is 0. This matches the save, which includes
		// cups only in that case.
		if (userInfoDPB.getSex() == 0) {
			sexstate.setVisibility(View.VISIBLE);

		} else {
			sexstate.setVisibility(View.GONE);
		}
		username.setText(cUserInfo.username);
		// birth starts from the loaded value, so saving without choosing a new date resends the
		// stored birthday.
		birth = cUserInfo.birthday.intValue();
		birthday.setText(Common.sgmdate("yyyy年MM月dd日", cUserInfo.birthday.intValue(), false));
		soliloquy.setText(cUserInfo.soliloquy);
		sayhi.setText(cUserInfo.sayhimsg);
		province = cUserInfo.provinceName;
		city = cUserInfo.cityName;
		location.setText(province + " " + city);
		// adapter
		height.setSelection(StringValidate.findIndex(array_hight,
				cUserInfo.height + "cm"));
		weight.setSelection(StringValidate.findIndex(array_weight,
				cUserInfo.weight + "kg"));
		waist.setSelection(StringValidate.findIndex(array_waist, ""
				+ cUserInfo.waist));
		chest.setSelection(StringValidate.findIndex(array_chest, ""
				+ cUserInfo.chest));
		hips.setSelection(StringValidate.findIndex(array_hips, ""
				+ cUserInfo.hips));
		cups.setSelection(StringValidate.findIndex(array_cups, cUserInfo.cups));
		shoes.setSelection(StringValidate.findIndex(array_shoes, ""
				+ cUserInfo.shoes));
		// A stored shoulder of 0 opens the gallery at the "40cm" entry. Otherwise the stored value
		// plus "cm" is looked up.
		shoulder.setSelection(StringValidate.findIndex(array_shoulder,
				cUserInfo.shoulder.intValue() == 0 ? "40cm" : cUserInfo.shoulder + "cm"));
		// Stored degree and emotstat values are moved down by one to get gallery positions, and 0
		// maps to position 1. For example, degree 3 selects position 2, and emotstat 0 selects
		// position 1.
		degree.setSelection(cUserInfo.degree.intValue() == 0 ? 1 : cUserInfo.degree.intValue() - 1);
		marriage.setSelection(cUserInfo.emotstat.intValue() != 0 ? cUserInfo.emotstat.intValue() - 1
				: 1);
		hairColor.setText(cUserInfo.haircolor);
		eyeColor.setText(cUserInfo.eyecolor);
		style.setText(cUserInfo.styletags);
		type.setText(cUserInfo.hobbytags);
		job.setText(cUserInfo.jobtags);
		honour.setText(cUserInfo.glory);
		experience.setText(cUserInfo.workexperience);
		QQ.setText(cUserInfo.qqnumber);
		wchat.setText(cUserInfo.wxnumber);
		// When there is no telephone, the bind-phone entry is shown and the phone view is left
		// untouched. When there is one, it is displayed and the bind entry is hidden.
		if (StringUtils.isEmpty(cUserInfo.telephone)) {
			binding.setVisibility(View.VISIBLE);
		} else {
			phone.setText(cUserInfo.telephone);
			binding.setVisibility(View.GONE);
		}

	}
}

/*
 * Collects a new user's profile (name, birthday, body measurements, degree, marital status and
 * city) and submits it to the s/perfectui endpoint, moving on to RegisterJobs_ when success is
 * called. init starts Baidu location lookup, fills nine Gallery pickers from generated or resource
 * string arrays, and sets default selections. Each @ItemSelect handler copies the picked position
 * into its adapter, and the next-step branch later reads the values back from those adapters. City
 * and province come either from MyLocationListener or from the manual ActionSheetLocation, and the
 * next step is refused until both are set. The location client is stopped after the first fix or
 * in onDestroy.
 */
package com.dorlelin.model.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.GalleryAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheetDate;
import com.dorlelin.model.widget.ActionSheetLocation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONObject;

@EActivity(R.layout.activity_perfect_info)
public class RegisterPerfectInfo extends RegisterBaseActivity {

	@StringArrayRes(R.array.degree)
	String[] array_degree;
	@StringArrayRes(R.array.cups)
	String[] array_cups;
	@StringArrayRes(R.array.marriage)
	String[] array_marriage;

	private String[] array_hight;
	private String[] array_weight;
	private String[] array_chest;
	private String[] array_waist;
	private String[] array_hips;
	private String[] array_shoes;

	private GalleryAdapter heightAdapter;
	private GalleryAdapter weightAdapter;
	private GalleryAdapter degreeAdapter;
	private GalleryAdapter marriageAdapter;
	private GalleryAdapter chestAdapter;
	private GalleryAdapter waistAdapter;
	private GalleryAdapter hipsAdapter;
	private GalleryAdapter cupsAdapter;
	private GalleryAdapter shoesAdapter;


	@ViewById(R.id.et_username)
	EditText username;
	@ViewById(R.id.tv_birthday)
	TextView birthday;
	@ViewById(R.id.tv_height)
	Gallery height;
	@ViewById(R.id.tv_weight)
	Gallery weight;
	@ViewById(R.id.tv_degree)
	Gallery degree;
	@ViewById(R.id.tv_marriage)
	Gallery marriage;
	@ViewById(R.id.tv_shoes)
	Gallery shoes;
	@ViewById(R.id.tv_location)
	TextView mLocation;
	@ViewById(R.id.tv_notifi_message)
	TextView notifi_message;
	@ViewById(R.id.tv_chest)
	Gallery chest;
	@ViewById(R.id.tv_waist)
	Gallery waist;
	@ViewById(R.id.tv_hips)
	Gallery hips;
	@ViewById(R.id.tv_cups)
	Gallery cups;
	@ViewById(R.id.ll_cups)
	LinearLayout ll_cups;

	/**
	 * Set from the intent's type extra; when true, the username field is prefilled from the same
	 * extras.
	 */
	private boolean type = false;
	private ActionSheetDate sheetStartDay;
	/**
	 * Birthday value from the date sheet, refreshed whenever its completion button is pressed, and
	 * divided by 1000 before upload.
	 */
	private long birth;

	// LBS项目
	private String city;
	/**
	 * Both stay null until a location fix or a manual pick, and the next-step check refuses to
	 * submit while either is null.
	 */
	private String province;
	private ActionSheetLocation mSelectNowLocation;

	private LocationClient mLocationClient;

	private final String mPageName = "RegisterPerfectInfo";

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
		// The client must be created before startLocation, which configures and starts it; the fix
		// arrives later on MyLocationListener.
		initLocationClient();
		startLocation();

		// The launching intent must carry extras, since b is read without a null check.
		Bundle b = getIntent().getExtras();
		type = b.getBoolean("type", false);
		if (type) {
			username.setText(b.getString("username"));
		}
		// Sex 0 shows the cups row and the female nickname hint. Any other value hides cups, and
		// the submit step then leaves cups out.
		if (rBean.sex == 0) {// 女
			notifi_message.setText(R.string.nickname_tip_female);
			ll_cups.setVisibility(View.VISIBLE);
		} else {
			notifi_message.setText(R.string.nickname_tip_male);
			ll_cups.setVisibility(View.GONE);
		}
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
				R.string.perfect_info);
		mLocation.setText("正在定位城市……");
		sheetStartDay = new ActionSheetDate(this, 1);
		sheetStartDay.setCompeteListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sheetStartDay.dismiss();
				birthday.setText(sheetStartDay.getBirthday());
				birth = sheetStartDay.getBirthdayDateline();
			}
		});
		// Shows the sheet's initial date and stores its dateline at once, so a birthday is sent
		// even if the sheet is never opened.
		birthday.setText(sheetStartDay.getBirthday());
		birth = sheetStartDay.getBirthdayDateline();
		sheetStartDay.setWheelIsCyclic(true);
		// 身高
		array_hight = StringValidate.getArrayString(148, 1, 50, "cm");
		// The defaults set further down are looked up by exact text in these arrays, so values
		// such as "168cm" and "48kg" must match what these calls produce.
		array_weight = StringValidate.getArrayString(34, 1, 66, "kg");
		array_chest = StringValidate.getArrayString(49, 1, 60, null);
		array_waist = StringValidate.getArrayString(39, 1, 40, null);
		array_hips = StringValidate.getArrayString(49, 1, 60, null);
		array_shoes = StringValidate.getArrayString(29, 1, 15, null);

		heightAdapter = new GalleryAdapter(array_hight, this);
		weightAdapter = new GalleryAdapter(array_weight, this);
		chestAdapter = new GalleryAdapter(array_chest, this);
		waistAdapter = new GalleryAdapter(array_waist, this);
		hipsAdapter = new GalleryAdapter(array_hips, this);
		cupsAdapter = new GalleryAdapter(array_cups, this);
		shoesAdapter = new GalleryAdapter(array_shoes, this);
		degreeAdapter = new GalleryAdapter(array_degree, this);
		marriageAdapter = new GalleryAdapter(array_marriage, this);

		height.setAdapter(heightAdapter);
		weight.setAdapter(weightAdapter);
		degree.setAdapter(degreeAdapter);
		marriage.setAdapter(marriageAdapter);

		waist.setAdapter(waistAdapter);
		chest.setAdapter(chestAdapter);
		hips.setAdapter(hipsAdapter);
		cups.setAdapter(cupsAdapter);
		shoes.setAdapter(shoesAdapter);

		if (rBean.sex == 0) {// 女
			height.setSelection(StringValidate.findIndex(array_hight, "168cm"));
		} else {
			height.setSelection(StringValidate.findIndex(array_hight, "168cm"));
		}

		weight.setSelection(StringValidate.findIndex(array_weight, "48kg"));
		degree.setSelection(StringValidate.findIndex(array_degree, "大专"));
		marriage.setSelection(StringValidate.findIndex(array_marriage, "未婚"));
		waist.setSelection(StringValidate.findIndex(array_waist, "85"));
		chest.setSelection(StringValidate.findIndex(array_chest, "60"));
		hips.setSelection(StringValidate.findIndex(array_hips, "85"));
		cups.setSelection(StringValidate.findIndex(array_cups, "C"));
		shoes.setSelection(StringValidate.findIndex(array_shoes, "36"));

	}

	@ItemSelect(R.id.tv_height)
	void HeightAdapterSelected(boolean selected, int position) {
		// Each @ItemSelect handler copies the Gallery's selected position into its adapter. The
		// next-step branch reads values from the adapters, not from the views, so these handlers
		// are what connect the user's choice to the submitted values.
		heightAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_weight)
	void WeightAdapterSelected(boolean selected, int position) {
		weightAdapter.setCurrentSelectPosition(position);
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

	@ItemSelect(R.id.tv_degree)
	void DegreeAdapterSelected(boolean selected, int position) {
		degreeAdapter.setCurrentSelectPosition(position);
	}

	@ItemSelect(R.id.tv_marriage)
	void MarriageAdapterSelected(boolean selected, int position) {
		marriageAdapter.setCurrentSelectPosition(position);
	}

	@Click({ R.id.btn_next_step, R.id.commonui_actionbar_left_container,
			R.id.tv_birthday, R.id.tv_location, R.id.commonui_actionbar_moreimage_container })
	void onClickHandle(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.btn_next_step:
			// Checks location first. If the listener set a null city, the label reads, for
			// example, "Sichuan  null", because string concatenation prints null; this contains
			// check catches that case alongside the null fields.
			if (mLocation.getText().toString().contains("null")
					|| province == null || city == null) {
				ToastUtil.showShort("定位出错，请手动选择！");
				return;
			}
			String usename = username.getText().toString().trim();
			if (TextUtils.isEmpty(usename)) {
				ToastUtil.showShort("请填写用户名");
				return;
			}
			String birthStr = birthday.getText().toString().trim();
			if (TextUtils.isEmpty(birthStr)) {
				ToastUtil.showShort("请选择生日");
				return;
			}
			// 整理数据，上传服务器端
			parameters.clear();
			// parameters is inherited shared state and is cleared just above, so keys from an
			// earlier attempt do not carry over.
			parameters.put("username", usename);
			parameters.put("sex", rBean.sex);
			// Integer division by 1000 truncates: a birth of 946684800999 is sent as 946684800.
			parameters.put("birthday", birth / 1000);
			parameters.put("provinceName", province);
			parameters.put("cityName", city);
			parameters.put("height", heightAdapter.getCurrentItem("cm"));
			parameters.put("weight", weightAdapter.getCurrentItem("kg"));
			parameters.put("chest", chestAdapter.getCurrentItem());
			parameters.put("waist", waistAdapter.getCurrentItem());
			parameters.put("hips", hipsAdapter.getCurrentItem());
			// cups is sent only when sex is 0, matching the visibility of ll_cups set in init.
			if (rBean.sex == 0) {
				parameters.put("cups", cupsAdapter.getCurrentItem());
			}
			parameters.put("shoes", shoesAdapter.getCurrentItem());
			// Marital status and degree go out through getCurrentIndex, while the other pickers
			// send getCurrentItem.
			parameters.put("emotstat", marriageAdapter.getCurrentIndex());
			parameters.put("degree", degreeAdapter.getCurrentIndex());
			parameters.put("ismodel", 1);
			// The response reaches success, which only opens RegisterJobs_; the result object is
			// not read.
			toDoNetWork("s/perfectui", parameters);
			break;
		case R.id.tv_birthday:
			if (sheetStartDay.isShowing()) {
				sheetStartDay.dismiss();
			} else {
				sheetStartDay.show();
			}
			break;
		case R.id.tv_location:
			// 城市地址
			if (mSelectNowLocation == null) {
				// The sheet is built once and reused. Its completion listener takes elements 2 and
				// 3 of getValue as province and city, overriding any located values.
				mSelectNowLocation = new ActionSheetLocation(
						RegisterPerfectInfo.this, "", 0,
						"");
				mSelectNowLocation
						.setCompeteListenter(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSelectNowLocation.dismiss();
								Object[] mCurValue = mSelectNowLocation
										.getValue();
								mLocation.setText(mCurValue[2].toString() + " "
										+ mCurValue[3].toString());
								province = mCurValue[2].toString();
								city = mCurValue[3].toString();
							}
						});
			}
			// The same view toggles the sheet: a second tap while it is open closes it.
			if (mSelectNowLocation.isShowing()) {
				mSelectNowLocation.dismiss();
			} else {
				mSelectNowLocation.show();
			}
			break;
		}
	}

	@Override
	public void success(JSONObject result) {
		Common.openActivity(this, RegisterJobs_.class);
	}

	/**
	 * 以下代码为定位
	 */
	public void initLocationClient() {
		mLocationClient = new LocationClient(this); // locationClient
		MyLocationListener locationListener = new MyLocationListener(); // 位置监听器
		mLocationClient.registerLocationListener(locationListener); // 注册监听函数
	}

	public void startLocation() {
		// Options are set before start, so the first request already asks for GPS, bd09ll
		// coordinates and an address. The address is what supplies the city and province read in
		// the listener.
		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setProdName(getPackageName());
		mLocationClient.setLocOption(option);
	}

	/**
	 * Stops the client if init created it, so location updates end with the activity.
	 */
	protected void onDestroy() {
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix leaves province and city null, so the user must choose a city by hand
			// before moving on.
			if (location == null) {
				mLocation.setText("定位失败,请手动选择");
			} else {
				// Stopping on the first fix means later updates do not overwrite the shown city.
				mLocationClient.stop();
				city = location.getCity();
				province = location.getProvince();
				mLocation.setText(province + "  " + city);
				// Saved to preferences only when a province is known. Any failure there is printed
				// and ignored, so the screen still shows the location.
				if (!TextUtils.isEmpty(province)) {
					try {
						appConfigPB.updatePrefer("province", province);
						appConfigPB.updatePrefer("cityname", city);
						appConfigPB.updateAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

/*
 * A form for publishing a date event. The user picks one kind from a grid and one option in each
 * of three radio groups, mapped to 1-based indices by matching the button text. The user also
 * picks a start time at least one hour ahead and a city, found by Baidu location or chosen by
 * hand, then enters a title, place and content. The right action-bar button checks the fields in
 * order, fills `paramater` and posts it to "a/releaseDate" through `PublishedDateTask`. On code 1
 * the task sets RESULT_OK and finishes. The location client starts in `intActivity` and stops on
 * the first fix with a city, or in `onDestroy`.
 */
package com.dorlelin.model.ui;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ChoiceTypeModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ChoiceTypeHolder;
import com.dorlelin.model.utils.AndroidBug5497Workaround;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheetDateDetail;
import com.dorlelin.model.widget.ActionSheetLocation;
import com.dorlelin.model.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:发布邀约
 * 
 */
@EActivity(R.layout.activity_published_date)
public class PublishedDateActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Grid of date kinds backed by `mDateList`; single selection is kept by `ItemClick`.
	 */
	@ViewById(R.id.type_date) ExpandGridView date;
	/**
	 * Stays 1 until the `rg_date_type` group changes, and is sent as "dateScaleType".
	 */
	int dateTypeIndex = 1;
	@ViewById(R.id.city_arrow) ImageView cityArrow;
	@ViewById(R.id.time_arrow) ImageView timeArrow;
	private ActionSheetLocation mSelectNowLocation;
	/**
	 * Labels matched against the checked button's text of `rg_date_type` to derive
	 * `dateTypeIndex`.
	 */
	@StringArrayRes(R.array.date_type) String[] dateTypeStr;
	int dateTargetIndex = 1;
	@ViewById(R.id.rg_date_target) RadioGroup dateTarget;
	@ViewById(R.id.rg_date_money) RadioGroup dateMoney;
	@StringArrayRes(R.array.date_target) String[] dateTargetStr;
	/**
	 * Default 1 until `rg_date_money` changes, and is sent as "chargeSharedWay".
	 */
	int dateMoneyIndex = 1;
	@StringArrayRes(R.array.date_money) String[] dateMoneyStr;
	@ViewById(R.id.rg_date_type) RadioGroup dataType;
	@ViewById(R.id.tv_title) EditText dateTitle;
	@ViewById(R.id.tv_time) TextView dateTime;
	/**
	 * Start time compared with `System.currentTimeMillis() / 1000`, so it is in seconds; it is
	 * sent as "startDate" and is 0 after a rejected pick.
	 */
	private long time;
	private ActionSheetDateDetail sheetDate;
	@ViewById(R.id.location) TextView dateCity;
	@ViewById(R.id.tv_location) EditText dateLocation;
	/**
	 * Filled by the location listener or the manual picker; submit refuses an empty value.
	 */
	private String city;
	@ViewById(R.id.et_other) EditText dateOther;
	/**
	 * One map reused by every submit and cleared before each fill.
	 */
	private Map<String, Object> paramater;

	private String province;

	private LocationClient mLocationClient;
	
	@AfterViews void intActivity(){
		addActToGroup("publish_date", this);
		
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setRightText(R.string.write_dayni).setTitle(R.string.publish_date);
		
		//get drawable
		TypedArray drawbleDate = getResources().obtainTypedArray(R.array.circle_type_resid_date);
		// Fills `dateResIds` from the typed array; this must happen before `CircleUtils.inintData`
		// builds `mDateList` from it.
		Common.changeXMLDataToIds(drawbleDate, dateResIds);
		
		//init data
		CircleUtils.inintData(1, titleDate, dateResIds, mDateList);
		
		//Set adapter
		mDateAdapter = new WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder>(this, mDateList, new ChoiceTypeHolder());
		date.setAdapter(mDateAdapter);
		
		//scrollView top focus setting!
		AndroidBug5497Workaround.assistActivity(this, R.id.scroll);
		
		//监听事件
		dataType.setOnCheckedChangeListener(this);
		// The activity handles all three groups in `onCheckedChanged`, told apart by group id.
		dateTarget.setOnCheckedChangeListener(this);
		dateMoney.setOnCheckedChangeListener(this);
		
		sheetDate = new ActionSheetDateDetail(this);
		sheetDate.setCompeteListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If now is 1,000,000 s, a pick of 1,002,000 gives 2,000, which is under 3,600 and
				// is rejected; 1,004,000 gives 4,000 and is accepted. On rejection the sheet stays
				// open because only the accepted path dismisses it.
				time = sheetDate.getLongTime();
				if(time - System.currentTimeMillis() / 1000 < 3600){
					ToastUtil.showShort("请选择一小时以后的时间");
					// Clears the rejected value and its label so it is never sent as startDate.
					time = 0;
					dateTime.setText("");
					timeArrow.setVisibility(View.VISIBLE);
					return;
				}
				// The label comes from the sheet's formatted text, while the value sent is `time`.
				dateTime.setText(sheetDate.getBirthday());
				timeArrow.setVisibility(View.GONE);
				sheetDate.dismiss();
			}
		});
		
		// Placeholder label; submit also requires `city`, so this text alone cannot pass
		// validation.
		dateCity.setText("正在定位城市……");
		startLocation();
		
		paramater = new HashMap<String, Object>();
	}
	
	@ItemClick(R.id.type_date)
	void ItemClick(int position){
		// A tap on the already selected position does nothing; otherwise the previous item is
		// unmarked and the tapped one marked, so at most one item is selected.
		if(lastItem != null){
			if(lastPosition == position){
				return;
			}
			lastItem.isSelect = false;
		}
		lastItem = mDateList.get(position);
		lastItem.isSelect = true;
		lastPosition = position;
		mDateAdapter.notifyDataSetChanged();
	}				
	
	@Click({R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_container, R.id.rl_city, R.id.rl_time})
	void myclick(View view){
		switch (view.getId()) {
		case R.id.rl_time:
			//选择时间
			if(sheetDate.isShowing()){
				sheetDate.dismiss();
				return;
			}
			sheetDate.show();
			break;
		case R.id.rl_city:
			//Mark：选择城市
			if(mSelectNowLocation == null){
        		// The picker is created on first use and reused afterwards, so later taps keep its
        		// state.
        		mSelectNowLocation = new ActionSheetLocation(this, "", 0, "" );
        		mSelectNowLocation.setCompeteListenter(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectNowLocation.dismiss();
						// Elements 2 and 3 of the picker value are used as province and city.
						Object[] mCurValue = mSelectNowLocation.getValue();
    					dateCity.setText(mCurValue[2].toString() + " " + mCurValue[3].toString());
    					province = mCurValue[2].toString();
    					city = mCurValue[3].toString();
					}
				});
        	}
        	if(mSelectNowLocation.isShowing()){
        		mSelectNowLocation.dismiss();
        		return;
        	}
        	mSelectNowLocation.show();
			break;
		case R.id.commonui_actionbar_left_container:
			// Hides the keyboard before leaving the screen.
			hideKeyBoard();
			onBackPressed();
			break;
		case R.id.commonui_actionbar_right_container:
        	// Checks run in order: kind, title of 2–10, time, city, place of 2–10, then content of
        	// 2–50. The first failure returns without sending anything.
        	if(lastItem == null){
        		ToastUtil.showShort("请选择一项约会类型");
        		return;
        	}
        	String datetitle = dateTitle.getText().toString().trim();
        	if(!Common.lengthLegal(datetitle, 2, 10, "标题")){
        		return;
        	}
        	String datetime = dateTime.getText().toString().trim();
        	if(Common.empty(datetime)){
        		ToastUtil.showShort("时间不能为空");
        		return;
        	}
        	String datecity = dateCity.getText().toString().trim();
        	// The label alone is not enough, because the placeholder and the failure text are also
        	// non-empty.
        	if(Common.empty(datecity) || TextUtils.isEmpty(city)){
        		ToastUtil.showShort("城市不能为空");
        		return;
        	}
        	String datelocation = dateLocation.getText().toString().trim();
        	if(!Common.lengthLegal(datelocation, 2, 10, "详细地址")){
        		return;
        	}
        	String dateother = dateOther.getText().toString().trim();
        	if(!Common.lengthLegal(dateother, 2, 50, "内容")){
        		return;
        	}
        	// Cleared so that no key from an earlier attempt lingers.
        	paramater.clear();
        	paramater.put("title", datetitle);
        	paramater.put("content", dateother);
        	paramater.put("dateType", lastItem.smallType);
        	paramater.put("dateScaleType", dateTypeIndex);
        	paramater.put("permitPeopleType", dateTargetIndex);
        	paramater.put("chargeSharedWay", dateMoneyIndex);
        	paramater.put("startDate", time);
        	paramater.put("location", datelocation);
        	paramater.put("province", province);
        	paramater.put("city", city);
        	toPublishDateNetWork("a/releaseDate", paramater);
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The `isChecked` guard ensures only the newly checked button updates an index.
		RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
		if(tempButton.isChecked()){
			String text = tempButton.getText().toString();
			switch (group.getId()) {
			//约会类型
			case R.id.rg_date_type:
				// Text equal to `dateTypeStr[0]` gives 1, and text equal to `dateTypeStr[1]` gives
				// 2.
				dateTypeIndex = findIdByString(dateTypeStr, text);
				break;
			case R.id.rg_date_target:
				//什么样的人可参加
				dateTargetIndex = findIdByString(dateTargetStr, text);
				break;
			case R.id.rg_date_money:
				dateMoneyIndex = findIdByString(dateMoneyStr, text);
				break;
			}
		}
	}
	
	/**
	 * Returns a 1-based position, or -1 when no label matches the text.
	 */
	private int findIdByString(String[] strs, String text){
		for(int i = 0; i < strs.length; i++){
			if(text.equals(strs[i])){
				return i + 1;
			}
		}
		return -1;
	}
	
	/************************************** 网络连接处理 ********************************************/
	public void toPublishDateNetWork(String urlStr, Map<String, Object> parameters){
		PublishedDateTask requst = new PublishedDateTask(urlStr);
		// Each submit builds a new task with flag true.
		requst.init(this, parameters, true);
		requst.execute();
	}

	/*
	 * 网络连接处理类
	 * 
	 */
	public class PublishedDateTask extends AsyncHandle{
		
		private String urlStr;
		
		public PublishedDateTask(String url) {
			this.urlStr = url;
		}
		
		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
		
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// Only code 1 reports success and closes the form; other codes leave the form open for
			// another try.
			if(1 == code){
				ToastUtil.showShort("发布成功");
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
    private int lastPosition;
	private WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder> mDateAdapter;
    /**
     * Filled from `R.array.circle_type_resid_date` in `intActivity`, with one resource id per date
     * kind.
     */
    private ArrayList<Integer> dateResIds = new ArrayList<Integer>();
	@StringArrayRes(R.array.circle_type_title_date) String[] titleDate;
	/**
	 * Null until the first grid tap, and submit requires it; its `smallType` is sent as
	 * "dateType".
	 */
	private ChoiceTypeModel lastItem;
	private ArrayList<ChoiceTypeModel> mDateList = new ArrayList<ChoiceTypeModel>();
	
	
	
	//mark:定位城市
	public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {  
        	// On a missing fix or city the client keeps running, so a later callback can still
        	// fill the city.
        	if(location == null || TextUtils.isEmpty(location.getCity())){
        		dateCity.setText("定位失败,请手动选择");
        	}else{
        		// Stops after the first fix that has a city, so the city the user picked by hand
        		// is not overwritten afterwards.
        		mLocationClient.stop();
        		city = location.getCity();
        		province = location.getProvince();
        		dateCity.setText(province + "  " + city);
        		// Saves province and city to preferences only when the province is non-empty;
        		// exceptions are printed, not rethrown.
        		if(!TextUtils.isEmpty(province)){
        	        try{
    		            appConfigPB.updatePrefer("province", province);
    		            appConfigPB.updatePrefer("cityname", city);
    		            appConfigPB.updateAll();
        	        } catch (Exception e){
        		    e.printStackTrace();
        	        }
        		}
        	}
        }  
    }  

	public void initLocationClient(){
		// Must run before `initLocation`, which sets options on this client.
		mLocationClient = new LocationClient(this);
		MyLocationListener myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
	}
	
	/**
	 * Order: create the client and listener, set options, start, then ask for a fix.
	 */
	public void startLocation(){
		initLocationClient();
		initLocation();
		mLocationClient.start();
        mLocationClient.requestLocation();
	}
	
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps  
		option.setCoorType("bd09ll"); // 设置坐标类型  
		// Address data is requested because the listener reads city and province from the fix.
		option.setIsNeedAddress(true);  
		option.setNeedDeviceDirect(true);  
		option.setProdName(getPackageName());
		mLocationClient.setLocOption(option);
	}
	@Override
	protected void onDestroy() {
		// Null-checked because the client exists only after `startLocation` has run.
		if(mLocationClient != null){
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}

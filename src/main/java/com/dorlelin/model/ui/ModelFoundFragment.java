/*
 * Shows a paged list of users found with four drop-down filters (sex, location, age, sort) and
 * keeps the device location up to date on the server. Each filter label opens one shared
 * PopupWindow whose list is swapped by filterDataHolder.filterCode (1 sex, 2 location, 3 age, 4
 * sort). Picking an entry stores its value in the holder and starts a fresh search of
 * "l/discover". Pull-to-refresh and load-more also search, sharing isRefresh and currentPage with
 * RegisterTask, which decides from them whether a response replaces or extends resultList. The
 * search bar follows list scrolling and snaps shown or hidden when a touch ends. On each resume a
 * Baidu LocationClient is started; its first fix is saved to preferences and posted to "a/poi".
 */
package com.dorlelin.model.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.FilterUserAdapter;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.FilterDataHolder;
import com.dorlelin.model.model.FilterModel;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.SearchResulsHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.popupwindow.PopupwFactory;
import com.dorlelin.model.widget.recyclerview.ScrollState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_actionbar_found)
public class ModelFoundFragment extends BaseFragment implements FilterUserAdapter.OnFilterItemSelectLinstener, PopupWindow.OnDismissListener, SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener
		,PullRefreshView.OnScrollListener,PullableListView.OnUpOrCancelMotionEvent {
	private PopupwFactory popupwFactory; 
	private final String mPageName = "DynamicDetailFragment";
	private FilterUserAdapter filterAdapter; 
	private FragmentActivity mContext;
	private PopupWindow filterPopupWindow;
	/**
	 * Backing list of resultAdapter, restored from saved state in onCreate; RegisterTask clears it
	 * on a refresh and appends each page it receives.
	 */
	private ArrayList<Userinfo> resultList = new ArrayList<Userinfo>();
	private WArrayAdapter<Userinfo, SearchResulsHolder> resultAdapter; 

	/**
	 * Can still be 0 when read in initFragment if the bar is not yet laid out, so
	 * onUpOrCancelMotionEvent measures it again.
	 */
	private int mSearchBarHight;
	/**
	 * Static, so it is shared by every instance of this fragment; initFragment replaces it each
	 * time the views are built.
	 */
	private static FilterDataHolder filterDataHolder;
	private SearchResulsHolder resulsHolder;
	private Map<String, Object> parameters;
	/**
	 * Read when a RegisterTask is created: true means the response replaces the list, false means
	 * it is appended.
	 */
	private Boolean isRefresh = false;
	/**
	 * 1-based page sent as "currentPage"; reset to 1 for new filters or pull-to-refresh, advanced
	 * by each successful response that has "result".
	 */
	private int currentPage = 1;

	/**
	 * The filter label currently highlighted, or null when the popup is closed.
	 */
	private View lastSelectView;
	/**
	 * Original height of the filter ListView, captured the first time it is resized, so later
	 * resizes always start from it.
	 */
	private Integer filterListHeight;

	@ViewById(R.id.tv_sex)
	TextView tv_sex;
	@ViewById(R.id.location)
	TextView tv_location;
	@ViewById(R.id.tv_age)
	TextView tv_age;
	@ViewById(R.id.tv_sort)
	TextView tv_sort;
	
	@ViewById(R.id.ll_searchbar)
	RelativeLayout mSearchBar;
	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;

	@ViewById(R.id.load_listview)
	PullableListView load_listview;
	 
	@StringArrayRes(R.array.found_location)
	String[] locationArray;

	@StringArrayRes(R.array.found_sex)
	String[] sexArray;

	/**
	 * Each entry is parsed by FilterItem as a number or a "min-max" pair, so entries must stay
	 * numeric apart from the separator.
	 */
	@StringArrayRes(R.array.found_age)
	String[] ageArray;

	@StringArrayRes(R.array.found_sort)
	String[] sortArray;


	@Override
	public void onDestroy() {
		 if (mLocationClient != null) 
			 mLocationClient.stop(); 
		   
		super.onDestroy();
	}

	/**
	 * Stops location updates while in the background; onResume starts them again through
	 * startLocation.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		if (mLocationClient != null)
			mLocationClient.stop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the list saved by onSaveInstanceState; the adapter built later in
			// initFragment wraps this restored list until the first search response replaces it.
			resultList = (ArrayList<Userinfo>) savedInstanceState.getSerializable("key_order_list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_order_list", resultList);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Relies on initLocationClient, which initFragment runs before the first onResume.
		startLocation();
	}

	/**
	 * Order matters: the location client must exist before onResume calls startLocation, the
	 * parameters map before inintSearch, and the header view is added before setAdapter, as older
	 * ListView versions require.
	 */
	@AfterViews
	void initFragment() {
		mContext = getActivity();
		initLocationClient();
		parameters = new HashMap<String, Object>();
		mSearchBarHight = mSearchBar.getMeasuredHeight();
		filterDataHolder = new FilterDataHolder(getActivity(), userInfoDPB);
		resulsHolder = new SearchResulsHolder();
		pull_layout.setOnRefreshListener(this);
		pull_layout.setOnScrollListener(this);
		load_listview.setOnLoadListener(this);
		load_listview.setonUpOrCancelMotionEvent(this);
		
		popupwFactory = new PopupwFactory(mContext);
		filterAdapter = new FilterUserAdapter(mContext);
		filterAdapter.setOnFilterItemSelectLinstener(this);
		filterPopupWindow = popupwFactory.makeFilterUserPopupw(filterAdapter);
		filterPopupWindow.setOnDismissListener(this);
		resultAdapter = new WArrayAdapter<Userinfo, SearchResulsHolder>(mContext, resultList, resulsHolder);
		TextView top_tv = new TextView(mContext);
		top_tv.setHeight(getResources().getDimensionPixelSize(R.dimen.searchbar_height));
		top_tv.setText(getResources().getString(R.string.found_tips));
		top_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		top_tv.setTextColor(getResources().getColor(R.color.common_gray_text_color));
		top_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_ss));
		load_listview.addHeaderView(top_tv);
		load_listview.setAdapter(resultAdapter);
		// The first load replaces any restored list and runs without a dialog.
		isRefresh = true;
		inintSearch(false);

	}

	/**
	 * Each label toggles its list: tapping the label whose list is showing closes the popup and
	 * returns; tapping another switches filterCode and loads its entries, building them once from
	 * the string array. For example, tapping sex opens list 1, tapping age then swaps in list 3
	 * without closing the popup, and tapping age again closes it.
	 */
	@Click({R.id.tv_sex,R.id.location,R.id.tv_age,R.id.tv_sort})
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			// 点击到相同中图标时，关闭popupwindow
			if (filterDataHolder.filterCode == 2 && popupwFactory.isShow()) {
				popupwFactory.dismessPopupWindow();
				lastSelectView = null;
				v.setSelected(false);
				return;
			}
			// 如果集合中没有值，初始化过滤列表
			filterDataHolder.filterCode = 2;
			if (filterDataHolder.location == null
					|| filterDataHolder.location.size() == 0) {
				filterDataHolder.location = filterDataHolder
						.getFilterList(locationArray);
			}
			filterAdapter.inintData(filterDataHolder.location);
			break;
		case R.id.tv_sex:
			if (filterDataHolder.filterCode == 1 && popupwFactory.isShow()) {
				popupwFactory.dismessPopupWindow();
				v.setSelected(false);
				lastSelectView = null;
				return;
			}
			filterDataHolder.filterCode = 1;
			if (filterDataHolder.sex == null || filterDataHolder.sex.size() == 0) {
				filterDataHolder.sex = filterDataHolder.getFilterList(sexArray);
			}
			filterAdapter.inintData(filterDataHolder.sex);
			break;
		case R.id.tv_age:
			if (filterDataHolder.filterCode == 3 && popupwFactory.isShow()) {
				popupwFactory.dismessPopupWindow();
				lastSelectView = null;
				v.setSelected(false);
				return;
			}
			filterDataHolder.filterCode = 3;
			if (filterDataHolder.age == null || filterDataHolder.age.size() == 0) {
				// Age entries get unit suffixes in the popup only; FilterItem still reads the raw
				// ageArray entry.
				filterDataHolder.age = filterDataHolder.getFilterList(ageArray, "岁", "岁以上");
			}
			filterAdapter.inintData(filterDataHolder.age);
			break;
		case R.id.tv_sort:
			if (filterDataHolder.filterCode == 4 && popupwFactory.isShow()) {
				popupwFactory.dismessPopupWindow();
				lastSelectView = null;
				v.setSelected(false);
				return;
			}
			filterDataHolder.filterCode = 4;
			if (filterDataHolder.ext == null || filterDataHolder.ext.size() == 0) {
				filterDataHolder.ext = filterDataHolder.getFilterList(sortArray);
			}
			filterAdapter.inintData(filterDataHolder.ext);
			break;
		default:
			break;
		}
		
		// Moves the highlight from the previous label to the tapped one.
		if (lastSelectView != null) 
			lastSelectView.setSelected(false);
		lastSelectView = v; 
		lastSelectView.setSelected(true);
		// A popup already showing is reused with its new content instead of being shown again.
		if (!filterPopupWindow.isShowing()) 
			filterPopupWindow.showAsDropDown(v);  
		 
		setListViewHeightBasedOnChildren(PopupwFactory.getFilterListView());
	}

	/*
	 * 过滤器点击回调 list：过滤器数据集合 filterUser：当前点击Item对应实体类
	 * */
	@Override
	public void FilterItem(List<FilterModel> list, FilterModel filterUser) {
		switch (filterDataHolder.filterCode) {
		case 1:
			filterDataHolder.sexId = filterUser.getId();
			tv_sex.setText(filterUser.getFilter());
			break;
		case 2:
			filterDataHolder.locationID = filterUser.getId();
			tv_location.setText(filterUser.getFilter());
			break;
		case 3:
			// Only the last age entry gets the "以上" suffix, in the label; the array entry stays a
			// number to parse.
			if (filterUser.getId() != ageArray.length -1 ) {
				tv_age.setText(ageArray[filterUser.getId()]);
			} else {
				tv_age.setText(ageArray[filterUser.getId()] + "以上");
			}
			// An entry such as "20-25" that yields two parts sets both bounds through
			// Common.getOldDate; an entry with one part sets ageMax to 0. A part that is not an
			// integer makes Integer.valueOf throw NumberFormatException.
			String []  str = StringValidate.getArrayString(ageArray[filterUser.getId()], "-");
			
			filterDataHolder.ageMin = Common.getOldDate(Integer.valueOf(str[0]));
			 if (str.length == 1) {
				 filterDataHolder.ageMax = 0;
			}else{
				filterDataHolder.ageMax = Common.getOldDate(Integer.valueOf(str[1]));
			}
		  
			break;
		case 4:
			filterDataHolder.extId = filterUser.getId();
			tv_sort.setText(filterUser.getFilter());
			break;
		default:
			break;
		}
		lastSelectView.setSelected(false);
		lastSelectView = null;
		popupwFactory.dismessPopupWindow();
		currentPage = 1;
		isRefresh = true;
		inintSearch(true);
	}

	/**
	 * Clamps ft into [min, max]; for example getFloat(5, 0, 3) gives 3 and getFloat(-1, 0, 3)
	 * gives 0.
	 */
	public float getFloat(float ft, float min, float max) {
		return Math.min(max, Math.max(min, ft));
	}

	/**
	 * Exact comparisons, so a bar that is partly animated counts as neither shown nor hidden.
	 */
	private boolean searchbarIsShown() {
		return ViewHelper.getTranslationY(mSearchBar) == 0;
	}

	private boolean searchbarIsHidden() {
		return ViewHelper.getTranslationY(mSearchBar) == -mSearchBar.getHeight();
	}

	/**
	 * Cancels any running animation first, so a hide in progress does not fight the 500 ms slide
	 * back to 0.
	 */
	private void showSearchbar() {
		float headerTranslationY = ViewHelper.getTranslationY(mSearchBar);
		if (headerTranslationY != 0) {
			ViewPropertyAnimator.animate(mSearchBar).cancel();
			ViewPropertyAnimator.animate(mSearchBar).translationY(0).setDuration(500).start();
		}
	}

	/**
	 * Slides the bar up by its full height in 200 ms, cancelling any running animation first.
	 */
	private void hideSearchbarbar() {
		float headerTranslationY = ViewHelper.getTranslationY(mSearchBar);
		int toolbarHeight = mSearchBar.getHeight();
		if (headerTranslationY != -toolbarHeight) {
			ViewPropertyAnimator.animate(mSearchBar).cancel();
			ViewPropertyAnimator.animate(mSearchBar).translationY(-toolbarHeight).setDuration(200).start();
		}
	}
 
	/**
	 * Resets the list to its original height first, so a cap from a longer list never carries
	 * over. Age and sort lists keep that height; others longer than six items are capped to their
	 * first six rows plus five dividers. For example, rows of 40 px with 1 px dividers give 6*40 +
	 * 5*1 = 245 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (filterListHeight == null)
			filterListHeight = params.height;
		params.height = filterListHeight;
		listView.setLayoutParams(params);
		if (filterDataHolder.filterCode == 3 || filterDataHolder.filterCode == 4) {
			return ;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		 int count = listAdapter.getCount();
		 if (count <= 6)
				return;
		 
		int totalHeight = 0;
		for (int i = 0; i < 6; i++) { // 只统计前6项
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
		}

		params.height = totalHeight + listView.getDividerHeight() * (6 - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Runs whenever the popup closes, including a tap outside it, so the label highlight never
	 * outlives the popup.
	 */
	@Override
	public void onDismiss() {
		if (lastSelectView != null) {
			lastSelectView.setSelected(false);
			lastSelectView = null;
		}
	}

	/**
	 * Appends the next page; currentPage was already advanced by the previous response.
	 */
	@Override
	public void onLoad() {
		isRefresh = false;
		inintSearch(false); 
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		currentPage = 1;
		inintSearch(false);
	}

	/**
	 * Copies every filter value into the shared map on each call, so each request reflects the
	 * holder's current state; isdialog is passed on to the task.
	 */
	private void inintSearch(boolean isdialog) {
		parameters.put("sex", filterDataHolder.sexId);
		parameters.put("location", filterDataHolder.locationID);
		parameters.put("agemin", filterDataHolder.ageMin);
		parameters.put("agemax", filterDataHolder.ageMax);
		parameters.put("ext", filterDataHolder.extId);
		parameters.put("currentPage", currentPage);
		toDoNetWork("l/discover", parameters, isdialog);
	}

	/**
	 * Moves the bar with the list by -scrollY; does nothing while the filter popup is showing or
	 * when scrollY is 0.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onScroll(int scrollY) {
		if (popupwFactory.isShow()  || scrollY == 0) {
			return;
		}
		ViewHelper.setTranslationY(mSearchBar, -scrollY);
	}

	/**
	 * When a touch ends, a downward scroll brings the bar back, and an upward scroll hides it only
	 * once the list has scrolled past the bar height and the first row is off screen. For example,
	 * with a 120 px bar, a scroll of 200 px and first visible position 3, the bar hides.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (popupwFactory.isShow()) {
			return;
		}

		if (scrollState == ScrollState.DOWN) {
			if (searchbarIsShown()) {
				return; 
			}
			 
			showSearchbar();
		}
		// Measures again here because the height read in initFragment may have been taken before
		// layout.
		if (mSearchBarHight == 0) {
			mSearchBarHight =  mSearchBar.getMeasuredHeight();
		}
		if (scrollState == ScrollState.UP) {
			if (Math.abs(load_listview.getCurrentScrollY()) > mSearchBarHight && load_listview.getFirstVisiblePosition() != 0) {
				if (!searchbarIsHidden()) {
					hideSearchbarbar();
				}else
					return;
			}
		}
	}
	
	
	/**
	 * One instance per request. refresh is captured from isRefresh when the task is created, so a
	 * later change to isRefresh does not affect how this response is applied.
	 */
	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		private final boolean refresh = isRefresh;

		public RegisterTask(String url) {
			urlStr = url;
		}

		/**
		 * Ends both the load-more footer and the pull refresh with the same failure values used
		 * when code is not 1.
		 */
		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			super.errorFinally(parameters);
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject jObject,
				Map<String, Object> parameters) throws JSONException {
			// code comes from AsyncHandle; only 1 is treated as success.
			if (1 == code) {
				if (refresh) {
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				}
				if (jObject.has("result")) {
					// Advances the page even when the result array is empty.
					currentPage ++ ;
					JSONArray data = jObject.getJSONArray("result");
					resultList.addAll(JSON.parseArray(data.toString(), Userinfo.class));
					resultAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					
					// An empty list hides the load-more footer.
					if (resultList.size() > 0) {
						load_listview.setLoadmoreVisible(true);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}
					//初始化是否能加载更多
					if (jObject.has("over")) {
						if(jObject.getBoolean("over")){
							load_listview.setHasMoreData(false);
						}else {
							load_listview.setHasMoreData(true);
						}
					}
				} else {
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
				}
			} else {
				load_listview.finishLoading();
				pull_layout.refreshFinish(1);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters,
					0);
		}

	}

	/**
	 * Builds a new RegisterTask for each call, so it takes the current isRefresh value.
	 */
	public void toDoNetWork(String url, Map<String, Object> parameters,
			boolean isDialog) {
		RegisterTask request = new RegisterTask(url);
		request.init(mContext, parameters, isDialog);
		request.execute();
	}

	// //////////////////////////////////////////////////////////////////百度地图相关/////////////////////////////////////////////////////
	// 定位服务的客户端
	private LocationClient mLocationClient;

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				mLocationClient.stop();
				try {
					if (!TextUtils.isEmpty(location.getProvince())) {
						userInfoDPB.updatePrefer(
								"latitude",
								location.getLatitude());
						userInfoDPB.updatePrefer(
								"longitude",
								location.getLongitude());
						appConfigPB.updatePrefer(
								"cityname",
								location.getCity());
						appConfigPB.updatePrefer(
								"province",
								location.getProvince());
						appConfigPB.updateAll();
						userInfoDPB.updateAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				LoactionRequest request = new LoactionRequest();
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("latitude", userInfoDPB.getLatitude());
				parameters.put("longitude", userInfoDPB.getLongitude());
				parameters.put("city", appConfigPB.getCityname());
				parameters.put("province", appConfigPB.getProvince());
				request.init(mContext, parameters, false);
				request.execute();

			}
		}

	}

	/**
	 * Posts the location to "a/poi"; the response is not used.
	 */
	public class LoactionRequest extends AsyncHandle {
		public LoactionRequest() {

		}

		@Override
		protected void errorFinally(Map<String, Object> parameters) {
			super.errorFinally(parameters);
		}

		@Override
		protected void handleData(JSONObject jObject,
				Map<String, Object> parameters) throws JSONException {
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("a/poi", parameters,
					0);
		}

	}

	/**
	 * 初始化百度地图相关参数
	 */
	public void initLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getActivity()); // 声明LocationClient类
			MyLocationListener myListener = new MyLocationListener();
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			initLocation();
		}
	}
	
	/**
	 * Requires initLocationClient to have run first, since mLocationClient is otherwise null.
	 */
	public void startLocation(){
		mLocationClient.start();// 调用LocationClient的start()方法，便可发起定位请求
		// 请求位置
		mLocationClient.requestLocation();
	}

	/**
	 * 设置连定位sdk的选项
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setProdName(getActivity().getPackageName());
		mLocationClient.setLocOption(option);
	} 
	
	/**
	 * Redraws the list from resultList.
	 */
	public void refresh(int uid){
		for (int i = 0; i < resultList.size(); i++) {
			int uid1 = resultList.get(i).uid;
		}
		
		 resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Stops location updates, then runs the base class's onDestroy.
	 */
	public void destory(){
		 if (mLocationClient != null) 
			 mLocationClient.stop(); 
		   
		super.onDestroy();
	}

}

/*
 * Collects a notice's type, title, start time, phone, city, address and description, checks them,
 * and posts them to the server as one parameter map. Setup in the after-views method fills the
 * type grid, builds the date sheet and starts Baidu location. The location listener and the city
 * sheet both write the shared province and city fields that the send step reads. The type grid
 * keeps one selected item in lastItem, and the send step requires it. A successful post hands
 * RESULT_OK to the caller and closes the screen.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 发布通告 视图层
 */
@EActivity(R.layout.activity_published_notice)
public class PublishedNoticeActivity extends HeaderActivity {
    @ViewById(R.id.type_notice)
    ExpandGridView notice;
    @ViewById(R.id.tv_time)
    TextView noticeTime;
    @ViewById(R.id.location)
    TextView noticeCity;
    @ViewById(R.id.tv_type)
    TextView noticeType;
    @ViewById(R.id.tv_title)
    EditText noticeTitle;
    @ViewById(R.id.tv_location)
    EditText noticeLocation;
    @ViewById(R.id.et_other)
    EditText noticeOther;
    @ViewById(R.id.tv_phone)
    TextView noticePhone;
    @ViewById(R.id.tv_phone)
    EditText phone;

    @ViewById(R.id.time_arrow)
    ImageView timeArrow;
    @ViewById(R.id.type_arrow)
    ImageView typeArrow;
    @ViewById(R.id.city_arrow)
    ImageView cityArrow;
    @StringArrayRes(R.array.circle_type_title_notice)
    String[] titleNotice;
    /**
     * Drawable ids read from the typed array, in the same order as titleNotice, so index i pairs
     * an icon with a title.
     */
    private ArrayList<Integer> noticeResIds = new ArrayList<Integer>();
    /**
     * The one selected type; null until the first grid tap, and the send step refuses to post
     * while it is null.
     */
    private ChoiceTypeModel lastItem;
    private int lastPosition;
    private ArrayList<ChoiceTypeModel> mNoticeList = new ArrayList<ChoiceTypeModel>();
    private WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder> mNoticeAdapter;
    private ActionSheetDateDetail sheetDate;
    private ActionSheetLocation mSelectNowLocation;
    /**
     * Reused for every send and cleared before each fill.
     */
    private Map<String, Object> paramater;
    /**
     * Start time from the date sheet, held in seconds to match the currentTimeMillis()/1000
     * comparison; stays 0 until a pick passes the one-hour check.
     */
    private long time;
    private String city;
    private String province;

    @AfterViews
    void intActivity() {
        mActionBar.setLeftImage(R.drawable.ic_arrow_left)
                .setRightText(R.string.write_dayni)
                .setTitle(R.string.publish_notice);
        // The typed array is turned into noticeResIds before CircleUtils combines those ids with
        // titleNotice into mNoticeList, so the adapter built next already has its items.
        TypedArray drawbleNotice = getResources().obtainTypedArray(R.array.circle_type_resid_notice);
        Common.changeXMLDataToIds(drawbleNotice, noticeResIds);//转化资源list
        CircleUtils.inintData(2, titleNotice, noticeResIds, mNoticeList);
        mNoticeAdapter = new WArrayAdapter<ChoiceTypeModel, ChoiceTypeHolder>(this,
                mNoticeList, new ChoiceTypeHolder());
        notice.setAdapter(mNoticeAdapter);
        sheetDate = new ActionSheetDateDetail(this);
        sheetDate.setCompeteListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long picked = sheetDate.getLongTime();
                // Both sides are in seconds. For example, with now at 1,000,000 s a pick of
                // 1,003,000 gives 3,000 < 3,600, so a toast is shown, the sheet stays open and
                // time is unchanged; a pick of 1,003,600 or later is accepted.
                if (picked - System.currentTimeMillis() / 1000 < 3600) {
                    ToastUtil.showShort("请选择一小时以后的时间");
                } else {
                    time = picked;
                    sheetDate.dismiss();
                    noticeTime.setText(sheetDate.getBirthday());
                    timeArrow.setVisibility(View.GONE);
                }
            }
        });
        // Placeholder label while locating; city stays null, so sending is refused until a fix or
        // a manual pick arrives.
        noticeCity.setText("正在定位城市……");
        startLocation();
        paramater = new HashMap<String, Object>();
        AndroidBug5497Workaround.assistActivity(this, R.id.rl_scorll);
    }

    @ItemClick(R.id.type_notice)
    void ItemClick(int position) {
        // Single selection: tapping the selected position returns with no change, and tapping
        // another one clears the old flag before the new item is flagged. lastPosition starts at 0
        // but is ignored while lastItem is null, so the first tap always selects.
        if (lastItem != null) {
            if (lastPosition == position) {
                return;
            } else {
                lastItem.isSelect = false;
            }
        }
        lastItem = mNoticeList.get(position);
        lastItem.isSelect = true;
        lastPosition = position;
        mNoticeAdapter.notifyDataSetChanged();
    }

    @Click(value = {R.id.commonui_actionbar_left_container,
            R.id.rl_time, R.id.rl_city, R.id.commonui_actionbar_right_container, R.id.tv_type})
    void myclick(View v) {
        switch (v.getId()) {
            // Checks run in field order, and the first one that fails returns without posting; the
            // title uses length bounds 2 and 10, the description 2 and 50.
            case R.id.commonui_actionbar_right_container://发送
                if (lastItem == null) {
                    ToastUtil.showShort("请至少选择一项通告类型");
                    return;
                }
                String noticetitle = noticeTitle.getText().toString().trim();
                if (!Common.lengthLegal(noticetitle, 2, 10, "标题")) {
                    return;
                }
                String noticetime = noticeTime.getText().toString().trim();
                // The time label is only set when a pick is accepted, so a non-empty label means
                // time holds that pick.
                if (Common.empty(noticetime)) {
                    ToastUtil.showShort("时间不能为空");
                    return;
                }
                String noticephone = noticePhone.getText().toString().trim();
                if (!Common.phone(noticephone)) {
                    return;
                }
                String noticecity = noticeCity.getText().toString().trim();
                // The label is never empty here because it holds placeholder text while locating,
                // so the null check on city is what shows that a fix or a manual pick has
                // happened.
                if (Common.empty(noticecity) || TextUtils.isEmpty(city)) {
                    ToastUtil.showShort("城市不能为空");
                    return;
                }
                String noticelocation = noticeLocation.getText().toString().trim();
                if (!Common.lengthLegal(noticelocation, 2, 10, "详细地址")) {
                    return;
                }
                String noticeother = noticeOther.getText().toString().trim();
                if (!Common.lengthLegal(noticeother, 2, 50, "详细地址")) {
                    return;
                }
                // Clearing drops any key left from an earlier attempt, so each request carries
                // only this submission's values.
                paramater.clear();
                paramater.put("title", noticetitle);//标题
                paramater.put("supType", lastItem.smallType);//type大类
                paramater.put("sonType", lastItem.smallType);//type小类
                paramater.put("telephone", noticephone);//手机
                paramater.put("content", noticeother);//描述
                paramater.put("startDate", time);//开始时间
                paramater.put("location", noticelocation);//地址
                // Province and city come from whichever wrote last: the location listener or the
                // city sheet; the city check above refuses to send before either has run.
                paramater.put("province", province);
                paramater.put("city", city);
                // Posts asynchronously; the screen stays open until the task's success branch
                // closes it.
                toPublishDateNetWork("a/releaseCircular", paramater);
                break;
            case R.id.commonui_actionbar_left_container:
                hideKeyBoard();
                onBackPressed();
                break;
            case R.id.rl_time://选择时间
                if (sheetDate.isShowing()) {
                    sheetDate.dismiss();
                } else {
                    sheetDate.show();
                }
                break;
            case R.id.rl_city://城市
                // The city sheet is built on the first tap and reused afterwards, so its listener
                // is registered only once.
                if (mSelectNowLocation == null) {
                    mSelectNowLocation = new ActionSheetLocation(this, "", 0, "");
                    mSelectNowLocation.setCompeteListenter(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectNowLocation.dismiss();
                            // Entries 2 and 3 of the sheet's value array are used as province and
                            // city; the label shows them separated by one space.
                            Object[] mCurValue = mSelectNowLocation.getValue();
                            noticeCity.setText(mCurValue[2].toString() + " " + mCurValue[3].toString());
                            province = mCurValue[2].toString();
                            city = mCurValue[3].toString();
                        }
                    });
                }
                // Each tap on the row toggles the sheet.
                if (mSelectNowLocation.isShowing()) {
                    mSelectNowLocation.dismiss();
                } else {
                    mSelectNowLocation.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void toPublishDateNetWork(String urlStr,
                                     Map<String, Object> parameters) {
        // A new task is built for each send, with this activity as context and the shared map.
        PublishedDateTask requst = new PublishedDateTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    public class PublishedDateTask extends AsyncHandle {
        private String urlStr;

        public PublishedDateTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json,
                                  Map<String, Object> parameters) throws JSONException {
            // Only code 1, the field inherited from AsyncHandle, counts as success; any other code
            // leaves the screen open with its fields filled for another try.
            if (1 == code) {
                ToastUtil.showShort("发布成功");
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Submits the map built by the send step and returns the raw reply that handleData
            // then receives.
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

    /**
     * 百度定位
     */
    private LocationClient mLocationClient;

    /**
     * Creates the client and registers the listener; this must run before initLocation, which
     * configures this same client.
     */
    public void initLocationClient() {
        mLocationClient = new LocationClient(this);
        MyLocationListener locationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(locationListener);
    }

    /**
     * Order matters: client and listener first, options set before start, then an explicit request
     * for a fix. Called once, from setup.
     */
    public void startLocation() {
        initLocationClient();
        initLocation();
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // Address info is requested because the listener reads city and province from the fix;
        // coordinates use the bd09ll type.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setProdName(getPackageName());
        mLocationClient.setLocOption(option);
    }


    @Override
    protected void onDestroy() {
        // The null check covers destruction before setup ran; stopping ends location work once the
        // activity is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A missing fix, or a fix with no city, shows the failure text and leaves the client
            // running, so a later callback can still fill the city.
            if (location == null || TextUtils.isEmpty(location.getCity())) {
                noticeCity.setText("定位失败,请手动选择");
                return;
            }
            // Stopped after the first usable fix so that later fixes cannot overwrite a city the
            // user then picks by hand.
            mLocationClient.stop();
            city = location.getCity();
            province = location.getProvince();
            noticeCity.setText(province+"  "+city);
            // With an empty province the label still shows the city, but nothing is saved to the
            // preferences.
            if (TextUtils.isEmpty(province)) return;
            //更新当前定位城市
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

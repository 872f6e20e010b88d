/*
 * Lets the user write a text caption for a recorded video and publish the video, its cover image
 * and an optional city and coordinates. The video and cover file paths arrive in a VideoModel
 * passed with the launching intent, and the cover is shown as a preview. Publishing packs the
 * text, both files and any location into a parameter map for WriteRequest. On success,
 * WriteRequest deletes the local files, returns RESULT_OK, shares to any checked targets and
 * closes the screen. A location client can be set up with initLocationClient and startLocation;
 * its listener caches province and city in the app preferences.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.model.VideoModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入视频的编辑内容信息
 */
@EActivity(R.layout.activity_write_video_dynamic)
public class WriteNewVideoDynamic extends HeaderActivity {
    @ViewById(R.id.cb_show_location)
    CheckBox showLocation;
    @ViewById(R.id.tv_write)
    EditText mWrite;
    @ViewById(R.id.video)
    SimpleDraweeView videoCover;
    @ViewById(R.id.sharesina)
    CheckBox shareSina;
    @ViewById(R.id.sharewechat)
    CheckBox sharewechat;

    /*** 百度地图定位 */
    private LocationClient mLocationClient;
    private ActionSheet actionSheet;
    private Drawable locationIcon;
    private VideoModel videoModel;

    private Map<String, Object> parameters;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private final String mPageName = "WriteNewVideoDynamic";

    @Override
    public void onDestroy() {
        // `mLocationClient` is set only by initLocationClient, so it may still be null here.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @AfterViews
    void inint() {
        // Callers pass the recorded video and its cover as the "VideoInfo" extra. The cover preview
        // and the upload both read videoModel, which is set only here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            videoModel = (VideoModel) bundle.getSerializable("VideoInfo");
        }

        utils = new ShareUtils(this);
        parameters = new HashMap<String, Object>();

        mActionBar.setLeftImage(R.drawable.ic_arrow_left)
                .setTitle(R.string.write_video_tip)
                .setRightText(R.string.write_dayni);

        videoCover.setImageURI(Uri.parse("file://" + videoModel.coverPath));
    }

    private String content;

    @Click({R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_text, R.id.video})
    void onClcik(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                hideKeyBoard();
                onBackPressed();
                break;
            case R.id.commonui_actionbar_right_text:
                content = mWrite.getText().toString();
                // Text is required; the video and cover are always attached from `videoModel`.
                if (content.equals("")) {
                    ToastUtil.showShort("请输入文字");
                    return;
                }
                parameters.clear();
                parameters.put("content", mWrite.getText().toString());
                // Both files are sent as File values for the multipart upload, under the keys
                // "video" and "videoCover".
                parameters.put("video", new File(videoModel.videoPath));
                parameters.put("videoCover", new File(videoModel.coverPath));
                if (showLocation.isChecked()) {
                    // The city is the value the location listener stored in preferences.
                    parameters.put("location", appConfigPB.getCityname());
                    parameters.put("latitude", userInfoDPB.getLatitude());
                    parameters.put("longitude", userInfoDPB.getLongitude());
                }
                // Uploads asynchronously; the result is handled in WriteRequest.handleData.
                toSendNetWork("a/releaseVS", parameters);
                break;
            default:
                break;
        }
    }


    private ShareUtils utils;
    private String locationStr = "定位中……";

    public void toSendNetWork(String urlStr, Map<String, Object> parameters) {
        WriteRequest requst = new WriteRequest(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    public class WriteRequest extends AsyncHandle {

        private String urlStr;

        public WriteRequest(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // `code` is set by AsyncHandle from the server response, and 1 means the post was
            // accepted.
            if (1 == code) {
                ToastUtil.showShort("发布成功");
                // The local video and cover are removed only after a successful upload, so a
                // failed attempt can be retried with the same files.
                Common.DeleteFile(new File(videoModel.videoPath));
                Common.DeleteFile(new File(videoModel.coverPath));
                // Tells the launching screen that the video was published.
                setResult(RESULT_OK, new Intent());
                if (shareSina.isChecked()) {
                    ShareUtils.share(WriteNewVideoDynamic.this, SinaWeibo.NAME, content);
                }
                if (sharewechat.isChecked()) {
                    ShareUtils.share(WriteNewVideoDynamic.this, WechatMoments.NAME, content);
                }
                // Only a successful post closes the screen; on failure the caption and files stay.
                finish();
            } else {
                ToastUtil.showShort("发布失败");
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

    public void initLocationClient() {
        mLocationClient = new LocationClient(this);
        // The listener receives fixes asynchronously after startLocation.
        MyLocationListener locationListener = new MyLocationListener();
//        BDLocationListener 为结果监听接口，异步获取定位结果
        mLocationClient.registerLocationListener(locationListener);
    }

    /*** 实现定位回调 */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                locationStr = "定位失败";
            } else {
                // Stops after the first non-null result, so each start gives one lookup.
                mLocationClient.stop();// 取消定位
                if (!TextUtils.isEmpty(location.getProvince())) {
                    locationStr = location.getProvince() + "  " + location.getCity();
                    try {
                        // Stored so a later publish can read the city through
                        // appConfigPB.getCityname().
                        appConfigPB.updatePrefer("province", location.getProvince());
                        appConfigPB.updatePrefer("cityname", location.getCity());
                        appConfigPB.updateAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    locationStr = "定位失败";
                }
            }
        }
    }

    public void startLocation() {
        // Options must be applied before start, and requestLocation triggers the first fix.
        initLocation();
        mLocationClient.start();
        mLocationClient.requestLocation();
    }


    /*** 初始化定位参数 */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        //是否打开GPS
        option.setOpenGps(true);
        //可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标
        // bd09ll：百度经纬度坐标 bd09：百度墨卡托坐标 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setProdName(getPackageName());
        mLocationClient.setLocOption(option);
    }
}

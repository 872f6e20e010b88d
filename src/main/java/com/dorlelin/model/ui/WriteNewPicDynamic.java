/*
 * Lets the user write a text post, attach up to nine photos and publish them with an optional city
 * and coordinates. The photo grid is driven by `list`, which ends with a placeholder cell while
 * more photos may be added, and `isAddable` tracks whether that placeholder is present. Picking,
 * browsing and removing photos all come back through onActivityResult, which rebuilds `list` and
 * refreshes the adapter. Publishing builds a multipart parameter map from `list` and hands it to
 * WriteRequest, which runs the upload in the background and shares or finishes on success. A
 * one-shot location lookup started at setup caches province and city in the app preferences, and
 * the upload later reads the city from there.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.PicInfo;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.PhotosViewHolder;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.ShowAllGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入图片的编辑内容信息
 */
@EActivity(R.layout.activity_write_pic_dynamic)
public class WriteNewPicDynamic extends HeaderActivity {

    @ViewById(R.id.sg_showall)
    ShowAllGridView mDynamicPic;
    @ViewById(R.id.cb_show_location)
    CheckBox showLocation;
    @ViewById(R.id.tv_write)
    EditText mWrite;
    @ViewById(R.id.sharesina)
    CheckBox shareSina;
    @ViewById(R.id.sharewechat)
    CheckBox sharewechat;

    /*** 百度地图定位 */
    private LocationClient mLocationClient;
    /**
     * Renders `list` in the grid, so any change to `list` needs notifyDataSetChanged to become
     * visible.
     */
    private WArrayAdapter<UserPhotoBean, PhotosViewHolder> adapter;
    private ArrayList<UserPhotoBean> selectedImages = new ArrayList<UserPhotoBean>();
    /**
     * Holds the chosen photos in order, followed by `lastPicBean` whenever `isAddable` is true.
     */
    private ArrayList<UserPhotoBean> list;
    /**
     * Placeholder cell shown last in the grid; its path is a drawable reference rather than a
     * file, so the upload loop must skip it.
     */
    private UserPhotoBean lastPicBean;
    private ActionSheet actionSheet;
    private PicInfo info;

    /**
     * Must match whether `lastPicBean` is the last entry of `list`, because the upload loop and
     * the tap handler both rely on that to tell photos from the placeholder.
     */
    private boolean isAddable = true;
    /**
     * Reused for every publish attempt and cleared before it is refilled, so no keys from an
     * earlier attempt leak in.
     */
    private Map<String, Object> parameters;
    private Drawable locationIcon;

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause are reported in pairs under `mPageName`.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The client exists only after initLocationClient has run.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @AfterViews
    void inint() {
        parameters = new HashMap<String, Object>();
        utils = new ShareUtils(this);

        mActionBar.setLeftImage(R.drawable.ic_arrow_left)
                .setTitle(R.string.write_dayni_tip)
                .setRightText(R.string.write_dayni);

        list = new ArrayList<UserPhotoBean>();
        lastPicBean = new UserPhotoBean();
        lastPicBean.setPath("drawable://2130837691");
        list.add(lastPicBean);
        adapter = new WArrayAdapter<UserPhotoBean, PhotosViewHolder>(this, list, new PhotosViewHolder(1));
        mDynamicPic.setAdapter(adapter);
        // initLocationClient must run first, because startLocation dereferences `mLocationClient`.
        initLocationClient();
        startLocation();
    }

    private final String mPageName = "WriteNewDynamic";
    private String content;

    @Click({R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_text})
    void onClcik(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                hideKeyBoard();
                onBackPressed();
                break;
            case R.id.commonui_actionbar_right_text:
                content = mWrite.getText().toString();
                // Text is required but photos are not; with only the placeholder, maxIndex is 0
                // and no "picnames" key is sent.
                if (content.equals("")) {
                    ToastUtil.showShort("请输入文字");
                    return;
                }
                parameters.clear();
                String picnames = "";
                parameters.put("content", content);
                // Drops the placeholder from the count. Example: `list` = [a, b, placeholder] with
                // isAddable true gives maxIndex 2, keys pic1 and pic2, and picnames "pic1,pic2".
                int maxIndex = isAddable ? (list.size() - 1) : list.size();
                for (int i = 0; i < maxIndex; i++) {
                    String key = "pic" + (i + 1);
                    parameters.put(key, new File(list.get(i).getPath().split("file://")[1]));
                    if (i == maxIndex - 1) {
                        picnames += key;
                    } else {
                        picnames += key + ",";
                    }
                }
                if (!Common.empty(picnames)) {
                    parameters.put("picnames", picnames);
                }
                if (showLocation.isChecked()) {
                    // The city comes from the preference that MyLocationListener stores after a
                    // successful lookup.
                    parameters.put("location", appConfigPB.getCityname());
                    parameters.put("latitude", userInfoDPB.getLatitude());
                    parameters.put("longitude", userInfoDPB.getLongitude());
                }
                toSendNetWork("a/releaseDS", parameters);
                break;
            default:
                break;
        }
    }

    @ItemClick(R.id.sg_showall)
    void Click(int position) {
        // Only the final cell is the add button, and only while the placeholder is present.
        if (position == list.size() - 1 && isAddable) {
            if (actionSheet == null) {
                actionSheet = new ActionSheet(this, true);
            }
            actionSheet.show();
        } else {
            Bundle b = new Bundle();
            b.putInt("position", position);
            b.putInt("rolenum", list.get(position).rolenum);
            b.putInt("type", 2);
            // The browser must see only real photos, so the placeholder is taken out here and put
            // back in onActivityResult request 1.
            if (isAddable) {
                list.remove(lastPicBean);
            }
            b.putSerializable("images", list);
            Common.openActivity(this, ImageBrowserActivity_.class, b, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled results leave `list` unchanged.
        if (-1 != resultCode)
            return;

        switch (requestCode) {
            case 1:
                selectedImages = (ArrayList<UserPhotoBean>) data.getExtras().getSerializable("im");
                int imSize = selectedImages.size();
                int oldSize = list.size();
                // Same size means the browser removed nothing, so only the placeholder is
                // restored. Nine photos leave it off because the grid is already full.
                if (imSize == oldSize) {
                    if (imSize < 9) {
                        list.add(lastPicBean);
                    }
                    break;
                }
                // Photos were removed in the browser, so `list` is rebuilt from the returned set
                // and the add cell is restored.
                list.clear();
                list.addAll(selectedImages);
                if (imSize < 9) {
                    list.add(lastPicBean);
                    isAddable = true;
                }
                adapter.notifyDataSetChanged();
                break;

            case 100:
                // The action sheet records the captured image path in morePath before this result
                // arrives.
                addDynPic(actionSheet.morePath);
                break;

            case 101:
                if (data != null) {
                    String imagePath = BitmapUitl.getPath(this, data.getData());
                    // An empty path means the picked item could not be resolved to a file, and it
                    // is ignored.
                    if (!"".equals(imagePath)) {
                        addDynPic(imagePath);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void addDynPic(String imgpath) {
        info = Common.getPicInfo(imgpath);
        UserPhotoBean pBean = new UserPhotoBean();
        pBean.setPath("file://" + imgpath);
        pBean.isGif = info.isType("gif");

        // GIFs over the 2.0 size limit are rejected; other image types have no size check here.
        if (pBean.isGif && info.isOutLimitSize(2.0F)) {
            ToastUtil.showShort("请上传2M以内的GIF图");
        } else {
            // Inserts before the placeholder, which stays last. Example: [a, placeholder] becomes
            // [a, new, placeholder].
            list.add(list.size() - 1, pBean);
            // Ten entries means nine photos plus the placeholder, so the placeholder is removed to
            // cap the grid at nine.
            if (list.size() >= 10) {
                list.remove(lastPicBean);
                isAddable = false;
            }
            adapter.notifyDataSetChanged();
        }
    }


    private ShareUtils utils;
    private String locationStr = "定位中……";

    /**
     * Starts an asynchronous upload; handleData receives the outcome later.
     */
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
            // `code` is the result code set by AsyncHandle from the server response, and 1 means
            // the post was accepted.
            if (1 == code) {
                ToastUtil.showShort("发布成功");
                if (shareSina.isChecked()) {
                    // Shares the text that was just posted, read from the `content` field set when
                    // publishing.
                    ShareUtils.share(WriteNewPicDynamic.this, SinaWeibo.NAME, content);
                }
                if (sharewechat.isChecked()) {
                    ShareUtils.share(WriteNewPicDynamic.this, WechatMoments.NAME, content);
                }
                // Finishing runs after the shares are started, and only on success, so a failed
                // post keeps the user's draft.
                finish();
            } else {
                ToastUtil.showShort("发布失败");
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Runs off the UI thread with the map built in onClcik, including the File values for
            // the photos.
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

    public void initLocationClient() {
        mLocationClient = new LocationClient(this);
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
                // Stops after the first fix, so the lookup happens once per screen.
                mLocationClient.stop();// 取消定位
                if (!TextUtils.isEmpty(location.getProvince())) {
                    locationStr = location.getProvince() + "  " + location.getCity();
                    try {
                        // Persisted so that publishing can read the city later through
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

    /**
     * Options must be set before start, and requestLocation asks for a fix right away.
     */
    public void startLocation() {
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

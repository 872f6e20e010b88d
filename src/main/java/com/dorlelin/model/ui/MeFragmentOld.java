/*
 * Shows the signed-in user's profile page: avatar, name, model number and membership group, plus a
 * grid of entries that each open another screen. After the views are bound, inintFragment
 * stretches the bottom table to the screen, hooks up scrolling and pull-to-refresh, and runs a
 * first refresh that copies userInfoDPB into the views through inintInfo. Scrolling fades in the
 * action bar background and slides the title from under the user name up into the bar. A taken or
 * picked photo comes back through onActivityResult, is compressed and uploaded by the
 * toReSetAvatar task, and the imgpath field carries the temporary file path from that step to the
 * success handler that deletes it.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.vip.MyWallteActivity_;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.CustomScrollView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_me_old)
public class MeFragmentOld extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomScrollView.OnScrollListener {

    /**
     * Current action bar background alpha, from 0 (transparent) to 255 (opaque), recomputed on
     * each scroll; starting at 0 makes the bar begin fully transparent.
     */
    private int alpha = 0;
    /**
     * Vertical space left after subtracting the action bar, the table and a fixed dimension from
     * the screen height; only a positive value is used, as extra bottom padding.
     */
    private int remainHight;
    /**
     * Y position of the bottom edge of the user name, measured after layout; it stays 0 until
     * measured, and onScroll does nothing while it is 0, which also avoids dividing by zero.
     */
    private int limitHight;
    /**
     * Path of the compressed temporary avatar file; an empty string means compression produced no
     * file and no upload is made.
     */
    private String imgpath = "";
    @ViewById(R.id.actionbar)
    ActionBar mActionbar;
    @ViewById(R.id.commonui_actionbar_title)
    TextView title;
    @ViewById(R.id.my_avatar)
    SimpleDraweeView mAvatar; // 头像
    @ViewById(R.id.user_name)
    TextView userName; // 用户昵称
    @ViewById(R.id.user_group)
    TextView userGroup; // 用户分组
    @ViewById(R.id.model_number)
    TextView modelNumber; // 模特编号
    @ViewById(R.id.iv_vip)
    ImageView isVip; // 是否vip
    @ViewById(R.id.iv_auth_personal)
    ImageView isPublicAccount; // 是否公众号
    @ViewById(R.id.tr_last_row)
    TableRow lastRow;
    @ViewById(R.id.tl_buttom)
    TableLayout tableLayout;
    @ViewById(R.id.tv_vip_center)
    TextView vipCenter;
    @ViewById(R.id.tv_recently_visitor)
    TextView recentlyVisitor;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout rLayout;
    @ViewById(R.id.scroll)
    CustomScrollView scroll;

    private ActionSheet photoSheet;
    /**
     * Request map reused for every avatar upload and cleared before each one.
     */
    private Map<String, Object> parameters;
    private Context mContext;

    @AfterViews
    void inintFragment() {
        mContext = getActivity();
        parameters = new HashMap<String, Object>();
        mActionbar.setLeftImage(R.drawable.ic_setting)
                  .setRightImage(R.drawable.ic_bell_selector)
                  .setBackgroundColor(Color.argb(alpha, 0xfd, 0x77, 0xa9));
        // Deferred with post because view heights are still 0 before the first layout pass.
        tableLayout.post(new Runnable() {
            @Override
            public void run() {
                remainHight = AppConfigManager.getInitedAppConfig().getScreenheight()
                        - mActionbar.getHeight()
                        - tableLayout.getHeight()
                        - (int) getResources().getDimension(R.dimen.y120);
                // Example: screen 1920, bar 150, table 1200, y120 dimension 120 gives 450, so both
                // cells get y41 + 450 bottom padding and the table reaches the screen bottom; a
                // zero or negative value leaves the padding unchanged.
                if (remainHight > 0) {
                    int paddingButtom = (int) getResources().getDimension(R.dimen.y41) + remainHight;
                    int paddingTop = (int) getResources().getDimension(R.dimen.y59);
                    vipCenter.setPadding(0, paddingTop, 0, paddingButtom);
                    recentlyVisitor.setPadding(0, paddingTop, 0, paddingButtom);
                }
            }
        });
        scroll.setOnScrollListener(this);

        rLayout.setOnRefreshListener(this);
        rLayout.setColorSchemeResources(R.color.common_appcation_main_color);
        rLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Setting the spinner from code does not fire the refresh listener, so onRefresh is called
        // directly to load the data.
        rLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Fills the header views from the userInfoDPB values; it runs on every refresh, so each call
     * overwrites the texts, the image and the VIP badge.
     */
    private void inintInfo() {
        // if 有手机号
        if (!Common.empty(userInfoDPB.getTelephone())) {
            // The phone icon appears right of the name only when a telephone number is present;
            // setBounds is needed because setCompoundDrawables draws with the drawable's existing
            // bounds.
            Drawable nav_up = getResources().getDrawable(R.drawable.ic_phone);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            userName.setCompoundDrawables(null, null, nav_up, null);
        }
        // 加载数据
        userName.setText(userInfoDPB.getUsername());
        mActionbar.setTitle(userInfoDPB.getUsername());
        mAvatar.setImageURI(Uri.parse(userInfoDPB.getAvatarm()));
        modelNumber.setText(String.format(getString(R.string.model_num_format), userInfoDPB.getMoainumber()));
        userGroup.setText(String.format(getString(R.string.usergroup_format), "VIP会员"));

        userName.post(new Runnable() {
            @Override
            public void run() {
                // The title is placed just below the user name, so at scroll 0 it sits under the
                // name and onScroll moves it up as the page scrolls.
                limitHight = (int) (ViewHelper.getY(userName) +  userName.getHeight());
                ViewHelper.setY(title, limitHight);
            }
        });

        // 判断是不是VIP
        if (userInfoDPB.isVip()) { // VIP
            isVip.setVisibility(View.VISIBLE);
            // A yearly VIP is marked by the badge's enabled state rather than by a different view.
            if (userInfoDPB.isYearvip()) {
                isVip.setEnabled(true); // 年费
            } else {
                isVip.setEnabled(false);
            }
            userGroup.setText(String.format(getString(R.string.usergroup_format), "VIP会员"));
        } else { // 普通会员
            // INVISIBLE keeps the badge's space in the layout, so the name row does not shift for
            // non-VIP users.
            isVip.setVisibility(View.INVISIBLE);
            userGroup.setText(String.format(getString(R.string.usergroup_format), "普通会员"));
        }
    }

    /**
     * 控件全部监听
     * @param v
     */
    @Click({ 2131428144, 2131428147, 2131427956, 2131427942, 2131427943, 2131427944, 2131427945, 2131427946,
            2131427947, 2131427948, 2131427949, 2131427950, 2131427951, 2131427952, 2131427953 })
    void myClick(View v) {
        // Both info editors are opened with request code 51, so returning from them triggers a
        // reload in onActivityResult.
        switch (v.getId()) {
        case R.id.tv_my_info: // 我的信息
            if (userInfoDPB.isIsmodel()) {
                Common.openActivity(mContext, EditModelInfoActivity_.class, 51);
            } else {
                Common.openActivity(mContext, EditNormalInfoActivity_.class, 51);
            }
            break;
        case R.id.tv_my_album: // 我的相册
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            Common.openActivity(mContext, MyAblumActivity_.class, bundle);
            break;
        case R.id.tv_moka_setting:
            // Users who are not models get a notice dialog instead of the settings screen.
            if (!userInfoDPB.isIsmodel()) {
                TipDialog dialog = TipDialog.getDialog(mContext, "该功能为模特专项", null, null);
                dialog.setNoButton2();
                dialog.show();
            } else
                Common.openActivity(mContext, MOKASettingActivity_.class);
            break;
        case R.id.tv_my_video: // 我的视频
            Common.openActivity(mContext, MyVideoActivity_.class);
            break;
        case R.id.tv_my_dyn: // 我的动态
            Common.openActivity(mContext, MyDynamicActivity_.class);
            break;
        case R.id.tv_my_notice: // 我的通告
            Common.openActivity(mContext, MyNoticeActivity_.class);
            break;
        case R.id.tv_my_date: // 我的约会
            Common.openActivity(mContext, MyDateActivity_.class);
            break;
        case R.id.tv_my_wallte: // 我的钱包
            Common.openActivity(mContext, MyWallteActivity_.class);
            break;
        case R.id.tv_my_info_pre:
            Bundle bundle2 = new Bundle();
            bundle2.putInt("uid", userInfoDPB.getUid());
            Common.openActivity(mContext, UserInfoActivity_.class, bundle2);
            break;
        case R.id.tv_vip_center: // VIP中心
            Common.openActivity(mContext, VipList_.class);
            break;
        case R.id.tv_recently_visitor: // 最新访客
            Common.openActivity(mContext, VisitorsFocusActivity_.class);
            break;
        case R.id.my_avatar:
            // The photo action sheet is created on the first avatar tap and reused afterwards.
            if (photoSheet == null)
                photoSheet = new ActionSheet(mContext, false);
            photoSheet.show();
            break;
        case R.id.commonui_actionbar_left_container:
            Common.openActivity(mContext, SettingActivity_.class);
            break;
        case R.id.commonui_actionbar_right_container:
            ((MainActivity) getActivity()).setToMessage();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh is synchronous: it only re-reads the userInfoDPB values, so the spinner is
        // hidden right away.
        inintInfo();
        rLayout.setRefreshing(false);
    }

    @Override
    public void onScroll(int scrollY) {
        // Example with limitHight 400: scrollY 200 gives alpha 127 and title y 200; scrollY 600 is
        // clamped to 400, giving alpha 255 and title y 0, and further calls at the limit are
        // skipped.
        if (limitHight > 0 && !(alpha == 255 && scrollY == limitHight)) {
            if (scrollY > limitHight)
                scrollY = limitHight;
            alpha = (scrollY * 255) / limitHight;
            mActionbar.setBackgroundColor(Color.argb(alpha, 0xfd, 0x77, 0xa9));
            ViewHelper.setY(title, limitHight - scrollY);
        }
    }

    /**
     * Upload task: runTask posts the parameter map to the given URL, and handleData reacts to the
     * parsed reply.
     */
    public class toReSetAvatar extends AsyncHandle {
        private String urlStr;

        public toReSetAvatar(String url) {
            this.urlStr = url;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Only result code 1 counts as success; any other code leaves the temporary file and
            // the displayed avatar unchanged.
            if (1 == code) {
                ToastUtil.showShort("修改头像成功");
                Uri uri = Uri.parse(userInfoDPB.getAvatarm());
                Common.deleteInterimPic(imgpath); // 删除临时文件
                // The old avatar URI is evicted from the memory cache so that setting the same URI
                // loads the new picture instead of the cached one.
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                mAvatar.setImageURI(uri); // 显示原文件
            }
        }
    }

    // -------------------http请求函数---------------------
    public void toReSetAvatar(String Url, Map<String, Object> parameters) {
        toReSetAvatar reSetAvatar = new toReSetAvatar(Url);
        reSetAvatar.init(mContext, parameters, true);
        reSetAvatar.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (android.app.Activity.RESULT_OK == resultCode) {

            switch (requestCode) {   
                case 100: // 拍摄的图片
                    parameters.clear();
                    // Request 100 is a camera shot saved at Common.avatarPath, and the upload uses
                    // a compressed copy of it.
                    imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                    if (!"".equals(imgpath)) {
                        parameters.put("avatar", new File(imgpath));
                        toReSetAvatar("s/uploadAvatar", parameters);
                    }
                    break;
                case 101: // 选择的图片
                    if (null != data) {
                        // Request 101 is a gallery pick, so its content URI is first resolved to a
                        // file path and stored in Common.avatarPath before compression.
                        Common.avatarPath = BitmapUitl.getPath(mContext, data.getData());
                        imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                        if (!"".equals(imgpath)) {
                            parameters.clear();
                            parameters.put("avatar", new File(imgpath));
                            toReSetAvatar("s/uploadAvatar", parameters);
                        }
                    }
                    break;
                // Request 51 comes from the info editors and reloads the header with the spinner
                // shown.
                case 51: // 修改个人信息后，应该重新加载页面
                    rLayout.setRefreshing(true);
                    onRefresh();
                default:
                    break;
            }
        }
    }

    /**
     * 通过图片路径进行剪切
     * 
     * @param photoname
     */
    private void imageCrop(String photoname) {
        Bundle extras = new Bundle();
        extras.putString("imagepath", photoname);
        Common.openActivity(mContext, ImageFilterCropActivity.class, extras, 102);
    }
    
    public void changedBell(boolean isbell) {
        // Guarded because this can be called before the views are bound, while mActionbar is still
        // null.
        if (mActionbar != null)
            mActionbar.setRightImageSelected(isbell);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

}

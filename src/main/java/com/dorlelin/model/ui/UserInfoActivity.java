/*
 * Shows another user's profile page and lets the viewer follow, report, block, chat with or send a
 * rose to that user. After views are injected, initActivity reads the target uid and requests the
 * profile; RegisterTask parses the reply and calls initView, which fills the header and rebuilds
 * four tab fragments that share one Bundle. The "next" arrow repeats that request, and initView
 * then tears down the old tabs first. The scroll callbacks fade the action bar in as the page
 * scrolls and slide the bottom bar out of view, then snap it fully in or out when the touch ends.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.vip.MyWallteActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.PagerSlidingTabStrip;
import com.dorlelin.model.widget.StickyScrollView;
import com.dorlelin.model.widget.recyclerview.ObservableScrollViewCallbacks;
import com.dorlelin.model.widget.recyclerview.ScrollState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity per profile view; most state below is replaced each time a new profile response
 * arrives.
 */
@EActivity(R.layout.activity_userinfo)
public class UserInfoActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    @ViewById(R.id.ll_user_bootombar)
    LinearLayout mBootomBar;
    @ViewById(R.id.pst_title)
    PagerSlidingTabStrip mTab;
    @ViewById(R.id.actionbar)
    ActionBar mActionBar;
    @ViewById(R.id.fl_content)
    FrameLayout mContent;
    @ViewById(R.id.ssv_userinfo)
    StickyScrollView mScrollView;
    @ViewById(R.id.iv_zoom)
    SimpleDraweeView mAvatar;
    @ViewById(R.id.username)
    TextView username;
    @ViewById(R.id.iv__auth_phone)
    ImageView phone;
    @ViewById(R.id.iv_vip)
    ImageView vip;
    @ViewById(R.id.iv_auth_personal)
    ImageView authPesonal;
    @ViewById(R.id.iv_auth_business)
    ImageView autBusiness;
    @ViewById(R.id.city)
    TextView city;

    /**
     * Reused as the arguments Bundle for every tab fragment, so values written into it in initView
     * are seen by all four fragments.
     */
    Bundle mBundle;
    /**
     * Measured action bar height in pixels, set once after layout; onScrollChanged divides by it
     * to scale the bar's alpha.
     */
    private float offsettop;
    /**
     * Scroll position at which the current drag started moving the bottom bar; reset to 0 whenever
     * a touch ends.
     */
    private int mBaseTranslationY;
    /**
     * Index in mTabs of the fragment now shown, or -1 when none has been shown since the tabs were
     * built.
     */
    private int lastPosition = -1;
    private ActionSheet moreSheet;

    /**
     * One map shared by every request; each action clears it before filling it, so keys from an
     * earlier request are not sent again.
     */
    private Map<String, Object> parameters;
    private Userinfo userInfo;//用户信息

    /**
     * Menu labels when not yet following; the label order matches the order of the three click
     * listeners passed to ActionSheet.
     */
    private String[] titleFocus = new String[]{"关注", "举报", "拉黑"};
    /**
     * Same layout as titleFocus, but the first entry undoes a follow.
     */
    private String[] titleUnFocus = new String[]{"取消关注", "举报", "拉黑"};
    @StringArrayRes(R.array.userinfo_tabs)
    String[] tabsTitle;
    private ArrayList<Fragment> mTabs;
    /**
     * Target user's id; stays 0 when the intent has no extras, and initView overwrites it with the
     * uid of whichever profile was loaded last.
     */
    private int uid;

    @AfterViews
    void initActivity() {
        // Runs after injection, so all @ViewById fields are already bound.
        mBundle = getIntent().getExtras();
        parameters = new HashMap<>();
        if (mBundle != null && !mBundle.isEmpty()) {
            uid = mBundle.getInt("uid");
        }

        if (uid == userInfoDPB.getUid()) {//自己的个人详情，不显示底部的工具栏
            mBootomBar.setVisibility(View.GONE);
        }

        mActionBar.setBgAlpha(0);
        // Posted so it runs after layout, when the action bar's height is known; the scroll
        // callbacks are registered only here so onScrollChanged never runs before offsettop is
        // set.
        mActionBar.post(new Runnable() {
            @Override
            public void run() {
                offsettop = mActionBar.getHeight();
                mScrollView.setOffSetTop(offsettop);
                mScrollView.setScrollViewCallbacks(UserInfoActivity.this);
                int actionBarH = (int) offsettop;
                if (Common.getAndroidSDKVersion() < 19) {//小于19的，通过沉尸通知栏，获得正在的内容显示高度
                    actionBarH += Common.getStatusBarHeight(getApplication());
                }
                // Keeps the content at least one screen minus the bars tall, so the page can still
                // scroll the header away when a tab has little content. Example: screen 1920, bar
                // 144, y85 of 130 gives 1920 - 144 - 130 = 1646.
                mContent.setMinimumHeight(appConfigPB.getScreenheight() - actionBarH - (int) getResources().getDimension(R.dimen.y85));
            }
        });
        parameters.clear();
        parameters.put("targetUid", uid);
        // The reply is handled by RegisterTask, which calls initView on success.
        toGetUserInfoNetWork("a/viewHomepage", parameters);
    }

    @Click(value = {R.id.ll_tochat, R.id.ll_send_gift, R.id.ll_next_arrow, R.id.ll_more, R.id.commonui_actionbar_left_container})
    void onClickHandle(View v) {
        switch (v.getId()) {
            // The sheet is rebuilt on each click so its first entry follows the current isFocus
            // value; listeners use doWhat 1 for follow or unfollow, 2 for block and 3 for report.
            case R.id.ll_more:
                // Nothing is loaded yet, so the menu is not shown.
                if (userInfo == null) break;
                if (!userInfo.isFocus) {
                    moreSheet = new ActionSheet(UserInfoActivity.this, "返回", titleFocus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            parameters.put("focusUid", userInfo.uid);
                            toDoNetWork("a/focus", parameters, 1);
                            moreSheet.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            parameters.put("id", uid);
                            parameters.put("type", 2);
                            toDoNetWork("a/accusation", parameters, 3);
                            moreSheet.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            parameters.put("targetUid", userInfo.uid);
                            toDoNetWork("a/defriend", parameters, 2);
                            moreSheet.dismiss();
                        }
                    });
                } else {
                    moreSheet = new ActionSheet(UserInfoActivity.this, "返回", titleUnFocus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            // Uses the uid field, which initView has set to userInfo.uid, so this
                            // targets the same user as the follow action.
                            parameters.put("focusUid", uid);
                            toDoNetWork("a/cancelFocus", parameters, 1);
                            moreSheet.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            parameters.put("id", uid);
                            parameters.put("type", 2);
                            toDoNetWork("a/accusation", parameters, 3);
                            moreSheet.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parameters.clear();
                            parameters.put("targetUid", userInfo.uid);
                            toDoNetWork("a/defriend", parameters, 2);
                            moreSheet.dismiss();
                        }
                    });
                }
                moreSheet.show();
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.ll_next_arrow:
                // Null parameters: the request carries no target, and the reply goes through
                // RegisterTask and initView like the first load, replacing the page content.
                toGetUserInfoNetWork("a/nextone", null);
                break;
            case R.id.ll_tochat:
                if (userInfo == null) break;
                Bundle b = new Bundle();
                b.putInt("userId", userInfo.uid);
                b.putString("nickName", userInfo.username);
                Common.openActivity(UserInfoActivity.this, ChatActivity_.class, b);
                break;
            case R.id.ll_send_gift:
                // The count in the prompt comes from UserInfoManager, while the check below reads
                // userInfoDPB.
                TipDialog.getDialog(UserInfoActivity.this, "你是否要想要向该用户送一朵玫瑰，当前玫瑰" + (UserInfoManager.getUserInfoInstance().getFlowernum()) + "朵。",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one rose is needed; otherwise a second dialog offers to open
                        // MyWallteActivity_ to buy more.
                        if (userInfoDPB.getFlowernum() >= 1) {
                            parameters.clear();
                            parameters.put("targetUid", userInfo.uid);
                            parameters.put("flowernum", 1);
                            toDoSendRoseNetWork("a/sendFlower", parameters);
                        } else {
                            TipDialog.getDialog(UserInfoActivity.this, "亲，您的玫瑰数量不足，请到商城点击购买!", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Common.openActivity(UserInfoActivity.this, MyWallteActivity_.class);
                                }
                            }, null).show();
                        }
                    }
                }, null).show();
                break;
        }
    }

    /**
     * Called on the UI path each time a profile reply succeeds, both on first load and after
     * "next".
     */
    private void initView() {
        mAvatar.setImageURI(Uri.parse(userInfo.avatarb));
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(userInfo.username);
        username.setText(userInfo.username);
        // The phone badge shows only when a telephone value is present.
        phone.setVisibility(Common.empty(userInfo.telephone) ? View.GONE : View.VISIBLE);
        city.setText(userInfo.city);
        authPesonal.setVisibility(userInfo.ispersonalauth ? View.VISIBLE : View.GONE);
        autBusiness.setVisibility(userInfo.iscomauth ? View.VISIBLE : View.GONE);
        if (userInfo.isvip) {
            vip.setVisibility(View.VISIBLE);
            // For VIPs the icon's enabled state tells yearly VIPs apart from others. For non-VIPs
            // the icon is hidden.
            if (userInfo.isyearvip) {
                vip.setEnabled(true);
            } else {
                vip.setEnabled(false);
            }
        } else {
            vip.setVisibility(View.GONE);
        }

        mTab.setShouldExpand(true);
        mTab.setOffSetTop((int) getResources().getDimension(R.dimen.y5));
        mTab.setOffSetPadding((int) getResources().getDimension(R.dimen.x33));
        mTab.setDividerColor(getResources().getColor(R.color.transparent));
        mTab.setTextSize(17);
        mTab.setTextColorResource(R.color.actionbar_bg_color);
        mTab.setUnTextColorResource(R.color._c3c3c3);
        mTab.setIndicatorHeight((int) getResources().getDimension(R.dimen.y6));
        mTab.setUnderlineColor(getResources().getColor(R.color.transparent));
        mTab.setIndicatorColor(getResources().getColor(R.color.actionbar_bg_color));
        // lastPosition is reset with the old list so the page listener never indexes a fragment
        // from the previous user.
        if (mTabs != null) {//下一位：换掉上一位用户的标签页
            FragmentTransaction old = getSupportFragmentManager().beginTransaction();
            for (Fragment f : mTabs) old.remove(f);
            old.commitAllowingStateLoss();
            lastPosition = -1;
        }
        // Later menu actions that read uid then target the user now on screen, not the one from
        // the intent.
        uid = userInfo.uid;
        if (mBundle == null) mBundle = new Bundle();
        mBundle.putInt("uid", uid);
        mTabs = new ArrayList<>();
        AlbumFragment albumFragment = AlbumFragment_.builder().build();
        // All four fragments get the same Bundle object. It carries the shown user's uid, plus
        // offsettop and sex added here before the fragments read it.
        mBundle.putFloat("offsettop", offsettop);
        albumFragment.setArguments(mBundle);
        UserDetailFragment userDetailFragment = UserDetailFragment_.builder().build();
        mBundle.putInt("sex", userInfo.sex);
        userDetailFragment.setArguments(mBundle);
        UserDynamicFragment userDynamicFragment = UserDynamicFragment_.builder().build();
        userDynamicFragment.setArguments(mBundle);
        UserTagFragment userTagFragment = UserTagFragment_.builder().build();
        userTagFragment.setArguments(mBundle);
        // The list order must match the tab title order from tabsTitle, because the page listener
        // uses the tab position as an index into mTabs.
        mTabs.add(albumFragment);
        mTabs.add(userDetailFragment);
        mTabs.add(userDynamicFragment);
        mTabs.add(userTagFragment);
        mTab.addCustomTabs(tabsTitle);

        mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
            }

            // Fragments are created in fl_content lazily on first visit and only hidden
            // afterwards, so each keeps its state while other tabs are shown.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment curFragment = mTabs.get(position);
                if (lastPosition != -1) {
                    Fragment lastFragment = mTabs.get(lastPosition);
                    if (lastFragment.isAdded()) {
                        ft.hide(lastFragment);
                    }
                }
                if (curFragment.isAdded()) {
                    ft.show(curFragment);
                } else {
                    ft.add(R.id.fl_content, curFragment);
                }
                lastPosition = position;
                ft.commitAllowingStateLoss();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        mTab.setCuCurrentItem(0);

        // Posted so the jump to the top happens after the new content is laid out.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Alpha grows linearly with scroll until the bar is opaque at offsettop. Example:
        // offsettop 150 gives radio 1.7, so scrollY 75 gives alpha 127.
        float radio = 255 / offsettop;
        mActionBar.setBgAlpha((int) (scrollY * radio));
        if ((dragging)) {
            int toolbarHeight = mBootomBar.getHeight();
            // At the start of a drag, the base is only moved when the bar is not fully hidden, so
            // the bar slides from where the drag began.
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(mBootomBar);
                if (toolbarHeight > currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }
            // Translation is the distance dragged since the base, held between 0 (shown) and the
            // bar height (hidden). Example: height 100, base 300, scrollY 340 gives 40, and
            // scrollY 450 gives 100.
            float headerTranslationY = getFloat(scrollY - mBaseTranslationY, 0, toolbarHeight);
            // Cancels any running show or hide animation so it does not overwrite the translation
            // set by the finger.
            ViewPropertyAnimator.animate(mBootomBar).cancel();
            ViewHelper.setTranslationY(mBootomBar, headerTranslationY);
        }
    }

    /**
     * Clamps value into [minValue, maxValue]; if minValue exceeds maxValue the result is maxValue.
     * Example: getFloat(-20, 0, 100) returns 0.
     */
    public float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The next drag must pick a fresh base in onScrollChanged.
        mBaseTranslationY = 0;
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            int toolbarHeight = mBootomBar.getHeight();
            int scrollY = mScrollView.getCurrentScrollY();
            // Scrolling up hides the bar only once the page has moved at least one bar height;
            // near the top it stays visible.
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else {
            // Any other end state shows the bar only if it was left partly hidden.
            if (!toolbarIsShown() && !toolbarIsHidden()) {
                showToolbar();
            }
        }
    }

    /**
     * Exact float compares; a bar stopped between 0 and its height counts as neither shown nor
     * hidden.
     */
    private boolean toolbarIsShown() {
        return ViewHelper.getTranslationY(mBootomBar) == 0;
    }

    private boolean toolbarIsHidden() {
        return ViewHelper.getTranslationY(mBootomBar) == mBootomBar.getHeight();
    }

    /**
     * Animates the bar back to translation 0 over 200 ms, and does nothing if it is already there.
     */
    private void showToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(mBootomBar);
        if (headerTranslationY != 0) {
            ViewPropertyAnimator.animate(mBootomBar).cancel();
            ViewPropertyAnimator.animate(mBootomBar).translationY(0).setDuration(200).start();
        }
    }

    /**
     * Slides the bar down by its own height over 200 ms, and does nothing if it is already fully
     * hidden.
     */
    private void hideToolbar() {
        float headerTranslationY = ViewHelper.getTranslationY(mBootomBar);
        int toolbarHeight = mBootomBar.getHeight();
        if (headerTranslationY != toolbarHeight) {
            ViewPropertyAnimator.animate(mBootomBar).cancel();
            ViewPropertyAnimator.animate(mBootomBar).translationY(toolbarHeight).setDuration(200).start();
        }
    }

    /**
     * doWhat tells FocusTask which success message to show and whether to flip isFocus.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters, int doWhat) {
        FocusTask requst = new FocusTask(urlStr, doWhat);
        requst.init(UserInfoActivity.this, parameters, true);
        requst.execute();
    }

    public void toGetUserInfoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(UserInfoActivity.this, parameters, true);
        requst.execute();
    }

    public void toDoSendRoseNetWork(String urlStr, Map<String, Object> parameters) {
        SendRoseTask requst = new SendRoseTask(urlStr);
        requst.init(UserInfoActivity.this, parameters, true);
        requst.execute();
    }


    /**
     * Result handler for follow, unfollow, block and report requests; code is read from
     * AsyncHandle.
     */
    public class FocusTask extends AsyncHandle {
        private String urlStr;
        private int doWhat;

        public FocusTask(String urlStr, int doWhat) {
            this.urlStr = urlStr;
            this.doWhat = doWhat;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Both follow and unfollow use doWhat 1, so a code of 1 flips isFocus either way and
            // the next menu shows the opposite entry.
            if (1 == code) {
                if (doWhat == 1) {
                    ToastUtil.showShort("关注成功");
                    userInfo.isFocus = !userInfo.isFocus ? true : false;
                } else if (doWhat == 2) {
                    ToastUtil.showShort("拉黑成功");
                } else if (doWhat == 3) {
                    ToastUtil.showShort("举报成功");
                }
            } else if (code == 3) {
                ToastUtil.showShort("取消成功");
                userInfo.isFocus = !userInfo.isFocus ? true : false;
            } else {
                ToastUtil.showShort("操作失败");
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

    /**
     * Loads a profile for both the first view and the "next" arrow.
     */
    public class RegisterTask extends AsyncHandle {
        private String urlStr;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                // On success without a userinfo key, the page stays as it is.
                if (json.has("userinfo")) {
                    userInfo = JSON.parseObject(json.getString("userinfo"), Userinfo.class);
                    // The follow state comes from a separate isFocused field, not from the parsed
                    // user object.
                    userInfo.isFocus = json.getBoolean("isFocused");
                    initView();
                }
            }
            // A code of 1003 closes the activity.
            if (code == 1003) {
                finish();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

    /**
     * Only success gives feedback; any other code is ignored.
     */
    public class SendRoseTask extends AsyncHandle {
        private String urlStr;

        public SendRoseTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                ToastUtil.showShort("送花成功");
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Unlike the other tasks, this one passes an extra 0 to submitrequest.
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to each tab in order, stopping at the first null entry without
        // calling super.
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i) == null) {//表示已自已去销毁上证，什么都不需要做了
                return;
            }
            mTabs.get(i).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mTabs != null) {
            for (int i = 0; i < mTabs.size(); i++) {
                // Each tab is cast to BaseFragment; the first tab that returns true consumes the
                // press and the activity stays open.
                if (((BaseFragment) mTabs.get(i)).onBackPressed()) {//表示fragment已消费了返回事件
                    hideKeyBoard();
                    return;
                }
            }
        }
        // Reached when no tab consumed the press, or before any profile loaded, when mTabs is
        // still null.
        super.onBackPressed();
    }
}

/*
 * Shows a Youzan storefront page in a WebView and connects it to the app through the Youzan JS
 * bridge. initWeb registers this activity as the bridge's handler, so the page calls back into
 * onCheckUserInfo for the signed-in user, onWebReady once ready and onGetShareData after a share
 * request. Sharing takes two steps: a share button in the action sheet stores the target platform
 * in shareName and asks the page for share data, then onGetShareData shares with that stored name.
 * Back navigation walks the page history before leaving the activity.
 */
package com.dorlelin.model.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.AndroidBug5497Workaround;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.widget.ActionSheet;
import com.youzan.sdk.YouzanJsBridge;
import com.youzan.sdk.YouzanJsHandler;
import com.youzan.sdk.YouzanJsHelper;
import com.youzan.sdk.YouzanShareData;
import com.youzan.sdk.YouzanStatus;
import com.youzan.sdk.YouzanUser;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 有赞商城Shop
 */
@EActivity(R.layout.activity_youzan)
public class ModelShopActivity extends HeaderActivity implements YouzanJsHandler, View.OnClickListener {
    @ViewById(R.id.webview)
    WebView webview;
    private ActionSheet actionSheet;
    private String shareName;


    @AfterViews
    void inintView()
    {
        mActionBar.setTitle(R.string.modelshop).setLeftImage(R.drawable.ic_arrow_left);
        AndroidBug5497Workaround.assistActivity(this, R.id.webview);
        initWeb(webview);
    }

    private void initWeb(WebView web) {
        // The bridge appends a marker and version to the User-Agent and uses a plain chrome client
        // plus the client below, which marks the page ready and intercepts WeChat payment links.
        YouzanJsBridge.with(this, web)
                .ua("YOUR_YOUZAN_UA", "1.0") // User-Agent 追加标志
                .chromeClient(new WebChromeClient())
                .webClient(new YouzanWebViewClient())
                .initWeb();
        String available = "https://wap.koudaitong.com/v2/showcase/homepage?alias=144gn97ca";
        web.loadUrl(available);
    }

    @Click({R.id.commonui_actionbar_left_container,R.id.commonui_actionbar_right_container})
    void click(View v)
    {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                // Calls the parent's back handling directly, so the left button leaves without
                // stepping back through web history as the back key does.
                super.onBackPressed();
                break;
            case R.id.commonui_actionbar_right_container:
                // The action sheet is created once, with this activity as its click listener, and
                // reused on later clicks.
                if (null == actionSheet) {
                    actionSheet = new ActionSheet(this, this);
                }
                actionSheet.show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel reloads the page and returns before any share is started.
            case R.id.btn_actioansheet_cancel:
                webview.reload();
                return;
            case R.id.img_share_sina:
                shareName = SinaWeibo.NAME;
                break;
            case R.id.img_share_qq:
                shareName = QQ.NAME;
                break;
            case R.id.img_share_wechat:
                shareName = Wechat.NAME;
                break;
        }
        // Any other id also reaches this call and shares with whatever shareName was set last.
        YouzanJsHelper.sharePage(webview);
    }

    private class YouzanWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 主动设置H5页面已经准备就绪
            YouzanJsHelper.setWebReady(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 唤起微信支付时拦截
            YouzanStatus status = YouzanJsHelper.handlerWapWeixinPay(url, ModelShopActivity.this);
            // A null status means the URL is not a WeChat payment, so returning false lets the
            // WebView load it; otherwise the URL is consumed here.
            if (null == status) {
                return false;
            }

            // 提示错误
            if (status.getErrorCode() == 2) {
                Toast.makeText(view.getContext(),
                        "无法调起微信,请确认系统已安装最新版微信",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    @Override
    public void onCheckUserInfo() {
        YouzanUser user = new YouzanUser();
        user.setUserId(userInfoDPB.getUid()+"");
        user.setAvatar(userInfoDPB.getAvatarm());
        user.setNickName(userInfoDPB.getUsername());
        user.setUserName(userInfoDPB.getUsername());
        // Sex 0 maps to gender 2 and any other value to 1.
        user.setGender(userInfoDPB.getSex() == 0 ? 2 : 1);
        if (!Common.empty(userInfoDPB.getTelephone())) {
            user.setTelephone(userInfoDPB.getTelephone());
        } else {
            // 没有绑定手机号时传占位值
            user.setTelephone("1");
        }
        // 回传用户数据
        YouzanJsHelper.passUserInfoToJs(webview, user);
    }

    @Override
    public void onGetShareData(YouzanShareData data) {
        // With no share data nothing is shared and only a toast is shown.
        if (data == null) {
            Toast.makeText(this, "未知错误,联系客户反馈信息。", Toast.LENGTH_SHORT).show();
            return;
        }
        String title = data.getTitle();
        String desc = data.getDesc();
        String link = data.getLink();
        String imageUrl = data.getImgUrl();
        ShareUtils.shareDetail(this, shareName, title, desc, link, imageUrl);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and leaves only when there is none.
        if (webview != null && webview.canGoBack())
            webview.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onWebReady() {
        // The right action-bar label is set only once the page reports ready, though the right
        // button's click opens the action sheet either way.
        mActionBar.setRightText(R.string.more);
    }
}

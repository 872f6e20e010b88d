/*
 * Shows a web page inside a WebView, with the URL and action-bar title taken from the "WEB_URL"
 * and "WEB_TITLE" extras. If there are no extras or "WEB_URL" is missing, nothing loads and the
 * title is not set. Links followed on the page open in the same view, and the back area closes the
 * screen.
 */
package com.dorlelin.model.ui.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_rule)
public class RegisterRule extends RegisterBaseActivity {

    private final String mPageName = "RegisterRule";
    @ViewById(R.id.web_register_rule)
    WebView mWebView;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void success(JSONObject json) {

    }

    @SuppressLint("NewApi")
    @AfterViews
    void inint() {
        // "WEB_TITLE" is not checked: if only the URL is supplied, the title is set from a null
        // string.
        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null && mBundle.containsKey("WEB_URL")) {
            mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(mBundle.getString("WEB_TITLE"));
            String Url = mBundle.getString("WEB_URL");
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Loading the URL here and returning true keeps link clicks inside this
                    // WebView, so they are not handed to another app.
                    view.loadUrl(url);
                    return true;
                }

            });
            mWebView.loadUrl(Url);

        }
    }

    @Click(R.id.commonui_actionbar_left_container)
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            default:
                break;
        }

    }
}

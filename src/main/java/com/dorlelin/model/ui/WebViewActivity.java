/*
 * Shows a web page inside the app: the title and url extras fill the action bar title and the
 * page, which loads with JavaScript on. The action bar's left button acts as Back. Resume and
 * pause report page start and end to Umeng analytics.
 */
package com.dorlelin.model.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlelin.model.R;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 网页, extras: title, url
 */
@EActivity(R.layout.activity_webview)
public class WebViewActivity extends HeaderActivity {
	/**
	 * The same name goes to onPageStart and onPageEnd, so Umeng can pair each page visit's start
	 * with its end.
	 */
	private final String mPageName = "WebViewActivity";

	@Extra
	String title;
	@Extra
	String url;
	@ViewById(R.id.webview)
	WebView mWebView;

	@AfterViews
	void init() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(title);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		mWebView.setWebViewClient(new WebViewClient());
		// Called after the client is set, so the first page and any links from it load inside this
		// view.
		mWebView.loadUrl(url);
	}

	@Click(R.id.commonui_actionbar_left_container)
	void back(View v) {
		onBackPressed();
	}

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
}

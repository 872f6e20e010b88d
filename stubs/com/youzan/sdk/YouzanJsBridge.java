// Stand-in for the Youzan shop SDK: sets up the shop WebView (user agent, clients, JavaScript) and
// ties it to the screen that handles its page events (see YouzanJsHelper).
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YouzanJsBridge {
	private final Context context;
	private final WebView web;

	private YouzanJsBridge(Context context, WebView web) {
		this.context = context;
		this.web = web;
	}

	public static YouzanJsBridge with(Context context, WebView web) { return new YouzanJsBridge(context, web); }

	public YouzanJsBridge ua(String mark, String version) {
		WebSettings s = web.getSettings();
		s.setUserAgentString(s.getUserAgentString() + " " + mark + "/" + version);
		return this;
	}

	public YouzanJsBridge chromeClient(WebChromeClient client) {
		web.setWebChromeClient(client);
		return this;
	}

	public YouzanJsBridge webClient(WebViewClient client) {
		web.setWebViewClient(client);
		return this;
	}

	public void initWeb() {
		web.getSettings().setJavaScriptEnabled(true);
		if (context instanceof YouzanJsHandler)
			YouzanJsHelper.handlers.put(web, (YouzanJsHandler) context);
	}
}

// Stand-in for the Youzan shop SDK: the screen's calls to the shop page. Ready and share requests are
// answered to the screen's handler at once (share data from the loaded page); once ready, the page asks
// the screen for its user (onCheckUserInfo), which is handed to the page's script; WeChat pay links fail.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class YouzanJsHelper {
	static final Map<WebView, YouzanJsHandler> handlers = new WeakHashMap<WebView, YouzanJsHandler>();

	public static void setWebReady(WebView web) {
		YouzanJsHandler h = handlers.get(web);
		if (h != null) {
			h.onWebReady();
			h.onCheckUserInfo();
		}
	}

	public static void sharePage(WebView web) {
		YouzanJsHandler h = handlers.get(web);
		if (h != null)
			h.onGetShareData(new YouzanShareData(web.getTitle(), "", web.getUrl(), null));
	}

	public static void passUserInfoToJs(WebView web, YouzanUser user) {
		JSONObject o = new JSONObject();
		try {
			o.put("user_id", user.userId).put("avatar", user.avatar).put("nick_name", user.nickName)
					.put("user_name", user.userName).put("gender", user.gender).put("telephone", user.telephone);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		web.evaluateJavascript("window.youzanUser = " + o + ";", null);
	}

	/** Null for links that are not WeChat pay; WeChat pay can't be started here (status 2). */
	public static YouzanStatus handlerWapWeixinPay(String url, Context context) {
		return url != null && url.startsWith("weixin://") ? new YouzanStatus(2) : null;
	}
}

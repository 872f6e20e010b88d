package com.dorlelin.model.utils;

import android.content.Context;

import com.dorlelin.model.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares text or a link page to one ShareSDK platform (SinaWeibo.NAME, QQ.NAME, Wechat.NAME...)
 * and toasts the outcome.
 */
public class ShareUtils {

	public ShareUtils(Context context) {
		ShareSDK.initSDK(context);
	}

	/** Shares content under the app's name. */
	public static void share(Context context, String platform, String content) {
		shareDetail(context, platform, context.getString(R.string.app_name), content, null, null);
	}

	/** Shares a page: title, text, link and picture address. */
	public static void shareDetail(Context context, String platform, String title, String text, String url,
			String imageUrl) {
		ShareSDK.initSDK(context);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(url);
		params.setText(text);
		params.setUrl(url);
		params.setImageUrl(imageUrl);
		Platform p = ShareSDK.getPlatform(context, platform);
		p.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				ToastUtil.showShort("分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtil.showShort("分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		p.share(params);
	}
}

package com.dorlelin.model.huanxin;

import android.content.Context;

/**
 * Chat SDK settings with their defaults: no roster, no debug mode, process named after the
 * package.
 */
public class DefaultHXSDKModel {

	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

	public boolean getUseHXRoster() {
		return false;
	}

	public boolean isDebugMode() {
		return false;
	}

	public String getAppProcessName() {
		return context.getPackageName();
	}
}

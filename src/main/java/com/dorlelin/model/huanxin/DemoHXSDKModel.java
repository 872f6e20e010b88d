/*
 * Fixes the SDK model's settings: roster use and debug mode always return true, and the process
 * name is the package name.
 */
package com.dorlelin.model.huanxin;

import android.content.Context;

public class DemoHXSDKModel extends DefaultHXSDKModel {
	
	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean getUseHXRoster() {
		return true;
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}

}

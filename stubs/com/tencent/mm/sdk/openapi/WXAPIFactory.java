// Stand-in for the WeChat SDK: no WeChat client is here, so registering and pay requests fail and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) { return false; }

			@Override
			public boolean sendReq(PayReq req) { return false; }
		};
	}
}

// Stand-in for the WeChat SDK: no WeChat client is here, so registering and pay requests fail and nothing is paid.
// Only tests set paid: then a pay request goes through as WeChat's would, its notice posted to the
// backend (setting model.server, path pay/notify) naming the order (the prepay id) and carrying the
// server's pay key, and the server then grants what was bought.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
	/** Set by tests alone. */
	public static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) { return paid; }

			@Override
			public boolean sendReq(PayReq req) {
				if (!paid)
					return false;
				try {
					String base = System.getProperty("model.server", "http://127.0.0.1:8090/moai2.0/");
					HttpURLConnection c = (HttpURLConnection) new URL(base + "pay/notify").openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(("result_code=SUCCESS&out_trade_no=" + URLEncoder.encode(req.prepayId, "UTF-8")
								+ "&key=" + backend.Server.PAY_KEY)
								.getBytes("UTF-8"));
					}
					c.getResponseCode();
					c.disconnect();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}

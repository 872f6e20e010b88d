// Stand-in for the Alipay SDK: no Alipay service is reachable, so every payment ends unpaid
// (status 6001, cancelled) in Alipay's result format.
// Only tests set paid: then a payment goes through as Alipay's would, its notice posted to the
// order's notify_url naming out_trade_no and carrying the server's pay key (the server then grants
// what was bought), status 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	/** Set by tests alone. */
	public static boolean paid;

	public PayTask(Activity activity) {}

	public String getVersion() { return "stand-in 1.0"; }

	public String pay(String orderInfo) {
		if (!paid)
			return "resultStatus={6001};memo={cancelled: no Alipay here};result={}";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("trade_status=TRADE_SUCCESS&out_trade_no="
						+ URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8") + "&key=" + backend.Server.PAY_KEY)
						.getBytes("UTF-8"));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			return "resultStatus={6002};memo={network error};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}

// Stand-in for the Alipay SDK: no Alipay service is reachable, so every payment ends unpaid
// (status 6001, cancelled) in Alipay's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {}

	public String getVersion() { return "stand-in 1.0"; }

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={cancelled: no Alipay here};result={}";
	}
}

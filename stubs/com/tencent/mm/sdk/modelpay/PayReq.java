// Stand-in for the WeChat pay SDK: the pay order the app fills from its server's answer.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}

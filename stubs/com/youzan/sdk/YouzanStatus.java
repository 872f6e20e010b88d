// Stand-in for the Youzan shop SDK: outcome of a hand-off to WeChat pay (2: WeChat can't be started).
package com.youzan.sdk;

public class YouzanStatus {
	private final int errorCode;

	YouzanStatus(int errorCode) { this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }
}

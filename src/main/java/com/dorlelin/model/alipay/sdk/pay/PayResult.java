package com.dorlelin.model.alipay.sdk.pay;

/**
 * Alipay's pay result, given as "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	/** The text inside key={...}, or null when the key is absent. */
	private static String value(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0)
			return null;
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0)
			end = raw.lastIndexOf('}');
		return end < start ? null : raw.substring(start, end);
	}

	/** "9000" means paid. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

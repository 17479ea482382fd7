/*
 * Extracts the resultStatus value, leaving it null when the input is null or a brace is missing.
 */
package com.norlevik.platform.alipay;

/**
 * 支付结果，由 "resultStatus={…};memo={…};result={…}" 解析而来。
 */
public class AlipayResult {

	public String resultStatus;

	public AlipayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult == null ? -1 : rawResult.indexOf(key);
		if (start < 0)
			return;
		// For example, with "resultStatus={12};memo={}", start moves past the opening brace and
		// end finds the first closing brace, which gives "12".
		start += key.length();
		int end = rawResult.indexOf("}", start);
		if (end >= 0)
			resultStatus = rawResult.substring(start, end);
	}

}

package com.zalvoria.app_teacher.pages.organ.mine.alipay_util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of a payment, as the Alipay SDK gives it:
 * resultStatus={9000};memo={...};result={...}. The code is the number in resultStatus (0 when the
 * answer has none).
 */
public class Result {

	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");

	private final int mResultCode;

	public Result(String answer) {
		Matcher matcher = STATUS.matcher(answer == null ? "" : answer);
		// Only the first resultStatus counts, and an answer without one gives 0. For example,
		// "resultStatus={9000};memo={}" gives 9000.
		mResultCode = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	public int getResultCode() {
		return mResultCode;
	}
}

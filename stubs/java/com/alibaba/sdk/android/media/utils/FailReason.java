/*
 * Stand-in for the Alibaba media SDK's failure reason (not served by any registry here).
 */
package com.alibaba.sdk.android.media.utils;

public class FailReason {

	private final String mMessage;

	public FailReason(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}

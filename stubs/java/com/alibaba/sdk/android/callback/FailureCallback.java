/* Stand-in for the Alibaba SDK's failure callback (not served by any registry here). */
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
	void onFailure(int code, String message);
}

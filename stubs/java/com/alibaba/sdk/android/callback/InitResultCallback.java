/* Stand-in for the Alibaba SDK's init callback (the SDK is not served by any registry here). */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
	void onSuccess();

	void onFailure(int errorCode, String errorMessage);
}

/*
 * Stand-in for the Alipay SDK's payment (billing is not rebuilt here). pay() answers at once, in
 * the SDK's form, that the payment was cancelled by the user (code 6001): nothing is ever paid.
 * Only a test's own call to setResultStatus may make it answer another code.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static String sResultStatus = "6001";

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests: the code that the next payments answer. */
	public static void setResultStatus(String status) {
		sResultStatus = status;
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + sResultStatus + "};memo={" + ("6001".equals(sResultStatus) ? "用户中途取消" : "")
				+ "};result={}";
	}
}

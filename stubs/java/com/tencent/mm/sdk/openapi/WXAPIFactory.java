/*
 * Stand-in for Tencent's WeChat API factory (the SDK is not served here, and payment is not
 * rebuilt). The WeChat app is not installed, unless a test's own call says otherwise; a sent pay
 * request is only kept (sentRequests), never paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static boolean sInstalled = false;
	private static final List<PayReq> sSent = new ArrayList<PayReq>();

	/** For tests: whether the WeChat app counts as installed (and new enough). */
	public static void setWXAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	/** The pay requests sent so far. */
	public static List<PayReq> sentRequests() {
		return sSent;
	}

	/**
	 * Ignores context and appId; every instance shares the static flag and list.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return sInstalled;
			}

			@Override
			public boolean sendReq(PayReq req) {
				sSent.add(req);
				return sInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return sInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return sInstalled;
			}
		};
	}
}

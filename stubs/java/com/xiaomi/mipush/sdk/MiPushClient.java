/*
 * Stand-in for Xiaomi's push SDK (not served by any registry here): push is an outside service,
 * so registering records the app's id and gives a local registration id; no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	private static String sRegId;

	public static void registerPush(Context context, String appId, String appKey) {
		// appKey is ignored and the id is set at once.
		sRegId = context.getPackageName() + ":" + appId;
	}

	/** The registration id, or null before registerPush. */
	public static String getRegId(Context context) {
		return sRegId;
	}
}

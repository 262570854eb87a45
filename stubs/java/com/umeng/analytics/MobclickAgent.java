/*
 * Stand-in for Umeng analytics (not served by any registry here): an outside service, so page
 * views are only written to the log.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "end " + page);
	}
}

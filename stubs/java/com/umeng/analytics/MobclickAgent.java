/*
 * Stand-in for Umeng analytics (not served by any registry here): an outside service, so page
 * views are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onPageStart(String page) {
		Log.d("MobclickAgent", "start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d("MobclickAgent", "end " + page);
	}

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}
}

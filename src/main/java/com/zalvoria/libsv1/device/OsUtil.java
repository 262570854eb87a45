package com.zalvoria.libsv1.device;

import android.os.Build;

/** The Android version this runs on. */
public class OsUtil {

	public static boolean isKitKatPlus() {
		// True from Android 4.4 (API level 19) onward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}

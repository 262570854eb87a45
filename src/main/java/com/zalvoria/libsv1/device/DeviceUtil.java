/*
 * Reads the app's display metrics anew on each call to give pixel sizes.
 */
package com.zalvoria.libsv1.device;

import com.zalvoria.libsv1.app.AppMain;

/** Sizes of this device's screen. */
public class DeviceUtil {

	public static int dip2px(float dip) {
		// Adding 0.5 before truncating rounds: 11 dip at density 1.5 is 16.5, which gives 17 px.
		return (int) (dip * AppMain.getApp().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenPixelsWidth() {
		return AppMain.getApp().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenPixelsHeight() {
		return AppMain.getApp().getResources().getDisplayMetrics().heightPixels;
	}
}

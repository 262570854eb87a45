package com.zalvoria.libsv1.upgrade;

import android.content.Context;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;

/** Keeps the server's last answer about the newest app version. */
public class AppVersionCheck {

	static final String PREFS = "app_version_check";

	public static void saveLastAppVersionCheckResult(DataResult result) {
		// Each save overwrites "lastResult"; apply writes it in the background.
		AppMain.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("lastResult", result.detailinfo.toString()).apply();
	}
}

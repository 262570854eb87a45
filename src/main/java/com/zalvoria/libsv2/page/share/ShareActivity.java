package com.zalvoria.libsv2.page.share;

import android.app.Activity;

/** The share screen; the app installs its share settings at start. */
public class ShareActivity extends Activity {

	private static ShareSettingsAbstract sShareSettings;

	public static void setShareSettings(ShareSettingsAbstract settings) {
		sShareSettings = settings;
	}
}

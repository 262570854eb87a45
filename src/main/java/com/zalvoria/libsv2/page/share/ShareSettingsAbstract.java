package com.zalvoria.libsv2.page.share;

/** Each app's keys for sharing. */
public interface ShareSettingsAbstract {
	String getAppId();

	int getShareDefaultIconResourceID();

	/**
	 * Implemented once per app and installed through ShareActivity.setShareSettings.
	 */
	String getQQAppId();
}

package com.zalvoria.libsv1.settings;

/** Holds the settings that the app installs at its start. */
public class LocalSettings {

	private static AppSettingsAbstract sSettings;

	public static void setAppSettingsHandler(AppSettingsAbstract settings) {
		// To be called before any library code reads the settings.
		sSettings = settings;
	}

	public static AppSettingsAbstract getSettings() {
		// Null until setAppSettingsHandler has run.
		return sSettings;
	}

	public static String getProductName() {
		return sSettings.getProductName();
	}
}

package com.zalvoria.libsv1.app;

import android.app.Application;

/**
 * The Application base: keeps the running app for the library, tracks its activities and calls
 * the open trace once at start.
 */
public class AppMain extends Application {

	private static AppMain sApp;

	public static AppMain getApp() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getApp works for everything that runs after it.
		sApp = this;
		registerActivityLifecycleCallbacks(AppActivities.TRACKER);
		AppOpenTrace.traceAppOpen();
	}

	/** Closes every open activity. */
	public static void appExit() {
		AppActivities.finishAll();
	}
}

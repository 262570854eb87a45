/*
 * Keeps a static list of live activities and the one last created or resumed. TRACKER feeds it,
 * and AppMain registers TRACKER on the application. Created activities are appended without
 * duplicates and become current; resumed ones become current. Destroyed ones are removed; if the
 * destroyed one was current, the newest remaining one takes its place, or null when none remain.
 */
package com.zalvoria.libsv1.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/** The app's open activities, oldest first, and the one in front. */
public class AppActivities {

	private static final ArrayList<Activity> sActivities = new ArrayList<Activity>();
	private static Activity sCurrentActivity;

	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}

	public static void pushActivity(Activity activity) {
		if (!sActivities.contains(activity)) {
			sActivities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		sActivities.remove(activity);
		if (sCurrentActivity == activity) {
			// Example: with A, B and C open and C current, destroying C removes it and makes B
			// current.
			sCurrentActivity = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
		}
	}

	static void finishAll() {
		// The loop runs over a copy, so removals from sActivities while activities finish cannot
		// disturb it.
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
	}

	static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			pushActivity(activity);
			setCurrentActivity(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			setCurrentActivity(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			removeActivity(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};
}

/*
 * Static helpers: one checks the name of the running process, the other logs a stack trace.
 */
package com.zalvoria.libsv1.app;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/** Process and logging helpers. */
public class AppUtil {

	/** The share screens run in the process named "<package>:share". */
	public static boolean currentProcessIsShareProcess() {
		ActivityManager am = (ActivityManager) AppMain.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		// Finds this process among the running ones by pid; if it is not listed, the answer is
		// false.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName.endsWith(":share");
			}
		}
		return false;
	}

	public static void print(Throwable e) {
		Log.e("AppUtil", Log.getStackTraceString(e));
	}
}

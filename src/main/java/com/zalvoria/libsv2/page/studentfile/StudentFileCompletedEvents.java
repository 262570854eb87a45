package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/** Tells the screen that opened a child's file that the file was completed. */
public class StudentFileCompletedEvents {

	/** The screen to tell, set by the screen that opens the child's file. */
	public static Class<?> AfterCompletedStudentFileActivityClass;

	/**
	 * Ends the file's screen; when the screen recorded above started it, that screen gets the
	 * result with "isRefresh". The record is used once.
	 */
	static void onCompleted(Activity page, int resultCode) {
		// Null when this screen was not started for a result; then no result is set and the screen
		// only finishes.
		ComponentName caller = page.getCallingActivity();
		if (caller != null && AfterCompletedStudentFileActivityClass != null
				&& caller.getClassName().equals(AfterCompletedStudentFileActivityClass.getName())) {
			Intent data = new Intent();
			data.putExtra("isRefresh", true);
			page.setResult(resultCode, data);
		}
		// Cleared whether or not the caller matched, so a class recorded for an earlier opening
		// can't send a result to a later caller.
		AfterCompletedStudentFileActivityClass = null;
		page.finish();
	}
}

/*
 * Wraps SilentTask's main-thread steps with a modal dialog: opened in onPreExecute, closed in
 * onPostExecute before the result reaches onTaskFinished.
 */
package com.zalvoria.libsv1.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.data.model.DataResult;

/** A SilentTask that shows a progress dialog over the current screen while it works. */
public abstract class ProgressTipsTask extends SilentTask {

	private ProgressDialog mDialog;

	@Override
	protected void onPreExecute() {
		Activity activity = AppActivities.getCurrentActivity();
		// With no live screen the task still runs without a dialog, so mDialog may stay null.
		if (activity != null && !activity.isFinishing()) {
			mDialog = ProgressDialog.show(activity, null, "请稍候...", true, false);
		}
	}

	@Override
	void onPostExecute(DataResult result) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		onTaskFinished(result);
	}
}

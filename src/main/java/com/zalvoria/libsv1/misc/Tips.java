/*
 * Puts short messages on screen: a Toast on the application, and alert, confirm and waiting
 * dialogs on the activity that AppActivities reports as current. Only one waiting dialog is
 * tracked, in a static field that showWaitingTips and hiddenWaitingTips share.
 */
package com.zalvoria.libsv1.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppMain;

/** Short tips (Toast), alerts and confirms (dialogs over the current screen), a waiting dialog. */
public class Tips {

	private static ProgressDialog sWaiting;

	public static void showTips(String message) {
		// Uses the application rather than a screen, so a tip needs no current activity.
		Toast.makeText(AppMain.getApp(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showAlert(String message) {
		showAlert(AppActivities.getCurrentActivity(), message, null);
	}

	public static void showAlert(String message, DialogInterface.OnClickListener listener) {
		showAlert(AppActivities.getCurrentActivity(), message, listener);
	}

	public static void showAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("确定", listener)
				.show();
	}

	/** The listener hears BUTTON_POSITIVE for 确定 and BUTTON_NEGATIVE for 取消. */
	public static void showConfirm(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(AppActivities.getCurrentActivity())
				.setMessage(message)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", listener)
				.show();
	}

	/** Three buttons; the listener hears BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE. */
	public static void showConfirm(String title, String message, String positive, String neutral, String negative,
			DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// All three buttons share one listener, which tells them apart by its which argument; back
		// or an outside tap reaches cancelListener instead.
		new AlertDialog.Builder(AppActivities.getCurrentActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, listener)
				.setNeutralButton(neutral, listener)
				.setNegativeButton(negative, listener)
				.setOnCancelListener(cancelListener)
				.show();
	}

	public static void showWaitingTips(String message) {
		// Closing the earlier dialog first keeps a second call from leaving one open with nothing
		// left to close it.
		hiddenWaitingTips();
		// Indeterminate and not cancelable, so back does not close it; only hiddenWaitingTips
		// does.
		sWaiting = ProgressDialog.show(AppActivities.getCurrentActivity(), null, message, true, false);
	}

	public static void hiddenWaitingTips() {
		if (sWaiting != null && sWaiting.isShowing()) {
			sWaiting.dismiss();
		}
		sWaiting = null;
	}
}

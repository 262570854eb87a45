/*
 * Sends one POST with the product name to the trace path from the settings, on a silent background
 * task; nothing is sent if the path is empty. AppMain calls traceAppOpen at start-up. A listener
 * set through setListener is told the result only when the request succeeds and only if it was set
 * before the answer arrives.
 */
package com.zalvoria.libsv1.app;

import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.SilentTask;

/** Tells the server once that the app opened, when the settings name a trace path. */
public class AppOpenTrace {

	private static AppOpenTraceListener sListener;

	public static void setListener(AppOpenTraceListener listener) {
		sListener = listener;
	}

	static void traceAppOpen() {
		final String path = LocalSettings.getSettings().getAppOpenTraceUrl();
		if (TextUtils.isEmpty(path)) {
			return;
		}
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				DataItem post = new DataItem();
				post.setString("productName", LocalSettings.getProductName());
				return DataCenter.doPost(path, post.toUriBytes());
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (!result.hasError && sListener != null) {
					sListener.onSuccess(result);
				}
			}
		}.execute();
	}
}

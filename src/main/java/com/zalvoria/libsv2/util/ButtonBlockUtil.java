package com.zalvoria.libsv2.util;

import android.view.View;

/** Keeps a view from taking taps for a short time, so a quick double tap acts once. */
public class ButtonBlockUtil {

	public static void block300ms(final View view) {
		view.setEnabled(false);
		// Re-enabled on the main thread after 300 ms; taps in between reach a disabled view and do
		// nothing.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 300);
	}
}

package com.zalvoria.libsv1.misc.repeater;

/** Told when a list's first page has arrived after a load or refresh. */
public interface OnDataRefreshedListener {
	/**
	 * Called on the main thread, also when that first page failed.
	 */
	void onRefreshed(DataAdapter adapter);
}

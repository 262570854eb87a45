package com.zalvoria.libsv1.app;

import com.zalvoria.libsv1.data.model.DataResult;

/** Told the server's answer to the open trace. */
public interface AppOpenTraceListener {
	/**
	 * Called only when the trace succeeds, with the server's answer.
	 */
	void onSuccess(DataResult result);
}

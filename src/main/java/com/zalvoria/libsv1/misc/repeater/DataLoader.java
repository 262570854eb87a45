package com.zalvoria.libsv1.misc.repeater;

import com.zalvoria.libsv1.data.model.DataResult;

/** Fetches one page of a list; runs off the UI thread. Pages count from 1. */
public interface DataLoader {
	/**
	 * pageSize is DataAdapter.PAGE_SIZE; a null answer counts as an empty page.
	 */
	DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize);
}

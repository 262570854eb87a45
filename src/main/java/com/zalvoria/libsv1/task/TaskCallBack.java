package com.zalvoria.libsv1.task;

import com.zalvoria.libsv1.data.model.DataResult;

/** Told a task's result on the main thread. */
public interface TaskCallBack {
	void onTaskFinished(DataResult result);
}

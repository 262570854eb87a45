/*
 * Runs ApiDynamics.saveActivity on the given post in doInBackground; onTaskFinished then hands
 * that DataResult on unchanged.
 */
package com.zalvoria.libsv2.page.activities.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiDynamics;

/** Publishes news or an activity; the callback gets the server's answer, whatever it is. */
public class SaveActivityTask extends ProgressTipsTask {

	private final DataItem mPost;
	private final TaskCallBack mCallBack;

	public SaveActivityTask(DataItem post, TaskCallBack callBack) {
		mPost = post;
		mCallBack = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiDynamics.saveActivity(mPost);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		// The callback may be null; the save still runs and the result is simply dropped.
		if (mCallBack != null) {
			mCallBack.onTaskFinished(result);
		}
	}
}

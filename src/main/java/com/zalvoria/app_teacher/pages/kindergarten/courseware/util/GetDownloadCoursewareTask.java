/*
 * Requests a courseware download through ApiCourseware, using the first execute argument as the
 * id. The DataResult goes to the constructor's callback, or is dropped if that callback is null.
 * Callers must pass at least one argument, because params[0] is read unconditionally.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.util;

import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;

/** 
 * 	 获取课件下载
 * **/
public class GetDownloadCoursewareTask extends ProgressTipsTask {

	private TaskCallBack mCallback;

	public GetDownloadCoursewareTask(TaskCallBack onTaskCallBack) {
		mCallback = onTaskCallBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiCourseware.downloadCourseware(params[0]);
	}

	@Override
	protected void onTaskFinished(DataResult dataResult) {
		if (mCallback == null)
			return;
		mCallback.onTaskFinished(dataResult);
	}
}

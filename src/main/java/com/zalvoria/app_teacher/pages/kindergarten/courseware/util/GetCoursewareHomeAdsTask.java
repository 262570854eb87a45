/*
 * Requests the courseware home page through ApiCourseware in doInBackground, ignoring any execute
 * arguments. The resulting DataResult goes to the callback given at construction; a null callback
 * means the result is dropped.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.util;

import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;

public class GetCoursewareHomeAdsTask extends  SilentTask{
	private TaskCallBack mCallback;
	public GetCoursewareHomeAdsTask(TaskCallBack onTaskCallBack){
		mCallback =onTaskCallBack;
	}
	
	@Override
	protected DataResult doInBackground(String... params) {
		return ApiCourseware.getCoursewareHomePage();
	}

	@Override
	protected void onTaskFinished(DataResult dataResult) {
		if(mCallback==null)
			return;
		mCallback.onTaskFinished(dataResult);
	}
}

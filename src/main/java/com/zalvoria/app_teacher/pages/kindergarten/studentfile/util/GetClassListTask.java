/*
 * Background task that loads the class list for one school. doInBackground does not read its
 * varargs and uses the school id given to the constructor. On success the result goes to the
 * optional callback; on error a tip shows the message and the callback is not called.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile.util;

import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;

public class GetClassListTask extends ProgressTipsTask {

	private String mSchoolId = "";
	private TaskCallBack mCallback = null;

	/**
	 * The first argument is stored as the school id and passed to getClassList.
	 */
	public GetClassListTask(String schoolId, TaskCallBack mCallback) {
		super();
		this.mSchoolId = schoolId;
		this.mCallback = mCallback;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiStudentInfo.getClassList(mSchoolId);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		if (!result.hasError) {

			if (mCallback != null) {
				mCallback.onTaskFinished(result);
			}
		} else {
			Tips.showTips(result.message);
		}
	}

}

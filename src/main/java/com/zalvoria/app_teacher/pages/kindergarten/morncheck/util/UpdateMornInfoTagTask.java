/*
 * Task that updates the morning-check tag for one or more students of a class through
 * ApiMorncheck.updateMornInfoTag. On success the result goes to the callback; on error an alert is
 * shown instead.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.util;

import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;

public class UpdateMornInfoTagTask extends ProgressTipsTask {
	private String mClassId = null;
	private String mStudentIds = null;
	private String mTag = null;
	private String mType = "";
	private TaskCallBack mTaskCallBack;

	/**
	 * Arguments come in the order type, tag, studentIds, classId, but they are passed to the API
	 * as studentIds, classId, tag, type.
	 */
	public UpdateMornInfoTagTask(String type, String tag, String studentIds,
			String classId, TaskCallBack callBack) {
		mStudentIds = studentIds;
		mClassId = classId;
		mTag = tag;
		mType = type;
		mTaskCallBack = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiMorncheck.updateMornInfoTag(mStudentIds,
				mClassId, mTag, mType);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		// The callback is called without a null check and only on success, so callers get nothing
		// back on failure.
		if (!result.hasError) {
			mTaskCallBack.onTaskFinished(result);
		} else {
			Tips.showAlert("数据修改失败！");
		}
	}
}

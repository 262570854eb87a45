/*
 * Task that sends one student's status, class id and remark to ApiMorncheck.updateMornByHealth
 * from doInBackground. It hands the result to the callback, if one was given, whether or not the
 * result has an error.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.util;

import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;

public class UpdateMornByHealthTask extends ProgressTipsTask {

	/**
	 * These empty defaults are always replaced by the constructor values, including any nulls
	 * passed in.
	 */
	private String mStudentId = "";
	private String mStatus = "";
	private String mClassId = "";
	private String mRemark = "";
	private TaskCallBack mCallback = null;

	public UpdateMornByHealthTask(String studentId, String status, String classId, String remark,
			TaskCallBack taskCallBack) {
		mStudentId = studentId;
		mStatus = status;
		mClassId = classId;
		mRemark = remark;
		this.mCallback = taskCallBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		// Execute params are ignored; only the values captured at construction are sent.
		return ApiMorncheck.updateMornByHealth(mStudentId, mStatus, mClassId, mRemark);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		if (mCallback != null) {
			mCallback.onTaskFinished(result);
		}
	}

}

/*
 * Sends the given leave ids and approval status to the leave API off the main thread, then shows
 * the server's message and notifies the caller's callback only when no error came back.
 */
package com.zalvoria.app_teacher.pages.kindergarten.leave.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiLeave;

public class ApprovalLeaveTask extends ProgressTipsTask {
	private String mIds;
	private int mStatus;
	private TaskCallBack mCallback = null;

	public ApprovalLeaveTask(String ids, int status, TaskCallBack taskCallBack) {
		super();
		this.mIds = ids;
		this.mStatus = status;
		this.mCallback = taskCallBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiLeave.approvalLeave(mIds, mStatus);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		Tips.showTips(result.message);
		if (!result.hasError && mCallback != null) {
			mCallback.onTaskFinished(result);
		}
	}
}

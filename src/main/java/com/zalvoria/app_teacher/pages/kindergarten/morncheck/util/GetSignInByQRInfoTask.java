/*
 * Task that sends a scanned QR code to ApiMorncheck.signInByQR from doInBackground and passes the
 * result, success or error, to the callback if one was given.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.util;

import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;

public class GetSignInByQRInfoTask extends ProgressTipsTask {

	private String mQrCode;
	private TaskCallBack mCallback = null;

	public GetSignInByQRInfoTask(String qrCode, TaskCallBack taskCallBack) {
		this.mQrCode = qrCode;
		mCallback = taskCallBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		// Uses the code given to the constructor; execute params are ignored.
		return ApiMorncheck.signInByQR(mQrCode);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		if (mCallback != null) {
			mCallback.onTaskFinished(result);
		}
	}
}

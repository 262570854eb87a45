/*
 * Stand-in for the Duanqu Qupai recorder service (not served by any registry here; recording is
 * a device): the record page is QupaiRecordActivity, which answers with a small video file.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class QupaiService {

	private VideoSessionCreateInfo mInfo;
	private Intent mMoreMusic;

	public void initRecord(VideoSessionCreateInfo info) {
		mInfo = info;
	}

	/** The music for recording in parts, or null for one part. */
	public void hasMroeMusic(Intent moreMusic) {
		mMoreMusic = moreMusic;
	}

	/** Opens the record page for a result; without initRecord the callback hears the failure. */
	public void showRecordPage(Activity activity, int requestCode, Boolean showGuide, FailureCallback callback) {
		if (mInfo == null) {
			callback.onFailure(-1, "initRecord was not called");
			return;
		}
		Intent intent = new Intent(activity, QupaiRecordActivity.class);
		intent.putExtra(QupaiRecordActivity.EXTRA_DURATION_LIMIT, mInfo.getOutputDurationLimit());
		intent.putExtra(QupaiRecordActivity.EXTRA_SHOW_GUIDE, showGuide);
		intent.putExtra(QupaiRecordActivity.EXTRA_MORE_MUSIC, mMoreMusic);
		activity.startActivityForResult(intent, requestCode);
	}
}

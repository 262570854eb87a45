/*
 * Sends one praise request for a server object off the main thread and passes the server's answer
 * to an optional callback. The constructor fixes the object id and type. doInBackground posts them
 * together with the stored user id and token, and onTaskFinished forwards the result.
 */
package com.zalvoria.libsv2.page.video.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * Praises an object of the server (type "7": a courseware) once; the answer's detailinfo holds
 * the new praiseCount and praiseStatus 1.
 */
public class ClickPraiseTask extends SilentTask {

	private final String mObjectId;
	private final String mType;
	private final TaskCallBack mCallBack;

	public ClickPraiseTask(String objectId, String type, TaskCallBack callBack) {
		mObjectId = objectId;
		mType = type;
		mCallBack = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		DataItem postItem = new DataItem();
		// The user id and token are read from UserInfo when the task runs, not when it is built.
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("objectId", mObjectId);
		postItem.setString("type", mType);
		return DataCenter.doPost("common/clickPraise", postItem.toUriBytes());
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		// With no callback the answer is dropped.
		if (mCallBack != null) {
			mCallBack.onTaskFinished(result);
		}
	}
}

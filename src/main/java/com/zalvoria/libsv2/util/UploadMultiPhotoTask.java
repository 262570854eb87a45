package com.zalvoria.libsv2.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.api.ApiUser;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads local pictures one after another off the main thread. The callback hears one result a
 * picture, in order, on the main thread: detailinfo holds its "imgUrl" and "thumbnailUrl", or the
 * result has an error (a file that can't be read gives a local error naming it). A progress view, if given,
 * shows how many are done. Added to a course's picture list instead (ApiUpload.addImage), each result
 * holds the course's whole list in items; without a course, the user's advertisement pictures
 * (ApiUser.addImage).
 */
public class UploadMultiPhotoTask {

	private final TaskCallBack mCallBack;
	private final TextView mProgressView;
	private final boolean mAddToImageList;
	private final String mCourseId;
	/**
	 * Results reach the callback on the main thread whatever thread calls execute.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public UploadMultiPhotoTask(TaskCallBack callBack, TextView progressView) {
		this(false, null, callBack, progressView);
	}

	/** addToImageList: each picture joins the pictures of the user's advertisement. */
	public UploadMultiPhotoTask(boolean addToImageList, TaskCallBack callBack, TextView progressView) {
		this(addToImageList, null, callBack, progressView);
	}

	/** addToImageList: each picture joins the pictures of the course. */
	public UploadMultiPhotoTask(boolean addToImageList, String courseId, TaskCallBack callBack, TextView progressView) {
		mAddToImageList = addToImageList;
		mCourseId = courseId;
		mCallBack = callBack;
		mProgressView = progressView;
	}

	/** type: the kind of picture, handed to the server. */
	public void execute(final ArrayList<String> paths, final int type) {
		// One thread uploads strictly in order; each upload starts after the previous answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < paths.size(); i++) {
					File file = new File(paths.get(i));
					DataResult result;
					if (mAddToImageList) {
						// A null course sends to the user's pictures; type is not used then.
						result = mCourseId == null ? ApiUser.addImage(file.getPath())
								: ApiUpload.addImage(mCourseId, type, file.getPath());
					} else {
						result = ApiUpload.uploadImage(type, file.getPath());
					}
					// The count is one-based: the third of five shows "3/5". An empty list brings
					// no callback at all.
					post(result, i + 1, paths.size());
				}
			}
		}).start();
	}

	private void post(final DataResult result, final int done, final int count) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressView != null) {
					mProgressView.setText(done + "/" + count);
				}
				// Called without a null check, so a callback is required.
				mCallBack.onTaskFinished(result);
			}
		});
	}
}

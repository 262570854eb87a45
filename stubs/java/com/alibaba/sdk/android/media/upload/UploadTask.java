/*
 * Stand-in for the Alibaba media SDK's upload task (not served by any registry here): the file
 * being uploaded and, once complete, the URL it can be loaded from.
 */
package com.alibaba.sdk.android.media.upload;

import java.io.File;

public class UploadTask {

	public static class Result {
		public String url;
	}

	private final File mFile;
	private Result mResult;

	public UploadTask(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	/** Null until the upload is complete. */
	public Result getResult() {
		return mResult;
	}

	public void setResult(Result result) {
		mResult = result;
	}
}

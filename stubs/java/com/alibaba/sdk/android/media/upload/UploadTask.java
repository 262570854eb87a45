/* Stand-in for the Alibaba media SDK's upload task (not served by any registry here): its URL once stored. */
package com.alibaba.sdk.android.media.upload;

public class UploadTask {

	/** What a finished upload answers. */
	public static class Result {
		public final String url;

		public Result(String url) {
			this.url = url;
		}
	}

	private volatile Result mResult;

	/** null until the upload is complete. */
	public Result getResult() {
		return mResult;
	}

	public void setResult(Result result) {
		mResult = result;
	}
}

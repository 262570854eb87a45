/*
 * Stand-in for the Alibaba media SDK's upload options (not served by any registry here): the name
 * the uploaded file is kept under.
 */
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {

	private final String mAliases;

	private UploadOptions(String aliases) {
		mAliases = aliases;
	}

	/** The name to keep the file under, or null for a new one. */
	public String getAliases() {
		return mAliases;
	}

	public static class Builder {
		private String mAliases;

		public Builder aliases(String aliases) {
			mAliases = aliases;
			return this;
		}

		public UploadOptions build() {
			return new UploadOptions(mAliases);
		}
	}
}

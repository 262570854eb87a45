/* Stand-in for the Alibaba media SDK's upload options (not served by any registry here): the stored name; the tag is kept but not used. */
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {

	private final String mTag;
	private final String mAliases;

	private UploadOptions(Builder builder) {
		mTag = builder.mTag;
		mAliases = builder.mAliases;
	}

	/** The name the file is stored under, or null for a random one. */
	public String getAliases() {
		return mAliases;
	}

	public static class Builder {
		private String mTag;
		private String mAliases;

		public Builder tag(String tag) {
			mTag = tag;
			return this;
		}

		public Builder aliases(String aliases) {
			mAliases = aliases;
			return this;
		}

		public UploadOptions build() {
			return new UploadOptions(this);
		}
	}
}

/* Stand-in for the Duanqu Qupai recorder's session settings (not served by any registry here); the record page stand-in reads the duration limit. */
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {

	private final int mOutputDurationLimit;

	private VideoSessionCreateInfo(Builder builder) {
		mOutputDurationLimit = builder.mOutputDurationLimit;
	}

	/** Seconds. */
	public int getOutputDurationLimit() {
		return mOutputDurationLimit;
	}

	/** Only the duration limit matters to the stand-in; the other settings are taken and not used. */
	public static class Builder {
		private int mOutputDurationLimit;

		public Builder setOutputDurationLimit(int seconds) {
			mOutputDurationLimit = seconds;
			return this;
		}

		public Builder setOutputVideoBitrate(int bitrate) {
			return this;
		}

		public Builder setHasImporter(boolean hasImporter) {
			return this;
		}

		public Builder setWaterMarkPath(String path) {
			return this;
		}

		public Builder setWaterMarkPosition(int position) {
			return this;
		}

		public Builder setHasEditorPage(boolean hasEditorPage) {
			return this;
		}

		public VideoSessionCreateInfo build() {
			return new VideoSessionCreateInfo(this);
		}
	}
}

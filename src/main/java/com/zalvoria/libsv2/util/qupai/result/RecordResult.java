package com.zalvoria.libsv2.util.qupai.result;

import android.content.Intent;

/** What the record page answers: the video file's path and its thumbnails, if any. */
public class RecordResult {

	private final Intent mData;

	public RecordResult(Intent data) {
		mData = data;
	}

	public String getPath() {
		// Null when the page put no path.
		return mData.getStringExtra("path");
	}

	/** The thumbnail files' paths, or null when the page made none. */
	public String[] getThumbnail() {
		return mData.getStringArrayExtra("thumbnail");
	}
}

/*
 * Stand-in for the Duanqu Qupai record page (not served by any registry here; the camera and
 * microphone are a device): it "records" at once, writing a small MP4 file of its own (an ftyp
 * box and an empty mdat box) under the app's cache, and answers RESULT_OK with its path in the
 * extra "path" and the duration limit in "duration".
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class QupaiRecordActivity extends Activity {

	static final String EXTRA_DURATION_LIMIT = "durationLimit";
	static final String EXTRA_SHOW_GUIDE = "showGuide";
	static final String EXTRA_MORE_MUSIC = "moreMusic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File video = new File(new File(getCacheDir(), "qupai"), System.currentTimeMillis() + ".mp4");
		try {
			Files.createParentDirs(video);
			Files.write(("\0\0\0\u0018ftypisom\0\0\0\u0001isommp42" + "\0\0\0\u0008mdat")
					.getBytes(StandardCharsets.ISO_8859_1), video);
			Intent data = new Intent();
			data.putExtra("path", video.getPath());
			data.putExtra("duration", getIntent().getIntExtra(EXTRA_DURATION_LIMIT, 0));
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

/*
 * Stand-in for the Alibaba media upload service (not served by any registry here). upload copies
 * the file on a worker thread into <java.io.tmpdir>/alibaba-media/<namespace>/ (the app's cache
 * folder on Android), where the app can load it back, and answers its file:// URL. The listener
 * hears onUploading, then onUploadComplete or onUploadFailed, on the main thread.
 */
package com.alibaba.sdk.android.media;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MediaService {

	private final Handler mMain = new Handler(Looper.getMainLooper());

	public void upload(final File file, final String namespace, final UploadOptions options,
			final UploadListener listener) {
		final UploadTask task = new UploadTask(file);
		listener.onUploading(task);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = options != null && options.getAliases() != null
						? options.getAliases() : UUID.randomUUID().toString();
				File dir = new File(new File(System.getProperty("java.io.tmpdir"), "alibaba-media"), namespace);
				final File stored = new File(dir, name);
				String error = null;
				try {
					dir.mkdirs();
					copy(file, stored);
				} catch (IOException e) {
					error = e.getMessage();
				}
				final String failure = error;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							listener.onUploadFailed(task, new FailReason(failure));
						} else {
							UploadTask.Result result = new UploadTask.Result();
							result.url = Uri.fromFile(stored).toString();
							task.setResult(result);
							listener.onUploadComplete(task);
						}
					}
				});
			}
		}).start();
	}

	private static void copy(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
	}
}

/*
 * Stand-in for the Alibaba media upload service (not served by any registry here): an upload
 * copies the file into the app's files folder, media/<namespace>/<alias or uuid><extension>, and
 * answers that file's URL; a missing file fails the upload. The listener hears everything on the
 * main thread.
 */
package com.alibaba.sdk.android.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public class MediaService {

	private final File mRoot;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public MediaService(Context context) {
		mRoot = new File(context.getFilesDir(), "media");
	}

	public void upload(final File file, String namespace, UploadOptions options, final UploadListener listener) {
		String name = options != null && options.getAliases() != null ? options.getAliases() : StringUtils.getUUID();
		String extension = Files.getFileExtension(file.getName());
		final File target = new File(new File(mRoot, namespace), extension.isEmpty() ? name : name + "." + extension);
		final UploadTask task = new UploadTask();
		listener.onUploading(task);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!file.isFile()) {
						throw new IOException("文件不存在: " + file);
					}
					Files.createParentDirs(target);
					Files.copy(file, target);
					task.setResult(new UploadTask.Result(Uri.fromFile(target).toString()));
					mMain.post(new Runnable() {
						@Override
						public void run() {
							listener.onUploadComplete(task);
						}
					});
				} catch (final IOException e) {
					mMain.post(new Runnable() {
						@Override
						public void run() {
							listener.onUploadFailed(task, new FailReason(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}

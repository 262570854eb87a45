/*
 * Stand-in for the Alibaba SDK (not served by any registry here): init succeeds at once, on the
 * main thread, and hands out the media service stand-in.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;

public class AlibabaSDK {

	private static MediaService sMediaService;

	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sMediaService = new MediaService();
				callback.onSuccess();
			}
		});
	}

	/** The started service of that class, or null before init. */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> serviceClass) {
		return serviceClass == MediaService.class ? (T) sMediaService : null;
	}
}

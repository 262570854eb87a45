/*
 * Stand-in for the Alibaba SDK (not served by any registry here): init succeeds at once, on the
 * main thread, and hands out the media service and the Qupai recorder stand-ins.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {

	private static MediaService sMediaService;
	private static QupaiService sQupaiService;

	public static void asyncInit(final Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sMediaService = new MediaService(context);
				sQupaiService = new QupaiService();
				callback.onSuccess();
			}
		});
	}

	/** The started service of that class, or null before init. */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> serviceClass) {
		if (serviceClass == MediaService.class) {
			return (T) sMediaService;
		}
		return serviceClass == QupaiService.class ? (T) sQupaiService : null;
	}
}

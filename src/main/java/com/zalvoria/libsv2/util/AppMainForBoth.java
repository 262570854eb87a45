package com.zalvoria.libsv2.util;

import com.alibaba.sdk.android.media.MediaService;

/** What both apps share at run time: the media upload service once its SDK has started. */
public class AppMainForBoth {
	/**
	 * Null until the app that starts the SDK assigns it.
	 */
	public static MediaService mediaService;
}

package com.zalvoria.libsv1.app;

import android.net.Uri;

import com.zalvoria.libsv1.settings.LocalSettings;

/** The app's own URIs: their scheme is the product name; the callback class handles them. */
public class AppUrlScheme {

	private static Class<?> sCallbackClass;

	public static void setUrlSchemeCallbackClass(Class<?> callbackClass) {
		sCallbackClass = callbackClass;
	}

	public static Class<?> getUrlSchemeCallbackClass() {
		return sCallbackClass;
	}

	public static boolean isAppNativeURI(String url) {
		// The scheme is compared case-insensitively. A null url, or one with no scheme, is not
		// native.
		return url != null && LocalSettings.getProductName().equalsIgnoreCase(Uri.parse(url).getScheme());
	}
}

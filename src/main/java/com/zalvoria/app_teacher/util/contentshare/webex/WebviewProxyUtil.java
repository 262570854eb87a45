package com.zalvoria.app_teacher.util.contentshare.webex;

/**
 * Keeps web pages on the proxy that the app's own requests use: when the JVM's http proxy is set
 * (as a debug run sets it to reach a local server), https requests are given the same proxy
 * unless they already have one of their own.
 */
public class WebviewProxyUtil {

	public static void syncDebugProxySettings() {
		String host = System.getProperty("http.proxyHost");
		// An https proxy that is already set is kept. A missing or empty http host changes
		// nothing.
		if (host != null && host.length() > 0 && System.getProperty("https.proxyHost") == null) {
			System.setProperty("https.proxyHost", host);
			String port = System.getProperty("http.proxyPort");
			// The port is copied only when one is set.
			if (port != null) {
				System.setProperty("https.proxyPort", port);
			}
		}
	}
}

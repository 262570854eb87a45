/*
 * Wraps one WebView in a Helper whose methods each change its settings at once and return the same
 * Helper, so calls chain in one expression.
 */
package com.zalvoria.libsv1.misc;

import android.webkit.WebView;

/** Settings of a WebView, chained: WebViewUtil.width(webView).setSavePassword(false).enableJavaScript(). */
public class WebViewUtil {

	public static Helper width(WebView webView) {
		return new Helper(webView);
	}

	public static class Helper {

		private final WebView mWebView;

		Helper(WebView webView) {
			mWebView = webView;
		}

		/** Drops the JavaScript bridges that old WebViews add by themselves. */
		public Helper removeSearchBox() {
			// Each name goes through removeJsInterface, the same call a caller can use for any
			// other bridge.
			removeJsInterface("searchBoxJavaBridge_");
			removeJsInterface("accessibility");
			removeJsInterface("accessibilityTraversal");
			return this;
		}

		/**
		 * setSavePassword is marked deprecated by the platform, hence the suppressed warning.
		 */
		@SuppressWarnings("deprecation")
		public Helper setSavePassword(boolean save) {
			mWebView.getSettings().setSavePassword(save);
			return this;
		}

		public Helper enableJavaScript() {
			mWebView.getSettings().setJavaScriptEnabled(true);
			return this;
		}

		public Helper removeJsInterface(String name) {
			mWebView.removeJavascriptInterface(name);
			return this;
		}
	}
}

/*
 * Turns a throwable into text for the user. A JSONException gets a parse message. An IOException
 * gets the settings' common network tip when one is set, or else a timeout or connection text.
 * Anything else gets its own message, or its toString when the message is null.
 */
package com.zalvoria.libsv1.app;

import com.zalvoria.libsv1.settings.AppSettingsAbstract;
import com.zalvoria.libsv1.settings.LocalSettings;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/** Turns a failure into the message that the user is shown. */
public class AppException {

	public static String getErrorString(Throwable e) {
		if (e instanceof JSONException) {
			return "数据解析失败";
		}
		if (e instanceof IOException) {
			AppSettingsAbstract settings = LocalSettings.getSettings();
			if (settings != null && settings.getNetworkErrorCommonTips() != null) {
				return settings.getNetworkErrorCommonTips();
			}
			return e instanceof SocketTimeoutException ? "网络连接超时，请稍后再试" : "网络连接失败，请检查网络";
		}
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}

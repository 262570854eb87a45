package com.zalvoria.libsv1.net.http;

import android.net.Uri;

import com.zalvoria.libsv1.settings.LocalSettings;

/** URLs of the app's own server. */
public class DataHttpUri {

	/** A page of the app's request domain (or one of its subdomains) is trusted. */
	public static boolean isTrustedUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		// A scheme is put before the setting so Uri can read it as a host.
		String domain = Uri.parse("http://" + LocalSettings.getSettings().getRequestDomain()).getHost();
		// For "example.com", "a.example.com" matches through ".example.com", but "badexample.com"
		// does not.
		return host != null && domain != null
				&& (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()));
	}
}

package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.settings.LocalSettings;

/** Pages of the server shown in the web page screen. */
public class ApiHtml {

	public static String getHtmlIntegralRulesUrl() {
		// Plain http. The domain is read from LocalSettings at each call, so a changed domain
		// applies to the next URL.
		return "http://" + LocalSettings.getSettings().getRequestDomain() + "/html/integralRules";
	}

	/** The page that says a part is still being built. */
	public static String getHtmlConstructingRulesUrl() {
		return "http://" + LocalSettings.getSettings().getRequestDomain() + "/html/constructing";
	}

	public static String getHtmlAgreementUrl() {
		return "http://" + LocalSettings.getSettings().getRequestDomain() + "/html/agreement";
	}
}

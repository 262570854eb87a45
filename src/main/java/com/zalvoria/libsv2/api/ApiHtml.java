package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.settings.LocalSettings;

/** Pages of the server shown in the web page screen. */
public class ApiHtml {

	public static String getHtmlIntegralRulesUrl() {
		return "http://" + LocalSettings.getSettings().getRequestDomain() + "/html/integralRules";
	}

	public static String getHtmlAgreementUrl() {
		return "http://" + LocalSettings.getSettings().getRequestDomain() + "/html/agreement";
	}
}

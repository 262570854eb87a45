/*
 * Supplies the fixed settings that AppSettingsAbstract asks for: product name, request domain with
 * its URL prefix and suffix, timeouts, report URLs, list paging and error text.
 */
package com.zalvoria.app_teacher.constant;

import com.zalvoria.libsv1.settings.AppSettingsAbstract;

public class AppConfig implements AppSettingsAbstract {
	@Override
	public String getProductName() {
		return "appteacher";
	}

	@Override
	public String getRequestDomain() {
		return "api.schoolapp.example";
	}

	@Override
	public String getRequestUrlPrefix() {
		return "/1/";
	}

	@Override
	public String getRequestUrlSuffix() {
		return ".do";
	}

	/**
	 * The shared-request getters delegate to the primary ones, so changing the domain, prefix or
	 * suffix above changes both sets together.
	 */
	@Override
	public String getSharedRequestDomain() {
		return getRequestDomain();
	}

	@Override
	public String getSharedRequestUrlPrefix() {
		return getRequestUrlPrefix();
	}

	@Override
	public String getSharedRequestUrlSuffix() {
		return getRequestUrlSuffix();
	}

	@Override
	public int getRequestConnTimeoutMs() {
		return 0;
	}

	@Override
	public int getRequestReadTimeoutMs() {
		return 0;
	}

	@Override
	public String getCrashReportUrl() {
		return null;
	}

	@Override
	public String getAppOpenTraceUrl() {
		return null;
	}

	@Override
	public boolean getListViewAutoTurnPage() {
		return true;
	}

	@Override
	public String getNetworkErrorCommonTips() {
		return null;
	}
}

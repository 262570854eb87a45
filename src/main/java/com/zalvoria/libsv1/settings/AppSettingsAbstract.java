package com.zalvoria.libsv1.settings;

/** What each app tells the library about its server and lists. */
public interface AppSettingsAbstract {
	String getProductName();

	/**
	 * Read by DataHttpUri.isTrustedUrl as the host of trusted pages.
	 */
	String getRequestDomain();

	String getRequestUrlPrefix();

	String getRequestUrlSuffix();

	String getSharedRequestDomain();

	String getSharedRequestUrlPrefix();

	String getSharedRequestUrlSuffix();

	/** 0 means no timeout. */
	int getRequestConnTimeoutMs();

	/** 0 means no timeout. */
	int getRequestReadTimeoutMs();

	/** Where crash reports go; null sends none. */
	String getCrashReportUrl();

	/** The path that is called once when the app opens; null calls none. */
	String getAppOpenTraceUrl();

	/**
	 * True lets lists fetch the next page after a full one; false keeps them to their first page.
	 */
	boolean getListViewAutoTurnPage();

	/** Shown in place of a network error's own text; null keeps that text. */
	String getNetworkErrorCommonTips();
}

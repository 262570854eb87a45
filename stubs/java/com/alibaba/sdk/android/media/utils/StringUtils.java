/* Stand-in for the Alibaba media SDK's string helpers (not served by any registry here). */
package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

public class StringUtils {

	/** A random id of 32 hex digits. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

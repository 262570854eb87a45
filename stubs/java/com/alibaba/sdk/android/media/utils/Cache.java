/* Stand-in for the Alibaba media SDK's cache (not served by any registry here): a folder under the app's cache. */
package com.alibaba.sdk.android.media.utils;

import android.content.Context;

import java.io.File;

public class Cache {

	public static class DiskBasedCache {
		private final File mRoot;

		public DiskBasedCache(Context context, String name) {
			mRoot = new File(context.getCacheDir(), name);
			mRoot.mkdirs();
		}
	}
}

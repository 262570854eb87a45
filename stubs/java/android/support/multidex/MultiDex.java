/*
 * Stand-in for android.support.multidex (an aar, not a jar, on the registries): on Android 5 and
 * later the runtime loads every dex file itself, so install has nothing to do, as in the library.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
	/**
	 * Also empty before Android 5, where the library itself loads the extra dex files.
	 */
	public static void install(Context context) {
	}
}

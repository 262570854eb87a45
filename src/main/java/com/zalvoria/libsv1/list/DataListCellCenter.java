package com.zalvoria.libsv1.list;

/** Holds the app's rows that lists show while loading, when empty and after an error. */
public class DataListCellCenter {

	/** Layouts of the default rows; each has a TextView with the id that getTextViewID names. */
	public interface DefaultCellProvider {
		int getLoadingCellLayoutID();

		int getEmptyCellLayoutID();

		int getErrorCellLayoutID();

		int getTextViewID();
	}

	/**
	 * App-wide and null until setDefaultCellProvider is called, so callers of the getter must
	 * expect null.
	 */
	private static DefaultCellProvider sProvider;

	public static void setDefaultCellProvider(DefaultCellProvider provider) {
		sProvider = provider;
	}

	public static DefaultCellProvider getDefaultCellProvider() {
		return sProvider;
	}
}

package com.zalvoria.libsv2.page.common.filter;

/**
 * The kinds of filter that a CommonFilterBar offers. toInt() is the number the bar reports a pick
 * under; getDictType() is the dictionary (ApiDict.getDict) whose entries the filter's popup lists.
 */
public enum FilterType {
	/**
	 * First number toInt, second getDictType. toInt values have to stay unique, since fromInt
	 * returns the first match.
	 */
	COURSEWARE_RANGE(1, 20),
	COURSEWARE_SUBJECT(2, 21),
	COURSEWARE_RANK(3, 24);

	private final int mValue;
	private final int mDictType;

	FilterType(int value, int dictType) {
		mValue = value;
		mDictType = dictType;
	}

	public int toInt() {
		return mValue;
	}

	public int getDictType() {
		return mDictType;
	}

	/** The type reported as the number, or null. */
	public static FilterType fromInt(int value) {
		for (FilterType type : values()) {
			if (type.mValue == value) {
				return type;
			}
		}
		// Unknown numbers give null.
		return null;
	}
}

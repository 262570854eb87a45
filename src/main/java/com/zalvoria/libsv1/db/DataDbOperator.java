package com.zalvoria.libsv1.db;

import com.zalvoria.libsv1.data.model.DataResult;

/** One cached DataResult: a key of one record type of a DataDbOperatorManager. */
public class DataDbOperator {

	/**
	 * Holds no data; every get and set goes through the type to the database at once.
	 */
	private final DataDbType mType;
	private final String mKey;

	DataDbOperator(DataDbType type, String key) {
		mType = type;
		mKey = key;
	}

	/** The kept result, or null. */
	public DataResult getDataResult() {
		return mType.getDataResult(mKey);
	}

	public void setDataResult(DataResult result) {
		mType.setDataResult(mKey, result);
	}
}

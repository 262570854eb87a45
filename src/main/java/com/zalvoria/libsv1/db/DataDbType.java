package com.zalvoria.libsv1.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvoria.libsv1.data.model.DataResult;

import org.json.JSONException;
import org.json.JSONObject;

/** One kind of record of a DataDbOperatorManager: DataResults kept by key, as their JSON. */
public class DataDbType {

	private final DataDbOperatorManager mManager;
	private final String mType;

	DataDbType(DataDbOperatorManager manager, String type) {
		mManager = manager;
		mType = type;
	}

	/** The result kept under the key, or null. */
	public DataResult getDataResult(String key) {
		SQLiteDatabase db = mManager.getDatabase();
		// Values bind through ? arguments, so the type and key strings go in as data, not as SQL.
		Cursor cursor = db.query(DataDbOperatorManager.TABLE, new String[]{"value"}, "type = ? AND key = ?",
				new String[]{mType, key}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return DataResult.fromJSON(new JSONObject(cursor.getString(0)));
		} catch (JSONException e) {
			// A stored value that is not valid JSON reads as missing.
			return null;
		} finally {
			// Closed on every path, returns and exceptions alike.
			cursor.close();
		}
	}

	/** Keeps the result under the key, replacing what was there. */
	public void setDataResult(String key, DataResult result) {
		ContentValues values = new ContentValues();
		values.put("type", mType);
		values.put("key", key);
		values.put("value", result.toJSON().toString());
		// When (type, key) clashes, the old row is deleted and this one inserted.
		mManager.getDatabase().insertWithOnConflict(DataDbOperatorManager.TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}

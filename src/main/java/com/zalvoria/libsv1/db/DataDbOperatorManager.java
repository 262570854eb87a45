package com.zalvoria.libsv1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvoria.libsv1.app.AppMain;

/**
 * A local SQLite store of DataResults, kept by type and key (Android's own SQLite API). CACHE is
 * the app's cache database; getDbType gives one kind of record in it.
 */
public class DataDbOperatorManager {

	public static final DataDbOperatorManager CACHE = new DataDbOperatorManager("libsv1_cache.db");
	/** The app's core data (the home page's modules). */
	public static final DataDbOperatorManager CORE = new DataDbOperatorManager("libsv1_core.db");

	static final String TABLE = "data_result";

	private final String mDbName;
	private Context mContext;
	private SQLiteOpenHelper mHelper;

	public DataDbOperatorManager(String dbName) {
		mDbName = dbName;
	}

	public DataDbType getDbType(String type) {
		// A new DataDbType on each call; it holds only the manager and the name.
		return new DataDbType(this, type);
	}

	/** The result kept under the key of the record type. */
	public DataDbOperator getOperator(String type, String key) {
		return new DataDbOperator(getDbType(type), key);
	}

	/** The database of the running app (opened again when the app is a new one). */
	synchronized SQLiteDatabase getDatabase() {
		Context app = AppMain.getApp();
		// The old helper is closed before it is replaced, so its connection is not left open.
		if (mHelper == null || mContext != app) {
			if (mHelper != null) {
				mHelper.close();
			}
			mContext = app;
			mHelper = new SQLiteOpenHelper(app, mDbName, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// onCreate runs only when the file does not exist yet. The (type, key) primary
					// key keeps one row per pair, which setDataResult's replace relies on.
					db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, key TEXT NOT NULL, value TEXT NOT NULL,"
							+ " PRIMARY KEY (type, key))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return mHelper.getWritableDatabase();
	}
}

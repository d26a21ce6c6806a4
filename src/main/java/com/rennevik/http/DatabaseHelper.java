/*
 * Creates the request_history table on first open. An upgrade drops and recreates it, so raising
 * DB_VERSION discards every stored record.
 */
package com.rennevik.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 请求缓存记录数据库，表request_history中每个url一条记录。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Inserting a second row for the same url fails unless the insert replaces on conflict.
		db.execSQL("CREATE TABLE request_history (url TEXT PRIMARY KEY, path TEXT, time INTEGER, size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS request_history");
		onCreate(db);
	}
}

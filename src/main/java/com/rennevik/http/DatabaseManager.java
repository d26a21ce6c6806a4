/*
 * Wraps the request_history table: each method builds its own DatabaseHelper, opens the database,
 * runs one query or statement, and closes it again, so no connection is held between calls.
 * CacheMap calls the write methods from its database thread and reads the table at startup. Rows
 * are matched by url, so insert is the only method that adds a row and the others change, read or
 * remove rows for that url.
 */
package com.rennevik.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseManager {
	
	private static final String LOG_TAG = "DatabaseManager";
	private Context mContext;
	private String dbName;
	public DatabaseManager(Context context, String dbName) {
		mContext = context;
		this.dbName = dbName;
		// Opening and closing once here makes whatever setup DatabaseHelper does on open happen at
		// construction rather than on the first write.
		DatabaseHelper databaseHelper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.close();
	}
	
	public boolean insert(String url, String path, long time, long size) {
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("url", url);
		contentValues.put("path", path);
		contentValues.put("time", time);
		contentValues.put("size", size);
		boolean re = true;
		// SQLiteDatabase.insert returns -1 when the row could not be written, which becomes false
		// here.
		if (-1 == db.insert("request_history", null, contentValues)) {
			db.close();
			re = false;
		} else {
			db.close();
		}
		return re;
	}
	
	public boolean updateTime(String url, long time){
		boolean re = false;
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("time", time);
		// Success means exactly one row matched; zero rows, or several with the same url, return
		// false after the warning.
		if (1 != db.update("request_history", contentValues, "url=?", 
				new String[]{url})) {
			Log.w(LOG_TAG, "updateTiem(): update failed.");
			db.close();
		} else {
			db.close();
			re = true;
		}
		return re;
	}
	
	//只更新path和time字段，size字段不更新。
	public boolean update(String url, String path, long time, long size) {
		boolean re = false;
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("path", path);
		contentValues.put("time", time);
		if (1 != db.update("request_history", contentValues, "url=?", 
				new String[]{url})) {
			Log.w(LOG_TAG, "updateTiem(): update failed.");
			db.close();
		} else {
			db.close();
			re = true;
		}
		return re;
	}
	
	/**
	 * Writes every row to standard output oldest first, reading the numeric columns as strings.
	 */
	public void print() {
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("request_history", new String[]{"url", "path", "time", "size"}, null, null, null, null, "time asc");
		
		while (cursor.moveToNext()) {
			System.out.println("url: " + cursor.getString(cursor.getColumnIndex("url")));
			System.out.println("path: " + cursor.getString(cursor.getColumnIndex("path")));
			System.out.println("time: " + cursor.getString(cursor.getColumnIndex("time")));
			System.out.println("size: " + cursor.getString(cursor.getColumnIndex("size")));
		}
		cursor.close();
		db.close();
	}
	
	public void delete(String url) {
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The result is not checked, and every row with this url is removed.
		db.delete("request_history", "url=?", new String[]{url});
		db.close();
	}
	
	public String getPath(String url) {
		String re = null;
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("request_history", new String[] {"path"}, "url=?", 
				new String[] {url}, null, null, null);
		// Only the first matching row is read; with no match the method returns null.
		if (cursor.moveToNext()) {
			re = cursor.getString(cursor.getColumnIndex("path"));
		}
		cursor.close();
		db.close();
		return re;
	}
	
	public int getDatabaseItemCount() {
		int re = 0;
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("request_history", new String[] {"url"}, null, null, null, null, null);
		// Rows are counted by stepping the cursor, so 3 rows give 3 and an empty table gives 0.
		while (cursor.moveToNext()) {
			re += 1;
		}
		cursor.close();
		db.close();
		return re;

	}
}

/*
 * Keeps an in-memory index of cached HTTP responses and mirrors every change into the SQLite table
 * request_history. A skip-list map ordered oldest first holds path and size per URL and access
 * time, a hash map gives each URL's current time so its key can be rebuilt, and an atomic counter
 * tracks total bytes. The constructor loads the table into these structures, then starts two
 * handler threads. Mutating methods change the maps on the caller's thread and post messages, so
 * database writes and file deletions happen later, in posting order, on those threads.
 */
package com.rennevik.http;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public class CacheMap {
	private static final String LOG_TAG = "CacheMap";
	private Context mContext = null;
	//以URL和访问时间为键，按时间排序的缓存项。
	private static ConcurrentSkipListMap<UrlAndTime, PathAndSize> map;
	//记录缓存占用的总空间。
	private AtomicLong atomicLong = new AtomicLong(0L);
	//URL到其最新访问时间的映射。
	private static ConcurrentHashMap<String, Long> helperMap;
	private static final String dbName = "cache";
	private static DatabaseManager dbManager;
	private AsyncDatabase mAsyncDatabase;
	private FileDeleter mFileDeleter;
	private Handler handleDatabase;
	private Handler handleDeleteFile;
	private static final int INSERT = 1;
	private static final int UPDATE_TIME = 2;
	private static final int DELETE = 3;
	private static final int UPDATE = 4;
	
	public CacheMap(Context context) {
		mContext = context;
		map = new ConcurrentSkipListMap<UrlAndTime, PathAndSize>();
		helperMap = new ConcurrentHashMap<String, Long>();
		dbManager = new DatabaseManager(mContext, dbName);
		// Loading runs on the constructor's thread before the worker threads exist, so no queued
		// write can race it.
		loadToMap();
		mAsyncDatabase = new AsyncDatabase("AsyncTask");
		mFileDeleter = new FileDeleter("FileDeleter");
		mAsyncDatabase.start();
		mFileDeleter.start();
		// Handlers are made only after start(), because getLooper needs a running thread to return
		// its looper.
		handleDatabase = new Handler(mAsyncDatabase.getLooper(), mAsyncDatabase);
		handleDeleteFile = new Handler(mFileDeleter.getLooper(), mFileDeleter);
	}
	//当请求URL对应的缓存文件存在的时候，返回true
	public boolean exist(String url) {
		boolean re = false;
		//ConcurrentHashMap保证跟新操作完之后，读操作可以看到。
		if (helperMap.containsKey(url)) {
			long time = helperMap.get(url);
			re = map.containsKey(new UrlAndTime(url, time));
		}
		return re;
	}
	
	public String getPath(String url) {
		String re = null;
		// An unknown URL leaves time at 0, and the lookup then simply finds no entry and returns
		// null.
		long time = 0;
		if (helperMap.containsKey(url)) {
			time = helperMap.get(url);
		}
		PathAndSize pas = map.get(new UrlAndTime(url, time));
		if (pas != null) {
			re = pas.mPath;
		}
		return re;
		
	}
	
	public long getSize(){
		return atomicLong.get();
	}
	
	//对两个Map已有的项进行时间的更新
	public synchronized void updateTime(String url, long newTime) {
		//首先根据URL和旧时间求得存储文件路径和缓存空间大小。
		long oldTime = 0;
		if (helperMap.containsKey(url)) {
			oldTime = helperMap.get(url);
		}
		// Removing and re-inserting under newTime moves the entry to its new place in the time
		// order; the total size is not changed.
		PathAndSize pas = map.get(new UrlAndTime(url, oldTime));
		map.remove(new UrlAndTime(url, oldTime));
		
		if (pas != null) {
			//再进行新的存入数据结构的操作。
			map.putIfAbsent(new UrlAndTime(url, newTime), pas);
			helperMap.replace(url, newTime);
			DataMSG temp = new DataMSG(url, pas.mPath, newTime, pas.mSize);
			handleDatabase.obtainMessage(UPDATE_TIME, temp).sendToTarget();
		} else {
			// With no entry found, the stale URL mapping is dropped so later exist calls return
			// false.
			helperMap.remove(url);
		}
	}
	//向两个Map中存入新的纪录。
	public void putToMap(String url, String path, long time, long size) {
		if (!helperMap.containsKey(url)) {
			// putIfAbsent returning null means the key was new; only then are the insert message,
			// URL mapping and size added.
			if (map.putIfAbsent(new UrlAndTime(url, time), 
					new PathAndSize(path, size)) == null) {
				handleDatabase.obtainMessage(INSERT, 
					new DataMSG(url, path, time, size)).sendToTarget();
				helperMap.putIfAbsent(url, time);
				atomicLong.addAndGet(size);
			}
		} else {
			//URL已存在时，两个Map中相应项就需要用新的缓存文件取代。
			long oldTime = helperMap.get(url);
			PathAndSize pas = map.get(new UrlAndTime(url, oldTime));
			if (pas != null) {
				map.remove(new UrlAndTime(url, oldTime));
				map.put(new UrlAndTime(url, time), new PathAndSize(path, size));
				DataMSG temp = new DataMSG(url, path, time, size);
				handleDatabase.obtainMessage(UPDATE, temp).sendToTarget();
				helperMap.replace(url, time);
				// The total changes by the difference only: old 100 bytes replaced by 150 adds 50.
				atomicLong.addAndGet(size - pas.mSize);
				//删除原来的缓存文件以节省空间。
				handleDeleteFile.obtainMessage(0, pas.mPath).sendToTarget();
			}
		}
	}

	//按时间顺序删除缓存项，直到删除的总大小不小于size，返回删除的项数。
	public int deleteMapBySize(long size) {
		long count = 0;
		int re = 0;
		Set<Entry<UrlAndTime, PathAndSize>> set = map.entrySet();
		
		for (Iterator<Entry<UrlAndTime, PathAndSize>> iterator = set.iterator(); iterator.hasNext();) {
			Entry<UrlAndTime, PathAndSize> entry = iterator.next();
			PathAndSize pas = entry.getValue();
			count += pas.mSize;
			atomicLong.addAndGet(-pas.mSize);	
			helperMap.remove(entry.getKey().mUrl);
			re += 1;
			iterator.remove();
			handleDatabase.obtainMessage(DELETE, 
				new DataMSG(entry.getKey().mUrl, entry.getValue().mPath, entry.getKey().mTime, entry.getValue().mSize))
				.sendToTarget();
			if (count >= size) {
				break;
			}
		}
		return re;
	}
	
	public void deleteMapItemByUrl(String url) {

		if (helperMap.containsKey(url)) {
			long time = helperMap.get(url);
			UrlAndTime urlAndTime = new UrlAndTime(url, time);
			PathAndSize pas = map.get(urlAndTime);
			if (pas != null) {
				String path = pas.mPath;
				atomicLong.addAndGet(-pas.mSize);
				helperMap.remove(url);
				map.remove(urlAndTime);
				// Time and size are 0 here because the DELETE handler uses only the URL and the
				// path.
				handleDatabase.obtainMessage(DELETE, 
						new DataMSG(url, path, 0, 0)).sendToTarget();
			}
		}
	}
	
	//从数据库中加载缓存记录到两个Map中。
	private void loadToMap() {
		DatabaseHelper helper = new DatabaseHelper(mContext, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("request_history", 
				new String[]{"url", "path", "time", "size"}, null, null, null, null, "time asc");
		while (cursor.moveToNext()) {
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			long size = cursor.getLong(cursor.getColumnIndex("size"));
			
			atomicLong.addAndGet(size);
			map.putIfAbsent(new UrlAndTime(url, time), new PathAndSize(path, size));
			helperMap.putIfAbsent(url, time);
		}
		cursor.close();
		db.close();
	}
	
	public List<String> getFileNames() {

		List<String> lists = new ArrayList<String>();
		Set<Entry<UrlAndTime, PathAndSize>> set = map.entrySet();
		for (Iterator<Entry<UrlAndTime, PathAndSize>> iterator = set.iterator(); iterator.hasNext();) {
			Entry<UrlAndTime, PathAndSize> entry = iterator.next();
			PathAndSize pas = entry.getValue();
			String path = pas.mPath;
			// A path without "/" gives index -1, so substring(0) returns the whole path.
			int index = path.lastIndexOf("/");
			String fileName = path.substring(index + 1);
			lists.add(fileName);
		}
		return lists;
	}

	public int getDatabaseItemCount() {
		return dbManager.getDatabaseItemCount();
	}
	
	//在独立线程中异步执行数据库操作。
	private class AsyncDatabase extends HandlerThread implements Callback {

		public AsyncDatabase(String name) {
			super(name);
		}
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INSERT:
				DataMSG insert = (DataMSG) msg.obj;
				dbManager.insert(insert.mUrl, insert.mPath, insert.mTime, insert.mSize);
				break;
			case UPDATE_TIME:
				DataMSG update = (DataMSG) msg.obj;
				dbManager.updateTime(update.mUrl, update.mTime);
				break;
			case DELETE:
				DataMSG delete = (DataMSG) msg.obj;
				dbManager.delete(delete.mUrl);
				//这里也会发消息删除磁盘上的文件。
				handleDeleteFile.obtainMessage(0, delete.mPath).sendToTarget();
				break;
			case UPDATE:
				DataMSG upd = (DataMSG) msg.obj;
				dbManager.update(upd.mUrl, upd.mPath, upd.mTime, upd.mSize);
				break;
			default:
				break;
			}
			return true;
		}
	}
	
	//在独立线程中异步删除磁盘上的缓存文件。
	private class FileDeleter extends HandlerThread implements Callback {

		public FileDeleter(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			String path = (String) msg.obj;
			File file = new File(path);
			if (!file.delete()) {
				Log.w(LOG_TAG, "file delete failed.");
			}
			return true;
		}
		
	}
	
	/**
	 * equals and hashCode use the URL alone, while compareTo also orders distinct URLs by time and
	 * then by URL: ("a", 5) against ("b", 3) is positive, so "b" sorts first.
	 */
	private class UrlAndTime implements Comparable<UrlAndTime> {
		public String mUrl;
		public long mTime;

		public UrlAndTime(String url, long time) {
			mUrl = url;
			mTime = time;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean re = false;
			if (this == o) {
				re = true;
			}
			if (o == null || this.getClass() != o.getClass()) {
				re = false;
			} else {
				UrlAndTime urlAndTime = (UrlAndTime) o;
				re = this.mUrl.equals(urlAndTime.mUrl); 
			}
			return re;
		}
		
		@Override
		public int hashCode() {
			return mUrl.hashCode();
		}

		@Override
		public int compareTo(UrlAndTime another) {
			//URL相同视为同一项，否则按时间排序。
			if (mUrl.equals(another.mUrl)) {
				return 0;
			}
			int c = Long.compare(this.mTime, another.mTime);
			return c != 0 ? c : mUrl.compareTo(another.mUrl);
		}
	}
	private class PathAndSize {
		public String mPath;
		public long mSize;
		public PathAndSize(String path, long size) {
			mPath = path;
			mSize = size;
		}
	}
	
	/**
	 * Snapshot of one entry's fields, carried as msg.obj to the database thread.
	 */
	private class DataMSG {
		public String mUrl;
		public String mPath;
		public long mTime;
		public long mSize;
		public DataMSG(String url, String path, long time, long size) {
			mUrl = url;
			mPath = path;
			mTime = time;
			mSize = size;
		}
	}
}

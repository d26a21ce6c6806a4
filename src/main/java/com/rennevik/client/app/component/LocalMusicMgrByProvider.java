/*
 * Queries MediaStore for music files on a background thread, groups their paths by parent folder
 * into a fresh map and then swaps that map in. The observer runs on the same thread after the
 * swap, so getAllMusicsByFolder already returns the new map when it is called.
 */
package com.rennevik.client.app.component;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 从ContentProvider（MediaStore）加载音乐，按所在目录分组。
 * Keys are parent directory paths without a trailing '/', as MediaScannerFgc keys them; values
 * are full file paths.
 */
public class LocalMusicMgrByProvider {
	private static final String LOG_TAG = "LocalMusicMgrByProvider";

	public interface OnLoadOverObserver {
		public void onLoadOver();
	}

	private Context mContext;
	private volatile Map<String, ArrayList<String>> mMusicsByFolder = new HashMap<String, ArrayList<String>>();

	public LocalMusicMgrByProvider(Context context) {
		mContext = context;
	}

	/*
	 * 在后台线程中加载，完成后回调（回调在该后台线程中）
	 * */
	public void loadMusicsAsync(final OnLoadOverObserver observer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadMusics();
				if (observer != null) {
					observer.onLoadOver();
				}
			}
		}, LOG_TAG).start();
	}

	public Map<String, ArrayList<String>> getAllMusicsByFolder() {
		return mMusicsByFolder;
	}

	private void loadMusics() {
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		// Only rows whose IS_MUSIC is not "0" are read, and only the DATA column, which holds the
		// file path.
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media.IS_MUSIC + " != ?",
				new String[] { "0" }, null);
		if (cursor == null) {
			Log.w(LOG_TAG, "查询音乐失败");
		} else {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					// Cuts at the last '/': "/sdcard/Music/a.mp3" goes under "/sdcard/Music", and
					// a path with no '/' goes under "".
					String folder = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
					ArrayList<String> list = map.get(folder);
					if (list == null) {
						list = new ArrayList<String>();
						map.put(folder, list);
					}
					list.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		Log.i(LOG_TAG, "音乐目录数: " + map.size());
		// Replaces the whole map in one volatile write, so readers see either the old map or the
		// new one, never one half filled; a failed query still stores an empty map.
		mMusicsByFolder = map;
	}
}

package com.rennevik.client.app.component;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 存储介质管理：外置存储（可移除的存储卡）和内置存储的根目录。
 * Paths have no trailing '/'; a storage that is absent, unmounted or not a directory gives null.
 */
public class StorageManagerFgc {
	private static final String LOG_TAG = "StorageManagerFgc";

	private Context mContext;

	public StorageManagerFgc(Context context) {
		mContext = context;
	}

	/*
	 * 外置存储根目录（可移除的存储卡），没有时返回null
	 * */
	public String getExternalStoragePath() {
		// Each storage volume gives one app files dir "<root>/Android/data/<package>/files".
		for (File dir : mContext.getExternalFilesDirs(null)) {
			if (dir == null) {
				continue;
			}
			String path = dir.getAbsolutePath();
			int end = path.indexOf("/Android/data/");
			File root = end > 0 ? new File(path.substring(0, end)) : dir;
			if (Environment.isExternalStorageRemovable(root) && isMountedDir(root)) {
				return root.getAbsolutePath();
			}
		}
		Log.i(LOG_TAG, "没有外置存储");
		return null;
	}

	/*
	 * 内置存储根目录，没有时返回null
	 * */
	public String getInternalStoragePath() {
		File root = Environment.getExternalStorageDirectory();
		if (root != null && !Environment.isExternalStorageRemovable() && isMountedDir(root)) {
			return root.getAbsolutePath();
		}
		Log.i(LOG_TAG, "没有内置存储");
		return null;
	}

	private boolean isMountedDir(File root) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root)) && root.isDirectory();
	}
}

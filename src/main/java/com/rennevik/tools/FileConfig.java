/*
 * Stores string values under keys in named groups, one private SharedPreferences file per group,
 * opened on each call through the application context when there is one. Every access locks the
 * instance and every change commits synchronously, so whoever holds this instance's lock stalls
 * all other callers. removeGroup clears the group's keys.
 */
package com.rennevik.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的分组键值配置，每个分组存为一个SharedPreferences文件。
 * The last instance constructed is the one Instance() returns.
 */
public class FileConfig implements IConfig {
	private static FileConfig sInstance = null;

	private final Context mContext;

	public FileConfig(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (FileConfig.class) {
			sInstance = this;
		}
	}

	public static synchronized FileConfig Instance() {
		return sInstance;
	}

	private SharedPreferences getGroup(String group) {
		return mContext.getSharedPreferences(group, Context.MODE_PRIVATE);
	}

	@Override
	public synchronized String getValue(String group, String key, String defValue) {
		return getGroup(group).getString(key, defValue);
	}

	@Override
	public synchronized void setValue(String group, String key, String value) {
		getGroup(group).edit().putString(key, value).commit();
	}

	@Override
	public synchronized void unsetValue(String group, String key) {
		getGroup(group).edit().remove(key).commit();
	}

	@Override
	public synchronized void removeGroup(String group) {
		getGroup(group).edit().clear().commit();
	}
}

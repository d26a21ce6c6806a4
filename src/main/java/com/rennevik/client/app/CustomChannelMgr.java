/*
 * Hands out increasing custom channel ids from a counter that init loads from Config, defaulting
 * to 10000, and that getNextId writes back after each increment, so numbering continues across
 * restarts; init must run before getNextId.
 */
package com.rennevik.client.app;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 临时频道管理类。管理临时频道编号。
 *
 */
public class CustomChannelMgr {

	private final String LOG_TAG = CustomChannelMgr.class.getSimpleName();
	
	public int CUSTOM_CHANNEL_ID_BASE = 10000;
	public AtomicInteger mBaseId;	
	
	public void init() {
		Log.i(LOG_TAG, "init");
		
		// 从Config中获得上一次关闭时，baseId值
		String str = Config.getValue(Config.CONFIG_KEY_CUSTOM_CHANNEL_BASE_ID, 
				String.valueOf(CUSTOM_CHANNEL_ID_BASE));
		int baseId = Integer.parseInt(str);
		mBaseId = new AtomicInteger(baseId);
	}
	
	public void uninit() {
		Log.i(LOG_TAG, "uninit");
	}
	
	/**
	 * 获得一个唯一的自定义频道编号。这个编号用于为一个自定义标签或分类，生成一个唯一的id，用于标识。
	 */
	public synchronized int getNextId() {
		// With the default base, the first id returned is 10001, since the increment happens
		// before the value is saved and returned.
		int rtn = mBaseId.incrementAndGet();
		Config.setValue(Config.CONFIG_KEY_CUSTOM_CHANNEL_BASE_ID, String.valueOf(rtn));
		return rtn;
	}
}

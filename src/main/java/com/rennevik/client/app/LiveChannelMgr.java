/*
 * Declares only a log tag and an empty constructor.
 */
package com.rennevik.client.app;

public class LiveChannelMgr {
	private final String LOG_TAG = "LiveChannelMgr";

	
	public LiveChannelMgr() {
		
	}
}

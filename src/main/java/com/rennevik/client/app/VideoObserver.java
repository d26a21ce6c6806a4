/*
 * Callback that receives a change kind, one of the UPDATE_TYPE codes below, together with the
 * affected videos.
 */
package com.rennevik.client.app;

import java.util.List;

public interface VideoObserver 
{
	public static final int UPDATE_TYPE_LOAD_ERR = 0;
	public static final int UPDATE_TYPE_VIDEO_ADD = 1;
	public static final int UPDATE_TYPE_VIDEO_IMG_LOADED = 2;
	public static final int UPDATE_TYPE_VIDEO_REMOVE = 3;
	public static final int UPDATE_TYPE_WIDE_BANNER_VIDEO_ADD = 4;
	public static final int UPDATE_TYPE_VIDEO_IMG_LOADED_WIDE_BANNER = 5;
	void update (int flag, List<VideoInfor> videos);
}

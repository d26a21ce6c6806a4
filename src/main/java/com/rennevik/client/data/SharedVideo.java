/*
 * Immutable record of one shared video with id, name, type and share time; the constructor takes
 * the name before the id.
 */
package com.rennevik.client.data;

/**
 * 分享视频
 * 
 * 
 */
public final class SharedVideo
{

	public final String mVideoId;
	public final String mName;
	public final String mVideoType;

	/**
	 * 分享时间
	 */
	public final long mSharedTime;

	public SharedVideo(String name, String vid, String vtype, long time)
	{
		mName = name;
		mVideoId = vid;
		mVideoType = vtype;
		mSharedTime = time;
	}

}

/*
 * Immutable record of one recommendation shown on the home channel: device id, video id, video
 * type and video name, all set once in the constructor; toString leaves out the type.
 */
package com.rennevik.client.data;

/**
 * @ClassName HomeChannelMsgItem
 * @Description
 * 
 * 	桌面频道 推荐信息
 * 
 */
public class HomeChannelMsgItem
{

	public final String mDevId;
	public final String mVideoId;
	public final String mVideoType;
	public final String mVideoName;

	public HomeChannelMsgItem(String devId, String videoId, String videoType,
			String videoName)
	{
		this.mDevId = devId;
		this.mVideoId = videoId;
		this.mVideoType = videoType;
		this.mVideoName = videoName;
	}

	@Override
	public String toString()
	{
		return mDevId + "  " + mVideoId + "  " + mVideoName;
	}
	
	

}

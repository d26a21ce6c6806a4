package com.rennevik.client.data;

/**
 * @ClassName ChannelPlayedSourceInfor
 * @Description
 * 
 * 	保存选中频道信息和频道选中频率信息
 * 
 */
public class ChannelPlayedSourceInfor
{

	/**
	 * 播放的频率信息
	 */
	public int mSourceId;
	
	/**
	 * 所属频道
	 */
	public int mChannelId;
	

}

package com.rennevik.client.data;

/**
 * @ClassName PlayedVideoInfor
 * @Description
 * 
 * 	存储本地视频播放信息
 * 
 */
public class PlayedVideoInfor
{

	/**
	 * 数据类型 例如音乐 电影 电视节目等
	 */
	public String mDataType;
	
	/**
	 * 视频id
	 */
	public String mVideoId;
	
	/**
	 * 视频名字
	 */
	public String mVideoName;
	
	/**
	 * 播放过的时长
	 */
	public long mPlayedTime;
	
	public PlayedVideoInfor() {
	}
	
	/**
	 * mPlayedTime is not set here and starts at 0.
	 */
	public PlayedVideoInfor(String mDataType,String mVideoId,String mVideoName) {
		this.mDataType = mDataType;
		this.mVideoId = mVideoId;
		this.mVideoName = mVideoName;
	}

}

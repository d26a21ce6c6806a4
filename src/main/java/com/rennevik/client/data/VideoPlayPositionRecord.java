/*
 * Holds the last playback position of one episode of a video. The video id, type and episode are
 * fixed at construction, and only the position can change. toString() formats all four fields.
 */
package com.rennevik.client.data;

public class VideoPlayPositionRecord {
	public final String mVideoId;	
	public final String mVideoType;	
	public final int mEpisode;	
	public int mLastPlayPosition;
	
	public VideoPlayPositionRecord(String videoId, String videoType, int episode, int position) {
		mVideoId = videoId;  
		mVideoType = videoType;  
		mEpisode = episode;  
		mLastPlayPosition = position;		
	}
	
	@Override
	public String toString() {
		return new StringBuilder("videoId: ")
			.append(mVideoId).append("  ")
			.append("videoType: ").append(mVideoType).append("  ")
			.append("episode: ").append(mEpisode).append("  ")
			.append("position: ").append(mLastPlayPosition)
			.toString();		
	}
}

/*
 * Request body asking for a video's source information. After the default constructor fixes the
 * body type, callers set a video id, an episode range from start to end, and a site index.
 */
package com.rennevik.client.app;

public class MsgBodyGetVideoSource extends MsgBodyBase {
	// for request
	private String mVideoId;
	private int mEpisodeStart;
	private int mEpisodeEnd;
	private long mSiteIndex;
	
	/**
	 * An unset mSiteIndex already equals this value, 0. A body whose site index is never set
	 * therefore carries SITE_INDEX_ALL.
	 */
	public static int SITE_INDEX_ALL = 0;
	
	public MsgBodyGetVideoSource(){
		super(EBodyType.EReq_GetVideoSourceInfor);
	}
	
	public String getVideoId(){
		return mVideoId;
	}
	
	public void setVideoId(String mid){
		mVideoId = mid;
	}
	
	public int getEpisodeStart(){
		return mEpisodeStart;
	}
	
	
	public void setEpisodeStart(int start){
		mEpisodeStart = start;
	}
	
	public int getEpisodeEnd(){
		return mEpisodeEnd;
	}
	
	public void setEpisodeEnd(int end){
		mEpisodeEnd = end;
	}
	
	public long getSiteIndex(){
		return mSiteIndex;
	}
	
	public void setSiteIndex(long m){
		mSiteIndex = m;
	}
	
}

/*
 * Holds one push session's state in mutable fields, each starting at a sentinel: -1 for ints, the
 * literal "invalid" for strings, and false for flags, except mIsActualPush, which starts true.
 * Getters and setters are plain field access, so a caller compares against INVALID_INT or
 * INVALID_STRING to tell an unset field from a real value. resetDatas returns every field to those
 * starting values, so one instance can serve session after session.
 */
package com.rennevik.share.dlna;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏时服务器记录到的信息
 */
public class MediaPushPlayState {
	/**
	 * Unlike INVALID_STRING, this sentinel is an instance field, so it is read through an object
	 * rather than through the class.
	 */
	public final int INVALID_INT = -1;
	public static final String INVALID_STRING = "invalid";	//无效字符串
	/**
	 * View types run from 0 to 3; 0 is both the starting value and the reset value.
	 */
	public static final int VIEW_TYPE_UNDEFINED = 0;
	public static final int VIEW_TYPE_VIDEO = 1;
	public static final int VIEW_TYPE_MUSIC_LIST = 2;
	public static final int VIEW_TYPE_NET_MUSIC_LIST = 3;
	
	private String mMediaUrl = INVALID_STRING;	//投屏媒体资源Url
	private String mDmrUuid = INVALID_STRING;	//投屏设备UUID
	private String mMediaType = INVALID_STRING;	//投屏媒体类型
	private String mMediaName = INVALID_STRING;	//投屏媒体名称
	private String mFromSite = INVALID_STRING;	//投屏媒体来源网站
	
	private int mEpisodeNumber = INVALID_INT;		//投屏媒体集数
	private int mPlayState = INVALID_INT;			//投屏设备播放状态
	private int mMediaDuration = INVALID_INT;		//投屏媒体时长
	private int mPosition = INVALID_INT;			//投屏设备当前播放位置
	private int mVolume = INVALID_INT;				//投屏设备音量
	private boolean mIsMute = false;				//投屏设备是否静音
	
	private int mPlayViewType = VIEW_TYPE_UNDEFINED;		//播放页面类型
	private String mLocalPlayPath = INVALID_STRING;			//当前播放媒体本地路径
	private int mLocalPlayPos = INVALID_INT;					//当前播放媒体位置
	private int mCurDefinitionNumber = INVALID_INT;			//当前影片播放清晰度等级
	private int mMaxDefinitionNumber = INVALID_INT;			//当前影片最大清晰度等级
	
	/**
	 * This list object is never replaced: setDefinitionNames and resetDatas only change its
	 * contents.
	 */
	private List<String> mDefinitionNames = new ArrayList<String>();		//不同清晰度等级对应的名称
	
	private boolean mIsLive = false;			//直播标识
	private boolean mIsActualPush = true;		//是否为实际投屏：true-投屏给TV， false-仅为查看投屏状态
	
	/**
	 * Setters store their argument as given, with no range or null check, so null or negative
	 * values are kept.
	 */
	public void setPlayLocalPath(String localPath){
		mLocalPlayPath = localPath;
	}
	
	public String getPlayLocalPath(){
		return mLocalPlayPath;
	}
	
	public void setPlayLocalPos(int localPos){
		mLocalPlayPos = localPos;
	}
	
	public int getPlayLocalPos(){
		return mLocalPlayPos;
	}
	
	public void setPlayViewType(int type){
		mPlayViewType = type;
	}
	
	public int getPlayViewType(){
		return mPlayViewType;
	}
	
	public String getMediaUrl(){
		return mMediaUrl;
	}
	public void setMediaUrl(String url){
		mMediaUrl = url;
	}
	
	public String getDmrUuid(){
		return mDmrUuid;
	}
	public void setDmrUuid(String uuid){
		mDmrUuid = uuid;
	}
	
	public int getPlayState(){
		return mPlayState;
	}
	public void setPlayState(int playState){
		mPlayState = playState;
	}
	
	public int getMediaDuration(){
		return mMediaDuration;
	}
	public void setMediaDuration(int duration){
		mMediaDuration = duration;
	}
	
	public int getPosition(){
		return mPosition;
	}
	public void setPosition(int pos){
		mPosition = pos;
	}
	
	public int getVolume(){
		return mVolume;
	}
	public void setVolume(int vol){
		mVolume = vol;
	}
	
	public boolean isMute(){
		return mIsMute;
	}
	public void setMute(boolean isMute){
		mIsMute = isMute;
	}
	
	public String getMediaName(){
		return mMediaName;
	}
	
	public void setMediaName(String name){
		mMediaName = name;
	}
	
	public String getMediaType(){
		return mMediaType;
	}
	
	public void setMediaType(String type){
		mMediaType = type;
	}
	
	public String getFromSite(){
		return mFromSite;
	}
	
	public void setFromSite(String site){
		mFromSite = site;
	}
	
	public int getEpisodeNumber(){
		return mEpisodeNumber;
	}
	
	public void setEpisodeNumber(int number){
		mEpisodeNumber = number;
	}
	
	public int getCurDefinitionNumber(){
		return mCurDefinitionNumber;
	}
	public void setCurDefinitionNumber(int number){
		mCurDefinitionNumber = number;
	}
	
	public int getMaxDefinitionNumber(){
		return mMaxDefinitionNumber;
	}
	
	public void setMaxDefinitionNumber(int number){
		mMaxDefinitionNumber = number;
	}
	
	/**
	 * Returns the live list, so a caller's edits change this state, and later setDefinitionNames
	 * calls change the list the caller holds.
	 */
	public List<String> getDefinitionNames(){
		return mDefinitionNames;
	}
	
	/**
	 * Clears, then copies. Passing the list from getDefinitionNames therefore leaves it empty, and
	 * a null argument throws NullPointerException after the old names are already gone.
	 */
	public void setDefinitionNames(List<String> names){
		mDefinitionNames.clear();
		for(String name: names){
			mDefinitionNames.add(name);
		}
	}
	
	public void setIsLive(boolean isLive){
		mIsLive = isLive;
	}
	
	public boolean getIsLive(){
		return mIsLive;
	}
	
	public void setIsActualPush(boolean isActuralPush){
		mIsActualPush = isActuralPush;
	}
	
	public boolean getIsActualPush(){
		return mIsActualPush;
	}
	
	/**
	 * Each value here matches its field's initializer. A new field needs a matching line here, or
	 * its value survives a reset.
	 */
	public void resetDatas(){
		mMediaUrl = INVALID_STRING;	
		mDmrUuid = INVALID_STRING;	
		mMediaType = INVALID_STRING;
		mMediaName = INVALID_STRING;
		mFromSite = INVALID_STRING;
		
		mEpisodeNumber = INVALID_INT;
		mPlayState = INVALID_INT;
		mMediaDuration = INVALID_INT;
		mPosition = INVALID_INT;
		mVolume = INVALID_INT;
		mIsMute = false;
		
		mPlayViewType = VIEW_TYPE_UNDEFINED;
		mLocalPlayPath = INVALID_STRING;
		mLocalPlayPos = INVALID_INT;
		mCurDefinitionNumber = INVALID_INT;
		mMaxDefinitionNumber = INVALID_INT;
		
		mDefinitionNames.clear();
		
		mIsLive = false;
		mIsActualPush = true;
	}
}

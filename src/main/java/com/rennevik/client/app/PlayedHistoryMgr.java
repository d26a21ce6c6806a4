/*
 * Records and reads played-video history through a database helper supplied by init. Before init,
 * adding does nothing and loading returns null. Clearing calls the helper directly, so it needs
 * init first.
 */
package com.rennevik.client.app;

import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;

import java.util.List;

public class PlayedHistoryMgr {
	
	private MultiScreenDBHelper mDBHelper;
	
	public void init( MultiScreenDBHelper helper ) {
		mDBHelper = helper;
	}
	
	public void uninit() {
		
	}
	
	public void addNewPlayedVideo(PlayedVideoInfor pinfor){
		if ( pinfor == null || mDBHelper == null) {return;}
		
		mDBHelper.addNewMyPlayed(pinfor.mVideoId, pinfor.mVideoName, pinfor.mDataType);
	}
	
	public List<PlayedVideoInfor> getPlayedList(String dataType){
		return mDBHelper == null ? null : mDBHelper.loadPlayedVideos(dataType);
	}
	
	public void clearAllPlayedHistory(){
		mDBHelper.clearPlayedHistory();
	}
}

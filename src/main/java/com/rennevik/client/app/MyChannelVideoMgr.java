/*
 * Keeps the user's channel videos through the database helper passed to init. Adds and deletes run
 * on AsyncTask background threads, while loads run on the calling thread and return null before
 * init. init must come first, because the background tasks call the helper directly.
 */
package com.rennevik.client.app;

import android.os.AsyncTask;

import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;

import java.util.List;

public class MyChannelVideoMgr {

	private MultiScreenDBHelper mDBHelper;
	
	public void init( MultiScreenDBHelper helper){
		mDBHelper = helper;
	}
	
	public void uninit() {
	}
	
	public void addNewVideoAsyn(String dataType, String videoId){
		if(dataType != null && videoId != null){
			(new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... paras) {
					mDBHelper.addNewMyChannelVideo(paras[0], paras[1]);
					return null;
				}
			}).execute(new String[] {videoId, dataType});
		}
	}
	
	public List<PlayedVideoInfor> getVideoList(String dataType){
		return mDBHelper == null ? null : mDBHelper.loadMyChannelVideos(dataType);	
	}

	/**
	 * Joins the data types with commas into one string for the helper. For example, [movie, tv]
	 * becomes "movie,tv", and an empty list yields an empty string.
	 */
	public List<PlayedVideoInfor> getVideoList(List<String> dataTypes){
		if(mDBHelper == null || dataTypes==null){
			return null;
		}else {
			StringBuffer strBuff = new StringBuffer();
			for(String dt : dataTypes){
				strBuff.append(dt).append(",");
			}
			// Removes the trailing comma. It is skipped for an empty list, where there is no comma
			// to remove.
			if(strBuff.length() > 0){
				strBuff.setLength(strBuff.length() - 1);
			}
			return mDBHelper.loadMyChannelVideos(strBuff.toString());
		}
	}
	
	public void deleteVideoAsyn(String videoId){
		if( videoId != null){
			(new AsyncTask<String, Void, Void>() {
				
				@Override
				protected Void doInBackground(String... voidPara) {
					mDBHelper.deleteMyChannelVideo(voidPara[0]);
					return null;
				}
			}).execute(new String[] {videoId});
		}
	}
}

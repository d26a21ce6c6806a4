/*
 * Request body for loading a batch of images; a constructor flag chooses the wide-banner or normal
 * type. Each accepted setImageInfor call appends one entry of url, local path and source id. That
 * entry's list position is its index for every indexed getter and for updateImagePath. A separate
 * map ties request ids to those indexes, so a reply can be matched back to its entry.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgBodyLoadImage extends MsgBodyBase {
	
	private String LOG_TAG = "MsgBodyLoadImage";
	
	private class LoadImageInfor {
		public LoadImageInfor(String url, String fullPath, String sourceId){
			mImageUrl = url;
			mImageFullPath = fullPath;
			mSourceId = sourceId;
		}
		
		public String mImageUrl; // in
		public String mImageFullPath;
		public String mSourceId;
	}
	
	private List<LoadImageInfor> mInfors = new ArrayList<LoadImageInfor>();
	
	// ReqId and Item index map
	private Map<Integer, Integer> mReqId2Index = new HashMap<Integer, Integer>();

	public MsgBodyLoadImage( boolean isWideBanner ){
		super( isWideBanner ? EBodyType.EReq_loadWideBannerImage : EBodyType.EReq_loadImage);
	}
		
	/**
	 * An empty path is ignored and leaves the entry unchanged. An index outside the list only logs
	 * an error.
	 */
	public void updateImagePath(int index, String newPath){
		if(StringUtils.IsEmpty(newPath)){
			return;
		}
		
		if( index >= 0 && index < mInfors.size()){
			mInfors.get(index).mImageFullPath = newPath;
		}else {
			Log.e(LOG_TAG, "updateImagePath");
		}
	}
	
	public void setImageInfor(String url, String path, String sourceId){
		// An entry with an empty url is dropped and takes no index, so later entries shift down by
		// one.
		if( StringUtils.IsEmpty(url)){
			return;
		}
		
		LoadImageInfor infor = new LoadImageInfor(url,path,sourceId);
		mInfors.add(infor);
	}
	
	public int getImageCounts(){
		return mInfors.size();
	}
	
	public String getImageUrl(int index){
		if( index >= 0 && index < mInfors.size()){
			return mInfors.get(index).mImageUrl;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns an empty string rather than null for an index out of range, unlike the url and path
	 * getters.
	 */
	public String getVideoId(int index){
		if( index >= 0 && index < mInfors.size()){
			return mInfors.get(index).mSourceId;
		}else{
			return "";
		}
	}
	
	public String getImageFullPath(int index) {
		if (index >= 0 && index < mInfors.size()) {
			return mInfors.get(index).mImageFullPath;
		} else {
			return null;
		}
	}
	
	public void addReqMap(int reqId, int index){
		mReqId2Index.put(reqId, index);
	}

	/**
	 * Returns -1 when the request id was never mapped. A later addReqMap with the same id replaces
	 * the earlier index.
	 */
	public int findIndexByReqId(int reqId){
		Integer ret = mReqId2Index.get(reqId);
		if(ret == null ){
			return -1;
		}
		return ret.intValue();
	}
}

/*
 * Static helpers that turn server JSON replies into VideoInfor objects and apply image-load
 * results to them, plus a generator of unique image file names. processVideoListJson builds a list
 * from a reply's list array. proceGetOnlineVideoSource fills a given VideoInfor's source container
 * and site order. proceLoadImageResp matches one queued image result to a video in a list.
 * Failures are logged and reported as null, false or -1, not thrown.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolJsonProcessor {
	public static String LOG_TAG = "ProtocolJsonProcessor";
	
	private ProtocolJsonProcessor() {
		
	}
	
	/**
	 * The counter starts at 1, and incrementAndGet runs before use, so the first name ends in 2.
	 */
	private static final AtomicInteger mImageName = new AtomicInteger(1);
	private static String mImageBaseName = null;
	/**
	 * A name is the AndroidTools.getCurDate value, an underscore and the counter, for example D_2
	 * and then D_3 for a value D. The date part is captured on the first call and reused after
	 * that.
	 */
	public static String getNextImgFileName() {
		if (mImageBaseName == null) {
			StringBuffer todayStr = new StringBuffer();
			todayStr.append(Long.toString(AndroidTools.getCurDate())).append("_");
			mImageBaseName = todayStr.toString();
		}
		int curName = mImageName.incrementAndGet();
		return new StringBuilder(mImageBaseName).append(Integer.toString(curName)).toString();
	}
	
	/**
	 * Returns null for an empty string, a missing integer total field, an empty list, or a JSON
	 * error at the top level. An object that VideoInfor.parse rejects is only logged and skipped.
	 */
	public static List<VideoInfor> processVideoListJson(String jsonRet, Integer totalNum){
		if( StringUtils.IsEmpty(jsonRet) ){
			return null;
		}
		
		List<VideoInfor> videoInfors = null;
		try{
			JSONObject videoInfoListObject = new JSONObject(jsonRet);
			Integer total = videoInfoListObject.getInt("total");
			
			JSONArray videoList = videoInfoListObject.getJSONArray("list");
			final int videoListLen = videoList.length();
			if(videoListLen <= 0){
				return null;
			}
			
			videoInfors = new ArrayList<VideoInfor>(videoListLen);
			for(int i = 0; i < videoListLen; i++){
				try{
					JSONObject videoObject = videoList.getJSONObject(i);
					try {
						VideoInfor videoInfor = VideoInfor.parse(videoObject);
						if(videoInfor != null){
							videoInfors.add(videoInfor);
						}else {
							Log.w(LOG_TAG, "fail to parse for " + videoObject.toString());
						}
					}catch(JSONException err){
						Log.w(LOG_TAG, "Failed to parse VideoInfor from json object fro datatype =" + err.toString() );
					}
					
				}catch(JSONException err){
					// An element that cannot be read as an object discards everything gathered so
					// far.
					Log.w(LOG_TAG, err.toString());
					if (videoInfors != null) {
						videoInfors.clear();
					}
					return null;
				}
			}
			
		}catch(JSONException err){
			Log.w(LOG_TAG, err.toString());
			if (videoInfors != null) {
				videoInfors.clear();
			}
			return null;
		}

		return videoInfors;
	}
	
	/**
	 * Expects an array of episodes, each an array of per-site source objects, and every required
	 * field must be present. Returns false on empty input, an empty outer array or any JSON error.
	 * Entries stored before an error stay in the container, but the episode list and site order
	 * are then not updated.
	 */
	public static boolean proceGetOnlineVideoSource( String jsonstr, VideoInfor targetInfor ){
		if (StringUtils.IsEmpty(jsonstr) || targetInfor == null) {
			return false;
		}
		
		boolean bRet = true;
		try{
			JSONArray videoSourceInfors = new JSONArray(jsonstr);
			
			final int episodeCount = videoSourceInfors.length();
			if( episodeCount <= 0 ){
				Log.w(LOG_TAG, "proceGetOnlineVideoSource, jsonstr episodeCount = 0 !! ");
				return false;
			}
			
			List<String> episodeNums = new ArrayList<String>(episodeCount);
			VideoSourceInforContainer videoSourceContainer = targetInfor.getSourceInfors();
			
			// Keeps the reply's site order, which is the order sites are tried in.
			Set<Long> siteIndexs = new LinkedHashSet<Long>();
			
			for( int j = 0; j < episodeCount; j++ ){
				JSONArray episodeVideoInfors = videoSourceInfors.getJSONArray( j );
				if(episodeVideoInfors == null ){
					continue;
				}
				final int num = episodeVideoInfors.length();
				
				for( int i = 0; i < num; i++ ){
					
					JSONObject videoSourceObject = episodeVideoInfors.getJSONObject( i );
					
					if( videoSourceObject == null ){
						continue;
					}
					
					int duration = videoSourceObject.getInt("duration");
					int episodeIndex = videoSourceObject.getInt("episodeIndex");
					
					// The site index is read as an int and widened to long. A source that
					// VideoInfor rejects is skipped before anything is stored.
					long siteIndex = videoSourceObject.getInt("siteIndex");
					if( VideoInfor.isInvalidSiteIndex( siteIndex ) ){
						continue;
					}
					
					String durationList = videoSourceObject.getString("durationList");
					String pageUrl = videoSourceObject.getString("urlPage");
					String videoUrl = videoSourceObject.getString("urlVideo");
					String episodeName = videoSourceObject.getString("episodeName");
					String parseInfo = videoSourceObject.getString("parseInfo");
					
					VideoSourceInfor videoSource = new VideoSourceInfor();
					videoSource.setDuration(duration);
					videoSource.setDurationList(durationList);
					videoSource.setEpisodeIndex(episodeIndex);
					videoSource.setSiteIndex(siteIndex);
					videoSource.setParseInfo(parseInfo);
					videoSource.setUrlPage(pageUrl);
					videoSource.setUrlVideo(videoUrl);
					videoSource.setEpisodeName(episodeName);
					
					videoSourceContainer.setVideoSourceInfor(episodeIndex, siteIndex, videoSource);

					// Each site is kept once, in first-seen order; for example, sites 3, 1, 3, 2
					// give 3, 1, 2.
					siteIndexs.add( siteIndex );
					
					// An episode is listed from its first source only, so it appears once. If that
					// first source was skipped for an invalid site, the episode is not listed.
					if( i == 0 ) {
						episodeNums.add( Integer.toString(episodeIndex) );
					}
				}
			}

			videoSourceContainer.setEpisodeIndex(episodeNums);
			targetInfor.updateSiteIndexs(siteIndexs);

		}catch(JSONException ex){
			bRet = false;
			Log.w(LOG_TAG, "proceGetOnlineVideoSource" + ex.toString());
		}
		
		return bRet;
	}
	
	// return value is the index of item in videoInfors whose image was updated by infor from reqBody
	public static int proceLoadImageResp(MsgBodyLoadImage reqBody, MsgBodyLoadImageResp respBody, List<VideoInfor> videoInfors){	
		// first confirm the requested videoInfors
		if( reqBody == null || respBody == null || videoInfors == null || videoInfors.isEmpty()){
			return -1;
		}
		
		// A non-zero error code rejects the whole reply before any result is taken from the queue.
		final int retCode = respBody.getErrCode();
		if( retCode != 0 ){
			Log.w(LOG_TAG, "proceLoadImageResp resp Err !! by " + respBody.getErrCode() );
			return -1;
		}

		// Each call consumes exactly one queued result.
		MsgBodyLoadImageResp.RespInfor respInfor = respBody.getRespResult();
		
		// The result's index points into the request's entries, giving the video id and the local
		// file the image was written to.
		String videoId = reqBody.getVideoId( respInfor.mIndex);
		String iFilePath = reqBody.getImageFullPath( respInfor.mIndex );
		
		File f = new File( iFilePath );
		if( !f.exists() ) {
			Log.w(LOG_TAG, "proceLoadImageResp resp ok but file isn't Exist whose name = " + iFilePath);
			return -1;
		}
		
		// Only the first VideoInfor whose id matches is marked and given the path. Its position is
		// returned; if none matches, the result is -1.
		for( int i = 0; i < videoInfors.size(); i++ ){
			VideoInfor infor = videoInfors.get(i);
			if(infor.getVideoId().equals(videoId)){
				infor.setHasImageFlag(true);
				infor.setImageFilePath(iFilePath);
				return i;
			}
		}
		
		return -1;
	}

}

/*
 * Holds one entry of a video-list reply and fills itself from a JSON object with fixed keys.
 * initFromJsonStr parses the text and hands the object to initFromJson, and the getters then
 * return the stored values. VideoList creates one of these for each array entry and keeps only
 * those whose initFromJson returns true.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListEle implements ProtocolJson
{
	public static final String LOG_TAG = "VideoListEle";
	
	/**
	 * Stays 0 until initFromJson reads it. The other numeric fields also start at 0, and the
	 * strings start at null.
	 */
	private int mSerialID;
	private String mVideoName;
	private String mImageURL;
	private String mSiteName;
	private String mMediaClass;
	private float mScore = 0;
	private int mDurationSec = 0;
	private int mLastEpisodeNum = 0;
	private int mEpisodeCount = 0;

	
	@Override
	public String toJsonString()
	{
		// Returns null, so this element cannot be written back to JSON.
		return null;
	}

	@Override
	public boolean initFromJsonStr(String jsonStr)
	{
		boolean result = false;
		
		do 
		{
			if (StringUtils.IsEmpty(jsonStr))
				break;
			
			JSONObject jsonReceiveObj = null;
			try
			{
				jsonReceiveObj = new JSONObject(jsonStr);
			}
			catch (JSONException e)
			{
				Log.w(LOG_TAG, "fail to initFromJsonStr by " + e.toString());
				break;
			}
			
			if (!this.initFromJson(jsonReceiveObj))
				break;
			
			result = true;
			
		} while (false);

		return result;
	}

	@Override
	public boolean initFromJson(JSONObject jsonObject)
	{
		boolean result = false;
			
		do 
		{
			if (null == jsonObject)
				break;
			
			try
			{
				// All nine keys are required. The first missing or mistyped key throws and the
				// method returns false; fields read before it keep their new values, and the
				// fields after it keep their old ones.
				mSerialID = jsonObject.getInt("SerialID");
				mVideoName = jsonObject.getString("VideoName");
				mImageURL = jsonObject.getString("ImageURL");
				mSiteName = jsonObject.getString("SiteName");
				// The DataType key is stored as the media class.
				mMediaClass = jsonObject.getString("DataType");
				// Score is read as a double and narrowed to float, so it can lose precision beyond
				// about seven significant digits.
				mScore = (float)jsonObject.getDouble("Score");
				mDurationSec = jsonObject.getInt("Duration");
				mLastEpisodeNum = jsonObject.getInt("LatestEpisode");
				mEpisodeCount = jsonObject.getInt("EpisodeCount");
				
				result = true;
			}
			catch (JSONException e)
			{
				Log.w(LOG_TAG, "fail to initFromJson 1 by " + e.toString());
				break;
			}
			
		} while (false);

		return result;
	}
	
	public int getSerialID()
	{
		return mSerialID;
	}
	
	public String getVieoName()
	{
		return mVideoName;
	}
	
	public String getImageURL()
	{
		return mImageURL;
	}
	
	public String getSiteName()
	{
		return mSiteName;
	}
	
	public String getMediaClass()
	{
		return mMediaClass;
	}
	
	public float getVideoScore()
	{
		return mScore;
	}
	
	public int getDuration()
	{
		return mDurationSec;
	}
	
	public int getLastEpisodeNum()
	{
		return mLastEpisodeNum;
	}
	
	public int getEpisondeCount()
	{
		return mEpisodeCount;
	}
}

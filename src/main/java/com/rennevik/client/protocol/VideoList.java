/*
 * Parses a server video-list reply into a total count and a list of VideoListEle entries.
 * initFromJsonStr parses the text and delegates to initFromJson, which reads count, then parses
 * list and builds one element for each array entry through VideoListEle.initFromJson. After a
 * parse, callers read the results through getTotalCount and getVideoList.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoList implements ProtocolJson
{
	public static String LOG_TAG = "VideoList";	

	private int mTotalCount = 0;
	private List<VideoListEle> mElements = null;
	
	public VideoList()
	{
		
	}
		
	@Override
	public String toJsonString()
	{
		// Returns null, so this object cannot be written back to JSON.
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
	
	public int getTotalCount()
	{
		return mTotalCount;
	}
	
	public List<VideoListEle> getVideoList()
	{
		return mElements;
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
				mTotalCount = jsonObject.getInt("count");
				// A count of 0 stops with false and leaves mElements unchanged, which is null for
				// a new object.
				if (0 == mTotalCount)
					break;
			}
			catch (JSONException e1) 
			{
				Log.w(LOG_TAG, "fail to initFromJson 1 by " + e1.toString());
				break;
			}

			try
			{
				// list is read as a string and then parsed again as an array.
				String videoListStr = jsonObject.getString("list");
				JSONArray videoList = new JSONArray(videoListStr);
				if (videoList.length() > 0)
				{
					mElements = new ArrayList<VideoListEle>(videoList.length());
					for (int i = 0; i < videoList.length(); i++)
					{
						JSONObject videoInfor = videoList.getJSONObject(i);
						VideoListEle ele = new VideoListEle();
						// Entries that fail to parse are skipped, so the list can be shorter than
						// both the array and count. result is true whenever the array is
						// non-empty, even if no entry parsed.
						if (ele.initFromJson(videoInfor))
							mElements.add(ele);
					}
					
					result = true;
				}
			}
			catch (JSONException e)
			{
				Log.w(LOG_TAG, "fail to initFromJson 2 by " + e.toString());
				// A failure partway through drops the partial list, but mTotalCount keeps the
				// count already read.
				mElements = null;
				break;
			}
			
		} while (false);

		return result;
	}
}

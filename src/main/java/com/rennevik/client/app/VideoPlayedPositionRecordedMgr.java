/*
 * Keeps an in-memory list of playback position records mirrored to a database helper. loadData
 * fills the list from the database. recordVideo writes to the database first, then adds or updates
 * the in-memory record and caps the list at fifty by evicting the earliest-added entry.
 * deleteRecord removes a record from both places. Lookups read memory only.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.client.data.VideoPlayPositionRecord;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayedPositionRecordedMgr
{
	private static final String LOG_TAG = "VideoPlayedPositionRecordedMgr";
	/**
	 * Kept in insertion order: new videos are appended, so index 0 is the earliest-added record
	 * still present.
	 */
	private List<VideoPlayPositionRecord> mListVideoRecorded = new ArrayList<VideoPlayPositionRecord>();
	private static final int RECORD_COUNT_LIMIT = 50;
	private MultiScreenDBHelper mDBHelper;
	public VideoPlayedPositionRecordedMgr(MultiScreenDBHelper dbHelper)
	{
		mDBHelper = dbHelper;
	}
	public void init()
	{
		Log.i(LOG_TAG, "init");
	}
	public void uninit()
	{
		Log.i(LOG_TAG, "uninit");
		mListVideoRecorded.clear();
	}

	//get video from db and add to list
	public void loadData()
	{
		Log.i(LOG_TAG, "loadData " + mListVideoRecorded + "  " + mDBHelper);
		if(mDBHelper == null)
			return;

		// Appends to whatever the list already holds without clearing it, so the list must be
		// empty, fresh or after uninit, to avoid duplicate entries.
		List<VideoPlayPositionRecord> listVideoGet  = mDBHelper.loadAllRecordedVideoPlayPosition();
		mListVideoRecorded.addAll(listVideoGet);

		Log.i(LOG_TAG, "traversal -----------------");
		for(VideoPlayPositionRecord videoRecord:mListVideoRecorded)
		{
			Log.i(LOG_TAG, videoRecord.toString());
		}
	}

	//record played video
	public void recordVideo(String videoId, 
							String videoType, 
							int episode, 
							int lastPlayPosition)
	{
		// The database write runs on every call. The in-memory list then gains a new record, or
		// only the position of the existing record changes, keeping its episode and its place in
		// the list.
		mDBHelper.recordVideoLastPlayPosition(videoId, videoType, episode, lastPlayPosition);
		if(isHasVideo(videoId) == false)
		{
			VideoPlayPositionRecord videoRecord = new VideoPlayPositionRecord(videoId, 
																  videoType, 
																  episode, 
																  lastPlayPosition);
			mListVideoRecorded.add(videoRecord);
			
			Log.i(LOG_TAG,"recordVideo: "+videoRecord.toString());
		}
		else
		{
		    Log.i(LOG_TAG,"recordVideo (update database): "+videoId+"  position: "+lastPlayPosition);
			updatePosition(videoId, lastPlayPosition);
		}

		//drop the oldest record when over the limit
		if(mListVideoRecorded.size() > RECORD_COUNT_LIMIT)
		{
			// With a limit of 50, recording a 51st distinct video makes the size 51, so the record
			// at index 0 is removed from list and database. A video re-recorded later keeps its
			// old place and can still be the one dropped.
			VideoPlayPositionRecord video = mListVideoRecorded.get(0);
			deleteRecord(video.mVideoId);
		}
	}

    private boolean isHasVideo(String videoId)
    {
        for(VideoPlayPositionRecord video: mListVideoRecorded)
        {
            // Stored ids must be non-null, since equals is called on them.
            if(video.mVideoId.equals(videoId))
                return true;
        }
        return false;
    }
    
	//update play position
    private void updatePosition(String videoId, int playPosition)
    {
        for(VideoPlayPositionRecord video: mListVideoRecorded)
        {
            if(video.mVideoId.equals(videoId))
                video.mLastPlayPosition = playPosition;
        }
    }
    
	//delete
	public void deleteRecord(String videoId)
	{
		Log.i(LOG_TAG,"deleteRecord : "+videoId);
		if(StringUtils.IsEmpty(videoId))
		{
			Log.w(LOG_TAG,"videoId is null");
			return;
		}
		int indexOfDel = -1;
		// Only the first match is removed, and the database delete runs only when the id was found
		// in the list.
		for(int i = 0, size = mListVideoRecorded.size() ; i < size; ++i)
		{
			if(videoId.equals(mListVideoRecorded.get(i).mVideoId))
			{
				indexOfDel = i;
				break;
			}
		}

		if(indexOfDel != -1)
		{
			Log.i(LOG_TAG,videoId+" is delete from list");
			mListVideoRecorded.remove(indexOfDel);
			//delete record from DB
			mDBHelper.deleteVideoPlayPositionRecord(videoId);
		}
	}

	//get video play position by videoId from record list
	public int getVideoLastPlayPositionById(String videoId)
	{
		// Reads only the in-memory list. An empty id or unknown video gives 0, which cannot be
		// told apart from a stored position of 0.
		if(StringUtils.IsEmpty(videoId))
		{
			Log.w(LOG_TAG,"videoId is null");
			return 0;
		}
		for(VideoPlayPositionRecord video: mListVideoRecorded)
		{
			if(videoId.equals(video.mVideoId))
			{
				return video.mLastPlayPosition;
			}
		}
		return 0;
	}
	
	// get video episode by videoId
	public int getVideoLastPlayEpisodeById(String videoId)
	{
		if(StringUtils.IsEmpty(videoId))
		{
			Log.w(LOG_TAG,"videoId is null");
			return 0;
		}
		for(VideoPlayPositionRecord video: mListVideoRecorded)
		{
			if(videoId.equals(video.mVideoId))
			{
				return video.mEpisode;
			}
		}
		return 0;
	}
	
	public void printAllRecord()
	{
		Log.i(LOG_TAG, "traversal -----------------");
		for(VideoPlayPositionRecord videoRecord:mListVideoRecorded)
		{
			Log.i(LOG_TAG, videoRecord.toString());
		}
	}
}

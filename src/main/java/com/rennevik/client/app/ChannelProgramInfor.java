/*
 * Holds a program's name, its start time and a playing flag. It parses "HH:MM" into hour and
 * minute, formats them back, and orders programs by start time.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

public class ChannelProgramInfor implements Comparable{
	public String mProgramName;
	
	public int mStartHour;
	public int mStartMin;
	
	// for notice the program's state
	private boolean mIsPlaying = false;
	
	public String getProgramTimeStr()
	{
		// Zero-pads both parts, so 9 and 5 give "09:05".
		return String.format("%02d:%02d", mStartHour, mStartMin);
	}
	
	/**
	 * "20:05" sets 20 and 5. Input without exactly one colon leaves both fields unchanged. If the
	 * hour parses but the minute does not, the hour is still updated.
	 */
	public void setProgramTime(String programTime)
	{
		if(StringUtils.IsEmpty(programTime) == false)
		{
			final String strTimeSeperator = ":";
			String[] strTimeMember = programTime.split(strTimeSeperator);
			if(strTimeMember != null && strTimeMember.length == 2)
			{
				try
				{
					mStartHour = Integer.parseInt(strTimeMember[0]);
					mStartMin = Integer.parseInt(strTimeMember[1]);
				}
				catch(NumberFormatException e)
				{
					Log.e("ChannelProgramInfor", "setProgramTime failed by " + e.toString());
				}
			}
		}
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void setPlayingFlag(boolean isPlaying) {
		this.mIsPlaying = isPlaying;
	}

	@Override
	public int compareTo(Object obj) {
		ChannelProgramInfor infor = (ChannelProgramInfor) obj;
		return (this.mStartHour < infor.mStartHour || 
					(this.mStartHour == infor.mStartHour && this.mStartMin < infor.mStartMin)) ? -1 :
					(this.mStartHour == infor.mStartHour && this.mStartMin == infor.mStartMin) ? 0 : 1;
	}	
	
}

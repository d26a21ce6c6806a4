/*
 * Represents an online entry that opens the singer MV screen and bypasses the base class's
 * filter-based routing. It checks the network, logs the "desk_entry" event, and passes itself to
 * the activity.
 */
package com.rennevik.client.data;

import android.content.Context;

import com.rennevik.client.ui_v2.ActivityMVSinger2;
import com.umeng.analytics.MobclickAgent;

public class VideoEntryOnlineSinger  extends VideoEntryOnline{
	
	private static String LOG_TAG = VideoEntryOnlineSinger.class.getSimpleName();;	
	
	public VideoEntryOnlineSinger() {
		super(VEType.TMusicPlayer);
	}
	
	public VideoEntryOnlineSinger(VideoEntry ve) {
		super(ve);
	}
	
	@Override
	public boolean enter(final Context context) {		
		if (! checkNetworkAvailableAndNote(context))
			return false;
		

		MobclickAgent.onEvent(context, "desk_entry", mDisplayName);
		ActivityMVSinger2.enter(context, this);
		
		return true;
	}	
}

/*
 * Represents an entry for content shared by one device, keeping that device's id and a subhead
 * text. enter() ignores the display name and always opens the shared-channel screen for mDevId,
 * returning true.
 */
package com.rennevik.client.data;

import android.content.Context;
import android.util.Log;

import com.rennevik.client.ui_v2.ActivityHomeChannelShared;

public class VideoEntryLocalShare extends VideoEntryLocal {
	
	private final String LOG_TAG = VideoEntryLocalShare.class.getSimpleName();
	public static final int ENTRY_SHARE_ID_BASE   = 100;
	
	private String mSubhead;
	private String mDevId;
	
	/**
	 * The local copy constructor does not copy the id, so it is set here, and the type is forced
	 * to TMyShare.
	 */
	public VideoEntryLocalShare(VideoEntry ve) {
		super(ve);
		setType(VEType.TMyShare);
		setId(ve.getId());
	}

	public VideoEntryLocalShare(String devId)  {
		super(VEType.TMyShare);
		Log.i(LOG_TAG, "VideoEntryLocal()");
		mDevId = devId;
	}
	
	public void setDevId(String devId) {
		mDevId = devId;
	}	
	
	public void setSubhead(String subhead) {
		mSubhead = subhead;
	}	 
	
	public String getSubhead() {
		return mSubhead;
	}
	
	public String getDevId() {
		return mDevId;
	}
	
	@Override
	public boolean enter(final Context context) {		
		ActivityHomeChannelShared.enter(context, mDevId);
		return true;
	}	
	
}

/*
 * Represents a home-screen entry for local features. enter() matches the display name against
 * fixed positions of the entry_name_my string array to choose which activity to start, and logs a
 * "desk_entry" analytics event before each launch. Names outside the array fall through to the
 * base entry. The two database overrides only log and then delegate to the superclass.
 */
package com.rennevik.client.data;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.client.ui.ActivityLocalNetworkDevices;
import com.rennevik.client.ui.local.ActivityLocalContentCatalog2;
import com.rennevik.client.ui.local.ActivityMediaCatalog2;
import com.rennevik.client.ui_v2.ActivityMyChannels2;
import com.rennevik.client.ui_v2.ActivityPlayedHistory;
import com.umeng.analytics.MobclickAgent;

public class VideoEntryLocal extends VideoEntry {
	private static String LOG_TAG = VideoEntryLocal.class.getSimpleName();

	
	public VideoEntryLocal()  {
		super(VEType.TLocal);
		Log.i(LOG_TAG, "VideoEntryLocal()");
	}

	public VideoEntryLocal(VEType t) {
		super(t);
	}	
	
	/**
	 * Copies the stored row ids, desktop flag, name and cover path from another entry, then sets
	 * that entry's type, so the TLocal passed to super does not survive the copy.
	 */
	public VideoEntryLocal(VideoEntry ve) {
		super(VEType.TLocal);
		mDBId = ve.mDBId;
		mDBColumnId = ve.mDBColumnId;
		mOnDeskTop = ve.mOnDeskTop;
		mHasDisplayName = ve.mHasDisplayName;
		mDisplayName = ve.mDisplayName;
		mCoverImagePath = ve.mCoverImagePath;	
		setType(ve.getType());
	}
	
	@Override
	public boolean enter(final Context context) {
		Log.i(LOG_TAG, "enter VideoEntryLocal: " + mDisplayName);		
		
		// Each branch is tied to an array index, so reordering the resource changes which activity
		// a name opens. A name that matches nothing reads all six indices, so the array needs at
		// least six items.
		String[] entry_names = context.getResources().getStringArray(R.array.entry_name_my);
		if ((entry_names)[0].equals(mDisplayName)) {
			// Only the first and sixth entries check the network first; when the check fails
			// nothing is started and false is returned.
			if (! checkNetworkAvailableAndNote(context))
				return false;
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);			
			Intent i = new Intent(context, ActivityMyChannels2.class);
			context.startActivity(i);
		} else if ((entry_names)[1].equals(mDisplayName)) {
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);			
			Intent i = new Intent(context, ActivityPlayedHistory.class);
			context.startActivity(i);
		} else if ((entry_names)[2].equals(mDisplayName)) {
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);
			// This branch and the next start the same catalog activity and differ only in the
			// content_type extra, video or image.
			Bundle bundle = new Bundle();
			bundle.putString("content_type", "content_video");
			Intent i = new Intent(context, ActivityLocalContentCatalog2.class);
			i.putExtras(bundle);
			context.startActivity(i);
		} else if ((entry_names)[3].equals(mDisplayName)) {
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);
			Bundle bundle = new Bundle();
			bundle.putString("content_type", "content_image");
			Intent i = new Intent(context, ActivityLocalContentCatalog2.class);
			i.putExtras(bundle);
			context.startActivity(i);
		} else if ((entry_names)[4].equals(mDisplayName)) {
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);
			Intent i = new Intent(context, ActivityMediaCatalog2.class);
			context.startActivity(i);
		} else if ((entry_names)[5].equals(mDisplayName)) {
			if (! checkNetworkAvailableAndNote(context))
				return false;
			MobclickAgent.onEvent(context, "desk_entry", mDisplayName);			
			Intent i = new Intent(context, ActivityLocalNetworkDevices.class);
			context.startActivity(i);
		} else {
			// Any name not in the array is handled by the base class, and its result is returned
			// unchanged.
			return super.enter(context);
		}		
		
		return true;
	}

	@Override
	public boolean insertTable(SQLiteDatabase db) throws SQLiteException {
		Log.i(LOG_TAG, "insertTable");
		return super.insertTable(db);
	}

	@Override
	public void loadSubEntryInforFromDB(SQLiteDatabase db)
			throws SQLiteException {
		Log.i(LOG_TAG, "loadSubEntryInforFromDB");
		super.loadSubEntryInforFromDB(db);		
	}		
}

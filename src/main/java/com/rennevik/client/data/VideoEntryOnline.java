/*
 * Represents an online video entry that carries an ordered list of filters. parse() builds an
 * entry and its filters from server JSON, insertTable() stores the entry and then each filter in
 * online_filter, and loadSubEntryInforFromDB() reads them back by entry_id. enter() looks only at
 * the first filter's data type and filter type to decide which online activity to open.
 */
package com.rennevik.client.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.rennevik.client.ui_v2.ActivityLiveTVAll2;
import com.rennevik.client.ui_v2.ActivityLiveTVPlaying2_2;
import com.rennevik.client.ui_v2.ActivityOnlineChannelAll2;
import com.rennevik.client.ui_v2.ActivityOnlineContentChannel2;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntryOnline  extends VideoEntry{	
	/**
	 * Only stored and returned here; callers set and clear it around a cover download.
	 */
	private boolean mIsDownloadingEntryCover = false;
	/**
	 * Kept in insertion order; index 0 decides routing in enter().
	 */
	private List<OnlineVideoFilter> mFilters = new ArrayList<OnlineVideoFilter>();
	private static String LOG_TAG = VideoEntryOnline.class.getSimpleName();
	
	public VideoEntryOnline(){
		this(VEType.TOnline_calssification);
	}
	
	public VideoEntryOnline(VEType t) {
		super(t);
	}	
	
	/**
	 * Unlike the local copy constructor, this one also copies the id.
	 */
	public VideoEntryOnline(VideoEntry ve) {
		super(VEType.TOnline_calssification);
		mDBId = ve.mDBId;
		setId(ve.getId());
		mDBColumnId = ve.mDBColumnId;
		mOnDeskTop = ve.mOnDeskTop;
		mHasDisplayName = ve.mHasDisplayName;
		mDisplayName = ve.mDisplayName;
		mCoverImagePath = ve.mCoverImagePath;	
		setType(ve.getType());
	}
	
	public boolean getIsDownloadingEntryCover() {
		return mIsDownloadingEntryCover;
	}
	
	public void setIsDownloadingEntryCover(boolean downloading) {
		mIsDownloadingEntryCover = downloading;
	}	
	
	public List<OnlineVideoFilter> getFilter() {
		return mFilters;
	}
	
	/**
	 * Returns null unless there are at least two filters. For example, three filters give a list
	 * of three names, while one filter gives null, so callers must handle null.
	 */
	public List<String> getEntrySubColumnDisplayName() {
		List<String> sub_column_names = null;
		
		if (mFilters.size() > 1) {
			sub_column_names = new ArrayList<String>(mFilters.size());
			for (OnlineVideoFilter of: mFilters)
				sub_column_names.add (of.getDisplayNameForShow());
		}

		return sub_column_names;
	}	
	
	public void addFilter(OnlineVideoFilter of) {
		mFilters.add(of);
	}
	
	public void addFilters(List<OnlineVideoFilter> fs) {
		mFilters.addAll(fs);
	}	
	
	@Override
	public boolean enter(Context context) {
		if (! checkNetworkAvailableAndNote(context))
			return false;
		// With no filters there is nothing to open, so a toast naming the entry is shown and false
		// is returned.
		if (mFilters == null || mFilters.size() == 0) {
			AndroidTools.ToastShow(context
					,"在线视频入口："
							+ mDisplayName
							+ "过滤器未准备好！", false);
			return false;
		}
		
		if (mFilters.get(0).mDataType.equals("livetv")) {
			if (mFilters.get(0).getFilterType()  == OnlineVideoFilter.FilterType.ONE.ordinal()) {
				MobclickAgent.onEvent(context, "desk_entry", mDisplayName);
				// The first filter's string is parsed as an int for the live player; a non-numeric
				// string throws NumberFormatException.
				ActivityLiveTVPlaying2_2.enterActivityLiveTVPlaying(context, Integer.parseInt(mFilters.get(0).getFilterStr()));
			}
			if (mFilters.get(0).getFilterType() == OnlineVideoFilter.FilterType.ALL.ordinal()) {
				MobclickAgent.onEvent(context, "desk_entry", "直播全部");				
				ActivityLiveTVAll2.enter(context, this);
			}
		} else {			
			// For non-live data, an ALL filter opens the channel list and logs the data type
			// joined to the display name; any other filter type opens the content channel screen.
			if (mFilters.get(0).getFilterType() == OnlineVideoFilter.FilterType.ALL.ordinal()) {
				String name = ((OnlineVideoFilter)getFilter().get(0)).mDataType;
				MobclickAgent.onEvent(context, "desk_entry", name + mDisplayName);				
				ActivityOnlineChannelAll2.enter(context, this);
			} else {
				MobclickAgent.onEvent(context, "desk_entry", mDisplayName);				
				ActivityOnlineContentChannel2.enter(context, this);
			}		
		}		
			
		return true;
	}

	@Override
	public boolean insertTable(SQLiteDatabase db) throws SQLiteException {
		boolean ret = false;
		// A null or closed database returns false before anything is written.
		if (db == null || ! db.isOpen())
			return ret;
		
		ret = super.insertTable(db);
		
		if (ret) {
			List<OnlineVideoFilter> filters = getFilter();
			for (OnlineVideoFilter of : filters) {
				// mDBId is read after the base insert, so each filter row gets the id the entry
				// has at this point.
				of.mEntryId = mDBId;
				db.execSQL("insert into online_filter (entry_id,type,filter_str,filter_name,data_type) values(?,?,?,?,?)",
						new Object[]{
							Integer.valueOf(of.mEntryId),
							Integer.valueOf(of.getFilterType()),
							of.getFilterStr(),
							of.getDisplayName(),
							of.mDataType,
					});
			}			
		}
		
		return ret;
	}	
	
	/**
	 * Returns null for null input. entryName, posterUrl, userCount, dataType, resultType and
	 * recommended must be present or JSONException is thrown, while filterStr may be null. Every
	 * filter built here gets the entry's dataType and the type derived from resultType.
	 */
	public static VideoEntryOnline parse(JSONObject entry) throws JSONException
	{	
		if (entry == null)
			return null;
		
		VideoEntryOnline channelEntry = new VideoEntryOnline();
		channelEntry.setId(entry.getInt("id"));			
		channelEntry.mDisplayName = entry.getString("entryName");
		// An empty name marks the entry as having no display name.
		if (channelEntry.mDisplayName == null || "".equals(channelEntry.mDisplayName))
			channelEntry.mHasDisplayName = false;
		else
			channelEntry.mHasDisplayName = true;
		channelEntry.setCoverImageUri(entry.getString("posterUrl"));
		String filterStr = null;
		if (!entry.isNull("filterStr")) {
			filterStr = entry.getString("filterStr");
		}
		channelEntry.mUserCount = entry.getInt("userCount");
		String dataType = entry.getString("dataType");
		// "list" maps to CONDITIONAL, "single" to ONE, and any other value leaves UNKNOW.
		OnlineVideoFilter.FilterType type = OnlineVideoFilter.FilterType.UNKNOW;
		String ts = entry.getString("resultType");
		if (ts.equals("list"))
			type = OnlineVideoFilter.FilterType.CONDITIONAL;
		else if (ts.equals("single")){
			type = OnlineVideoFilter.FilterType.ONE;
		}
		entry.getString("recommended");
		
		
		// Each sub-entry becomes its own filter. For example, three sub-entries give three filters
		// with the same dataType and type but their own names and filter strings.
		if (!entry.isNull("subEntry")) {			
			JSONArray array = entry.getJSONArray("subEntry");
			int entryLen = array.length();
			for (int i = 0; i < entryLen; i++) {
				JSONObject subEntry = array.getJSONObject(i);
				OnlineVideoFilter filter = new OnlineVideoFilter();
				filter.setDisplayName(subEntry.getString("entryName"));
				filter.mDataType  = dataType; 
				filter.setFilterType(type);
				filter.setFilterStr(subEntry.getString("filterStr"));
				channelEntry.addFilter(filter);
			}
		} else {
			// With no sub-entries, a single filter is built from the entry's own name and
			// filterStr.
			OnlineVideoFilter filter = new OnlineVideoFilter();
			filter.mDataType  = dataType; 
			filter.setDisplayName(channelEntry.mDisplayName);
			filter.setFilterType(type);
			filter.setFilterStr(filterStr);		
			channelEntry.addFilter(filter);
		}
		
		return channelEntry;
	}	
	
	@Override
	public void loadSubEntryInforFromDB(SQLiteDatabase db) 
			throws SQLiteException
	{		
		Cursor cs = null;
		// A null projection returns every column, and the loop reads them by position, so the
		// table's column order must match these reads.
		cs = db.query("online_filter", null, "entry_id=" + mDBId,
				null, null, null, null);
		if (cs != null && cs.getCount() > 0) {
			
			Log.d(LOG_TAG, "from db load filter number =" + cs.getCount()
					+ " for entry =" + mDBId);
			
			cs.moveToFirst();
			while (!cs.isAfterLast()) {
				int i = 0;		
				// The first column is read and discarded.
				cs.getInt(i++);
				int f_entry_id = cs.getInt(i++);
				int type = cs.getInt(i++);
				String filter_str = cs.getString(i++);
				String dataType = cs.getString(i++);
				String displayName = cs.getString(i++);
				
				OnlineVideoFilter filter = new OnlineVideoFilter(type);
				filter.setFilterType(type);
				filter.mDataType = dataType;
				filter.setDisplayName(displayName);
				filter.mEntryId = f_entry_id;
				filter.setFilterStr(filter_str);			
				// Filters are appended to any already held, so loading twice gives duplicates.
				addFilter(filter);
				cs.moveToNext();
			}
		}
		cs.close();		
	}
	
	
	@Override
	public String toString() {
		// Writes the entry and each of its filters to the debug log as a side effect.
		Log.d(LOG_TAG, "VideoEntryOnline displayName =" + mDisplayName 
				+ " ,coverUrl = " + mCoverImagePath);	
		for (OnlineVideoFilter of : mFilters) {
			Log.d(LOG_TAG, "filter displayName =" + of.getDisplayName()
					+ " ,dataType = " + of.mDataType
					+ " , filterStr="	+ of.getFilterStr());
		}
		
		return "";
	}
}

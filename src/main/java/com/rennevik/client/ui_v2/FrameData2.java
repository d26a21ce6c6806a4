/*
 * Holds catalogue metadata downloaded from the server. It maps site indexes to display names and
 * site names, and maps data-type keys to MediaDataType entries with years, regions and categories.
 * checkOnlineFrameData sends a MsgGetOnlineFrameDataReq through the ProtocolMgr, and the response
 * JSON goes to update. update parses the response and replaces the maps, and every outcome reaches
 * OnFrameDataChangeListener.onLoadedFrameData as true or false. setProtocolMgr must be called
 * before checkOnlineFrameData, and init sets the md5 that update compares against. Three
 * site-index lookups cache their result in static fields that all instances share.
 */
package com.rennevik.client.ui_v2;

import android.util.Log;

import com.rennevik.client.app.Config;
import com.rennevik.client.app.MediaDataType;
import com.rennevik.client.app.ProtocolMgr;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgGetOnlineFrameDataReq;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameData2 {

	private static String LOG_TAG = "FrameData2";

	public static final String DATA_TYPE_MOVIE = "movie";
	public static final String DATA_TYPE_TV = "tv";
	public static final String DATA_TYPE_MV = "mv";
	public static final String DATA_TYPE_COMIC = "comic";
	public static final String DATA_TYPE_VARIETY = "variety";
	public static final String DATA_TYPE_COURSE = "course";
	public static final String DATA_TYPE_ONLINE_TV = "livetv";
	public static final String DATA_TYPE_MICRO_MOVIE = "micromovie";
	public static final String DATA_TYPE_DOCUMENT = "documentary";

	/**
	 * Keyed by the integer "index" of each siteNameList entry; mSiteName uses the same keys.
	 */
	private Map<Integer, String> mSiteDisplayName;
	private Map<Integer, String> mSiteName;
	private Map<String, MediaDataType> mDataTypes;
	private ProtocolMgr mProtocolMgr;
	private String mMd5;
	private boolean mSynchronalFlag; // Update to network at least once
	private OnFrameDataChangeListener mOnFrameDataChangeListener;
	/**
	 * The initial capacity is only a hint; getOrderDataType fills it with eight entries.
	 */
	private static final List<String> sOrderDataType = new ArrayList<String>(6);
	/**
	 * A value of -1 means the site has not been found yet. Once a site is found its index stays
	 * cached for the whole process, because neither unInit nor update resets these fields.
	 */
	private static long TuDouSiteIndex = -1;
	private static long YoupengSiteIndex = -1;
	private static long YoupengVODSiteIndex = -1;

	public FrameData2() {
		Log.i(LOG_TAG, "FrameData2");
		// ConcurrentHashMap rejects null keys and values; get on a missing key returns null, which
		// the getters pass straight through.
		mSiteDisplayName = new ConcurrentHashMap<Integer, String>();
		mSiteName = new ConcurrentHashMap<Integer, String>();
		mDataTypes = new ConcurrentHashMap<String, MediaDataType>();
		mSynchronalFlag = false;
	}

	public void setOnFrameDataChangeListener(OnFrameDataChangeListener l) {
		mOnFrameDataChangeListener = l;
	}

	public void setProtocolMgr(ProtocolMgr protocolMgr) {
		mProtocolMgr = protocolMgr;
	}

	public void init() {
		Log.i(LOG_TAG, "init");
		// update compares the md5 from each response against this value.
		mMd5 = "";
	}

	public void checkOnlineFrameData() {

		// With no protocol manager the failure is reported synchronously and no request is sent.
		if (mProtocolMgr == null) {
			if (mOnFrameDataChangeListener != null) {
				mOnFrameDataChangeListener.onLoadedFrameData(false);
			}
			return;
		}

		// The request always carries this fixed string, not the stored mMd5.
		String md5Str = "default";

		MsgGetOnlineFrameDataReq msg = new MsgGetOnlineFrameDataReq(md5Str);
		int ret = mProtocolMgr.sendProtoMsg(msg, new MsgListener() {

			@Override
			public void done(AbstrProtoReqMsg reqMsg) {
				// If the callback receives a null request, the listener is not called at all.
				if (reqMsg != null) {
					if (reqMsg.getResp() == null
							|| !reqMsg.getResp().isParseOK()) {
						Log.w(LOG_TAG, "load frame data failed !");
						if (mOnFrameDataChangeListener != null) {
							mOnFrameDataChangeListener.onLoadedFrameData(false);
						}
					} else {
						// updateConfig is true here, so a matching md5 counts as success and a
						// successful parse removes the stored frame-data config value.
						if (update(reqMsg.getResp().getRawRespStr(), true)) {
							if (mOnFrameDataChangeListener != null) {
								mOnFrameDataChangeListener
										.onLoadedFrameData(true);
							}
						} else {
							if (mOnFrameDataChangeListener != null) {
								mOnFrameDataChangeListener
										.onLoadedFrameData(false);
							}
						}
					}
				}
			}
		});

		// Only a return of -1 is treated as a send failure; any other value leaves reporting to
		// the callback.
		if (ret == -1) {
			if (mOnFrameDataChangeListener != null) {
				mOnFrameDataChangeListener.onLoadedFrameData(false);
			}
		}
	}

	public static List<String> getOrderDataType() {
		// Filled lazily on first call. The shared list itself is returned, so a change made by a
		// caller is seen by every later caller.
		if (sOrderDataType.size() == 0) {
			sOrderDataType.add("movie");
			sOrderDataType.add("tv");
			sOrderDataType.add("mv");
			sOrderDataType.add("comic");
			sOrderDataType.add("variety");
			sOrderDataType.add("course");
			sOrderDataType.add("micromovie");
			sOrderDataType.add("documentary");
		}

		return sOrderDataType;
	}

	/**
	 * Only the three maps are cleared; mSynchronalFlag, mMd5 and the static index caches keep
	 * their values.
	 */
	public void unInit() {
		mSiteDisplayName.clear();
		mSiteName.clear();
		mDataTypes.clear();
	}

	/**
	 * Returns true when updateFlag is 0, when updateConfig is set and the md5 matches mMd5, or
	 * after a full parse. It returns false for an empty string, a JSON error, or an empty
	 * siteNameList or dataTypeList. For example, {"updateFlag":0} returns true and changes
	 * nothing.
	 */
	private boolean update(String jsonStr, boolean updateConfig) {

		boolean result = false;
		if (!StringUtils.IsEmpty(jsonStr)) {
			try {
				JSONObject frameData = new JSONObject(jsonStr);
				int updateFlag = frameData.getInt("updateFlag");

				if (updateFlag == 0) {
					result = true;
					return result;
				}

				String newMD5 = frameData.getString("md5");
				// The md5 shortcut applies only when updateConfig is true.
				if (updateConfig && newMD5.equals(mMd5)) {
					Log.i(LOG_TAG, "update  nothing to do by the same md5 string !");
					result = true;
					return result;
				}

				JSONArray siteNameListObject = frameData.getJSONArray("siteNameList");
				int siteNameNum = siteNameListObject.length();
				// Empty lists are rejected before any map is cleared, so the previous data stays
				// in place.
				if (siteNameNum == 0) {
					return result;
				}

				JSONArray dataTypeListObject = frameData.getJSONArray("dataTypeList");
				int dataTypeNumber = dataTypeListObject.length();
				if (dataTypeNumber <= 0) {
					return result;
				}

				// Site names are replaced before data types. If a JSONException occurs inside
				// updateDataType, the new site names are kept and mDataTypes holds only the
				// entries added before the error.
				updateSiteName(siteNameListObject);
				updateDataType(dataTypeListObject);
			} catch (JSONException e) {
				Log.w(LOG_TAG, "Failed to update frame data by " + e.toString());
				return result;
			}

			printDataType();
			// Set only after both lists were parsed without an exception.
			mSynchronalFlag = true;

			if (updateConfig) {
				Log.i(LOG_TAG, "update  fram data and reset to config jsonStr = " + jsonStr);
				Config.deleteValue(Config.CONFIG_KEY_FRAMEDATA);
			}
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	private void saveMd5Str(String newMd5Str) {
		if (!StringUtils.IsEmpty(newMd5Str)) {
			mMd5 = newMd5Str;
			Config.setValue(Config.CONFIG_KEY_FRAMEDATA_MD5, newMd5Str);
			Log.i(LOG_TAG, "update  fram data md5 string =" + newMd5Str);
		}

	}

	private void updateDataType(JSONArray dataTypeObjectList) throws JSONException {
		if (dataTypeObjectList == null) {
			return;
		}

		mDataTypes.clear();
		// The array is walked from last to first, so for a duplicate key the earlier entry is put
		// last and wins. For example, two "movie" entries at positions 0 and 3 leave position 0's
		// data.
		for (int index = dataTypeObjectList.length() - 1; index >= 0; index--) {
			MediaDataType dateType = new MediaDataType();
			JSONObject dataTypeObject = (JSONObject) dataTypeObjectList.get(index);
			Log.i(LOG_TAG, "new data type str =" + dataTypeObject.toString());
			String dataTypeValue = dataTypeObject.getString("dataType");
			dateType.setDataTypeValue(dataTypeValue);

			String dataTypeDisplayName = dataTypeObject.getString("showName");
			dateType.setDataTypeDisplayName(dataTypeDisplayName);

			// getString throws JSONException when "years" is absent. The value is split on
			// semicolons, so "2014;2013" gives two years.
			String string = dataTypeObject.getString("years");
			try {
				String[] yearList = string.split(";");
				dateType.setYears(yearList);
			} catch (NullPointerException e) {
				Log.w(LOG_TAG, "fail to split years by " + e.toString());
				return;
			}

			// Region and category lists are optional per data type.
			if (dataTypeObject.has("regionList")) {
				JSONArray regionObjects = dataTypeObject.getJSONArray("regionList");
				updateDateTypeRegions(regionObjects, dateType);
			}

			if (dataTypeObject.has("categoryList")) {
				JSONArray categoryObjects = dataTypeObject.getJSONArray("categoryList");
				updateDateTypeCategory(categoryObjects, dateType);
			}

			mDataTypes.put(dataTypeValue, dateType);
		}

	}

	private void updateDateTypeCategory(JSONArray categoryObjects, MediaDataType dataType)
			throws JSONException {
		if (categoryObjects == null || dataType == null) {
			return;
		}

		for (int index = 0; index < categoryObjects.length(); index++) {
			JSONObject categoryObject = (JSONObject) categoryObjects.get(index);
			int siteNameIndex = categoryObject.getInt("index");
			String displayName = categoryObject.getString("showName");
			dataType.addCategory(siteNameIndex, displayName);
		}
	}

	private void updateDateTypeRegions(JSONArray regionObjects, MediaDataType dataType)
			throws JSONException {
		if (regionObjects == null || dataType == null) {
			return;
		}

		for (int index = 0; index < regionObjects.length(); index++) {
			JSONObject regionObject = (JSONObject) regionObjects.get(index);
			int siteNameIndex = regionObject.getInt("index");
			String displayName = regionObject.getString("showName");
			dataType.addRegion(siteNameIndex, displayName);
		}
	}

	/**
	 * Both site maps are cleared together so that their keys stay aligned.
	 */
	private void updateSiteName(JSONArray siteNameObjectList) throws JSONException {
		if (siteNameObjectList == null) {
			return;
		}

		mSiteDisplayName.clear();
		mSiteName.clear();

		// The walk runs in reverse, so when the same index appears twice, the entry nearer the
		// start of the array is stored.
		for (int index = siteNameObjectList.length() - 1; index >= 0; index--) {
			JSONObject siteNameObject = (JSONObject) siteNameObjectList.get(index);
			int siteNameIndex = siteNameObject.getInt("index");
			String displayName = siteNameObject.getString("showName");
			String siteName = siteNameObject.getString("siteName");
			mSiteDisplayName.put(siteNameIndex, displayName);
			mSiteName.put(siteNameIndex, siteName);
		}
	}

	private void printDataType() {
		Log.i(LOG_TAG, "md5 = " + mMd5);
		Log.i(LOG_TAG, "siteNames = " + mSiteDisplayName.toString());
		Set<String> keys = mDataTypes.keySet();
		for (String key : keys) {
			Log.i(LOG_TAG, "dataType = " + key + ", " + mDataTypes.get(key).toString());
		}
	}

	public String getDisplaySiteName(long siteIndex) {
		// The long index is cast to int before the lookup; a missing index returns null.
		return mSiteDisplayName.get((int) siteIndex);
	}

	public String getSiteName(long siteIndex) {
		return mSiteName.get((int) siteIndex);
	}

	/**
	 * This is a linear scan over site names and returns the display name of the first match in map
	 * iteration order. A null siteName matches nothing and yields null.
	 */
	public String getDisplaySiteName(String siteName) {
		String result = null;
		Set<Integer> keys = mSiteName.keySet();
		for (Integer key : keys) {
			String name = mSiteName.get(key);
			if (name.equals(siteName)) {
				result = mSiteDisplayName.get(key);
				return result;
			}
		}

		return result;
	}
	
	public long getTuDouSiteIndex() {
		// The static cache is returned when it is set. While the site is missing the value stays
		// -1 and every call scans the map again.
		if (TuDouSiteIndex == -1) {
			
		}else{
			return TuDouSiteIndex;
		}
		
		Set<Integer> keys = mSiteName.keySet();
		for (Integer key : keys) {
			String name = mSiteName.get(key);
			if (name != null && name.equals("tudou")) {
				TuDouSiteIndex = key;
				return TuDouSiteIndex;
			}
		}
		
		return TuDouSiteIndex;
	}
	
	public long getYoupendSiteIndex() {
		if (YoupengSiteIndex == -1) {
			
		}else{
			return YoupengSiteIndex;
		}
		
		Set<Integer> keys = mSiteName.keySet();
		for (Integer key : keys) {
			String name = mSiteName.get(key);
			// The same caching pattern as the other site lookups, applied to the site named
			// "voole".
			if (name != null && name.equals("voole")) {
				YoupengSiteIndex = key;
				return YoupengSiteIndex;
			}
		}
		
		return YoupengSiteIndex;
	}

	public long getYoupendVODSiteIndex() {
		if (YoupengVODSiteIndex == -1) {
			
		}else{
			return YoupengVODSiteIndex;
		}
		
		Set<Integer> keys = mSiteName.keySet();
		for (Integer key : keys) {
			String name = mSiteName.get(key);
			// The same caching pattern, applied to the site named "voolevod".
			if (name != null && name.equals("voolevod")) {
				YoupengVODSiteIndex = key;
				return YoupengVODSiteIndex;
			}
		}
		
		return YoupengVODSiteIndex;
	}

	/**
	 * Whether the frame data has been updated from the network at least once.
	 */
	public boolean isUpdatedToNetwork() {
		return mSynchronalFlag;
	}

	public String getDataTypeDisplayName(String dataType) {
		// An empty or null key returns null, while an unknown key returns the key itself as its
		// display name.
		if (StringUtils.IsEmpty(dataType)) {
			return null;
		}

		MediaDataType dataTypeObject = mDataTypes.get(dataType);

		if (dataTypeObject == null) {
			return dataType;
		}

		return dataTypeObject.getDataTypeDisplayName();
	}

	public Set<String> getDataTypeNames() {
		// Returns the map's live key set view, so it reflects later updates and clears.
		return mDataTypes == null ? null : mDataTypes.keySet();
	}

	public MediaDataType getDataTypeSource(String dataType) {
		MediaDataType type = mDataTypes.get(dataType);
		// For an unknown type a fresh empty MediaDataType is returned but not stored in the map.
		return type == null ? new MediaDataType() : type;
	}

	/**
	 * Receives true when frame data was loaded or was already current, and false on any failure.
	 */
	public interface OnFrameDataChangeListener {
		public void onLoadedFrameData(boolean isLoaded);
	}
}

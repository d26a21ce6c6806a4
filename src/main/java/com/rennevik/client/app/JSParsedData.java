/*
 * Parses a JSON description of a playable video into public fields: media URLs, version numbers
 * and names, site name, media type and durations. Only parse fills the fields. It returns null for
 * an empty string or for any JSONException, including a missing mediaList, and leaves absent
 * optional keys at their defaults. toString builds a readable dump of the fields and also logs it.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSParsedData {
	private static final String LOG_TAG = "JSParsedData";
	
	/**
	 * These are values expected in mediaType; parse stores whatever integer arrives without
	 * checking it against them.
	 */
	public static final int MEDIA_TYPE_UNDEFINED = 0;
	public static final int MEDIA_TYPE_TS = 1;
	public static final int MEDIA_TYPE_MP4 = 2;
	public static final int MEDIA_TYPE_FLV = 3;
	public static final int MEDIA_TYPE_HLS = 14;
	
	// JS 数据解析
	private final static String TAG_MEDIA_LIST = "mediaList";
	private final static String TAG_VERSIONS = "versions";
	private final static String TAG_VERSION_CUR = "curVersion";
	private final static String TAG_VERSION_MAX = "maxVersion";
	private final static String TAG_VERSIONS_NAME = "versionsName";
	private final static String TAG_SITENAME = "siteName";
	private final static String TAG_MEDIA_TYPE = "mediaType";
	private final static String TAG_TOTAL_DURATION = "totalDuration";  // 总时长
	private final static String TAG_DURATION_LIST = "durationList";     // 单集时长列表
	
	public List<String> mMediaList = new ArrayList<String>();
	public List<String> mVersionNames = new ArrayList<String>();
	public int mCurVersion;
	public int mMaxVersion;
	public String mSiteName;  // 所属站点
	public int mMediaType;
	
	// 毫秒
	public long mTotalDuration;
	// 毫秒
	public List<Long> mDurationList = new ArrayList<Long>();
	
	
	public static JSParsedData parse(final String str) {
		JSParsedData data = null;
		if(StringUtils.IsEmpty(str)) {
			return data;
		} 
		try {
			JSONObject jsonObject = new JSONObject(str);
			data = new JSParsedData();
			
			if(jsonObject.has(TAG_VERSION_CUR)) {
				data.mCurVersion = jsonObject.getInt(TAG_VERSION_CUR);
			}
			if(jsonObject.has(TAG_VERSION_MAX)) {
				data.mMaxVersion = jsonObject.getInt(TAG_VERSION_MAX);
			}
			
			if(jsonObject.has(TAG_SITENAME)) {
				data.mSiteName = jsonObject.getString(TAG_SITENAME);
			}
			if(jsonObject.has(TAG_MEDIA_TYPE)) {
				data.mMediaType = jsonObject.getInt(TAG_MEDIA_TYPE);				
			}
			if(jsonObject.has(TAG_TOTAL_DURATION)) {
				// Durations arrive in seconds and are stored in milliseconds; for example, 95
				// becomes 95000.
				data.mTotalDuration = jsonObject.getInt(TAG_TOTAL_DURATION) * 1000;
			}
			if(jsonObject.has(TAG_DURATION_LIST)) {
				JSONArray durationListObject = jsonObject.getJSONArray(TAG_DURATION_LIST);
				int durationListLen = durationListObject.length();
				for(int i=0; i<durationListLen; i++) {
					// Each element is read as an int, widened to long and then scaled to
					// milliseconds, like the total.
					long duration = durationListObject.getInt(i);
					data.mDurationList.add(duration * 1000);
				}
			}
			
			// mediaList is required: getJSONArray throws when the key is absent, and the catch
			// turns that into a null result.
			JSONArray mediaListObject = jsonObject.getJSONArray(TAG_MEDIA_LIST);
			int mediaListLen = mediaListObject.length();
			for(int i=0; i<mediaListLen; i++) {
				String mediaUrl = mediaListObject.getString(i);
				data.mMediaList.add(mediaUrl);
			}
			
			// Names are looked up as keys v1 up to v followed by mMaxVersion, so they depend on
			// maxVersion having been read; a missing maxVersion leaves it 0 and no names are read.
			// With maxVersion 3 and only v1 and v3 present, mVersionNames holds two entries,
			// because missing keys are skipped.
			if(jsonObject.has(TAG_VERSIONS_NAME)) {				
				JSONObject siteNameListObject = jsonObject.getJSONObject(TAG_VERSIONS_NAME);
				for(int i=1; i<=data.mMaxVersion; ++i) {
					String name = "v" + Integer.valueOf(i).toString();
					if(siteNameListObject.has(name)) {
						String value = siteNameListObject.getString(name);
						data.mVersionNames.add(value);
					}
				}
			}
			
		} catch (JSONException e) {
			Log.w(LOG_TAG, e.toString() + " for parse " + str);
			data = null;
		}
		
		return data;
	}
	
	@Override
	public String toString() {
		String start = "-------- start ---------\n";
		String end = "-------- end ---------\n";
		StringBuilder sb = new StringBuilder();
		sb.append(start);
		sb.append("site name: " + mSiteName + "\n");
		sb.append("max version: " + mMaxVersion + "\n");
		sb.append("cur version: " + mCurVersion + "\n");
		sb.append("version names: " + mVersionNames.toString() + "\n");
		sb.append("media type: " + mMediaType + "\n");
		sb.append("media list: " + mMediaList.toString() + "\n");
		sb.append("total duration: " + mTotalDuration + "\n");
		sb.append("duration list: " + mDurationList.toString() + "\n");
		sb.append(end);
		Log.i(LOG_TAG, sb.toString());
		return sb.toString();
	}

}

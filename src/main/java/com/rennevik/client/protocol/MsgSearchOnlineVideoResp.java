/*
 * Parses a search reply whose root JSON object holds an overall "total" plus one object per data
 * type, each with its own "total" and a "list" of videos. parseBody stores the overall count and
 * builds one SearchDataTypeInfor per data type that has hits, turning each list entry into a
 * VideoInfor. It then orders the groups by their hit counts.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.client.app.VideoInfor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSearchOnlineVideoResp extends AbstrResp{

	private static final String LOG_TAG = "MsgSearchOnlineVideoResp";
	public int mTotalNum;
	public List<SearchDataTypeInfor> mResultInfors;
	
	/**
	 * One result group: the root key it came from, that group's reported total and the videos that
	 * parsed.
	 */
	public class SearchDataTypeInfor{
		public String mDataType;
		public int mTotalNum;
		public List<VideoInfor> mVideoInfors;
	}
	
	@Override
	protected boolean parseBody(String respStr) {
		try {
			final JSONObject rootObject = new JSONObject(respStr);
			this.mTotalNum = rootObject.getInt(ProtocolConstant.PROTOCOL_JSON_KEY_TOTAL);
			final Iterator<String> keys = rootObject.keys();
			final int dataTypeNum = rootObject.length();
			// The capacity leaves out the root "total" key, so a reply holding only that key gives
			// capacity 0.
			mResultInfors = new ArrayList<SearchDataTypeInfor>(dataTypeNum - 1);
			
			while(keys.hasNext()){
				final String keyName = keys.next();
				if(keyName.equals(ProtocolConstant.PROTOCOL_JSON_KEY_TOTAL))
					continue;
				JSONObject dataTypeObject = rootObject.getJSONObject(keyName);
				final int dataTypeTotal = dataTypeObject.getInt(ProtocolConstant.PROTOCOL_JSON_KEY_TOTAL);
				// A data type reporting zero hits gets no entry in mResultInfors.
				if(dataTypeTotal == 0)
					continue;
				
				final SearchDataTypeInfor infor = new SearchDataTypeInfor();
				infor.mDataType = keyName;
				infor.mTotalNum = dataTypeTotal;
				final JSONArray videoList = dataTypeObject.getJSONArray(ProtocolConstant.PROTOCOL_JSON_KEY_LIST);
				final int count = videoList.length();
				Log.i(LOG_TAG, "got video count = " + count);
				// With an empty list, mVideoInfors stays null rather than empty, so readers must
				// check for null.
				if(count > 0){
					infor.mVideoInfors = new ArrayList<VideoInfor>(count);
					for(int i = 0; i < count; i++){
						JSONObject item = videoList.getJSONObject(i);
						// Entries that VideoInfor.parse rejects with null are logged and dropped,
						// so mVideoInfors can hold fewer items than count.
						final VideoInfor videoInfor = VideoInfor.parse(item);
						if(videoInfor != null)
							infor.mVideoInfors.add(videoInfor);
						else
							Log.w(LOG_TAG, "fail to parse for " + item.toString());
					}
				}
				
				this.mResultInfors.add(infor);
			}
			
			
			// Sorts the largest mTotalNum first; for example, group totals 3, 12 and 7 come out as
			// 12, 7, 3.
			Collections.sort(this.mResultInfors, new Comparator<SearchDataTypeInfor>() {

				@Override
				public int compare(SearchDataTypeInfor s1, SearchDataTypeInfor s2) {
					if(s1 != null && s2 != null){
						return s1.mTotalNum > s2.mTotalNum ? -1 : 1;
					}
					else
						return 0;
				}
			});
			return true;
		} catch (JSONException e) {
			Log.e(LOG_TAG, "parse failed by " + e.toString());
			return false;
		}
	}

}

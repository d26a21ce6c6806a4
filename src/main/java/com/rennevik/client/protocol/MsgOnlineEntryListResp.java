/*
 * Parses the entry-list reply, a JSON object whose "total" becomes mTotalNum and whose "list"
 * array is turned, entry by entry, into VideoEntryOnline objects.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgOnlineEntryListResp extends AbstrResp {
	private static final String LOG_TAG = "MsgOnlineEntryListResp";
	public List<VideoEntryOnline> mEntryInfors;
	public int mTotalNum;
	
	@Override
	protected boolean parseBody(String respStr) {
		boolean parse = false;
		// Empty reply text skips parsing, and parseBody returns false.
		if(!StringUtils.IsEmpty(respStr)){
			try {
                JSONObject rootObject = new JSONObject(respStr);
                mTotalNum = rootObject.getInt("total");
                JSONArray entryList = rootObject.getJSONArray("list");
                int len = entryList.length();
                Log.i(LOG_TAG,"got VideoEntryOnline count = "+len);
                // When "list" is empty no list is created, so mEntryInfors stays null rather than
                // empty.
                if(len > 0){
                    mEntryInfors = new ArrayList<VideoEntryOnline>(len);
                    for(int i=0;i<len;i++){
                    	JSONObject entryObject = entryList.getJSONObject(i);
                    	VideoEntryOnline entryInfor = VideoEntryOnline.parse(entryObject);
                    	// Entries that VideoEntryOnline.parse rejects are logged and dropped. With
                    	// 3 items and one rejected, mEntryInfors holds 2 while mTotalNum still
                    	// reports "total".
                    	if(entryInfor != null){
                    		Log.d(LOG_TAG,entryInfor.toString());
                    		mEntryInfors.add(entryInfor);
                    	}else{
                    		Log.w(LOG_TAG,"fail to parse for "+entryObject.toString());
                    	}
                    }
                }
                // Reached only if every step succeeded; a JSONException midway returns false but
                // leaves fields already set.
                parse = true;
            } catch (JSONException e) {
                Log.e(LOG_TAG,"parse failed by "+e.toString());
            }
		}
		return parse;
	}
}

/*
 * Parses the singer-list reply JSON: "total" goes to mTotalNum, and each object in "list" becomes
 * a SingerInfor through SingerInfor.parseJson.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.client.data.SingerInfor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgOnlineSingerListResp extends AbstrResp {
	private static final String LOG_TAG = "MsgOnlineSingerListResp";
	public List<SingerInfor> mSingerInfor;
	public int mTotalNum;
	@Override
	protected boolean parseBody(String respStr) {
		// Starts true, so an empty reply list still succeeds and leaves mSingerInfor null.
		boolean parse = true;
		try {
			JSONObject rootObject = new JSONObject(respStr);
			mTotalNum = rootObject.getInt("total");
			JSONArray singerList = rootObject.getJSONArray("list");
			int len = singerList.length();
			Log.i(LOG_TAG,"got SingerInfor count = "+len);
			if(len > 0){
				mSingerInfor = new ArrayList<SingerInfor>(len);
				for(int i=0;i<len;i++){
					JSONObject singerObject = singerList.getJSONObject(i);
					SingerInfor singerInfor = SingerInfor.parseJson(singerObject);
					// Items that fail to parse are logged and left out, so mSingerInfor can be
					// shorter than both the array and mTotalNum.
					if(singerInfor != null){
						mSingerInfor.add(singerInfor);
					}else{
						Log.w(LOG_TAG,"fail to parse for "+singerObject.toString());
					}
				}
			}
		} catch (JSONException e) {
			// mTotalNum and any singers added before the error stay set.
			parse = false;
			Log.e(LOG_TAG,"parse failed by "+e.toString());
		}
		return parse;
	}
}

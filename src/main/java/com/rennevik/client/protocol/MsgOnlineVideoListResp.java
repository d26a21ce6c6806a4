/*
 * Parses a video-list reply: "total" goes into mTotalNum, and each "list" object becomes a
 * VideoInfor through VideoInfor.parse. Related-video requests reuse it for their replies.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.client.app.VideoInfor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgOnlineVideoListResp extends AbstrResp {
	private static final String LOG_TAG = "MsgOnlineVideoListResp";
	public List<VideoInfor> mVideoInfors;
	public int mTotalNum;

	@Override
	protected boolean parseBody(String respStr) {
		// Starts true; only a JSONException, from malformed text or a missing "total" or "list",
		// turns it false.
		boolean parse = true;
		try {
            JSONObject rootObject = new JSONObject(respStr);
            mTotalNum = rootObject.getInt("total");
            JSONArray videoList = rootObject.getJSONArray("list");
            int len = videoList.length();
            Log.i(LOG_TAG,"got video count = "+len);
            // An empty list leaves mVideoInfors null, so a successful parse can still leave it
            // null.
            if(len > 0){
                mVideoInfors = new ArrayList<VideoInfor>(len);
                for(int i=0;i<len;i++){
                    JSONObject videoObject = videoList.getJSONObject(i);
                    VideoInfor videoInfor = VideoInfor.parse(videoObject);
                    // Rejected items are logged and skipped, so the list can be smaller than the
                    // array length.
                    if(videoInfor != null){
                        mVideoInfors.add(videoInfor);
                    }else{
                        Log.w(LOG_TAG,"fail to parse for "+videoObject.toString());
                    }
                }
            }
        } catch (JSONException e) {
            parse = false;
            Log.e(LOG_TAG,"parse failed by "+e.toString());
        }
		
		return parse;
	}
}

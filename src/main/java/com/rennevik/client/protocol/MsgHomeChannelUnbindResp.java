/*
 * Turns the unbind reply JSON into a success flag, which is true only when the "code" field is
 * exactly 1.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHomeChannelUnbindResp extends AbstrResp {

	private final static String LOG_TAG = "MsgHomeChannelUnbindResp";
	
	private String mMessage;
	private boolean mIsOk;
	
	@Override
	protected boolean parseBody(String respStr) {
		// Stays true unless the JSON is malformed or "code" or "message" is missing; in that case
		// parseBody returns false and mIsOk is not touched.
		boolean parse = true;
		try {
			// get obj
			JSONObject jsonObject = new JSONObject(respStr);
			// get code
			int respCode = jsonObject.getInt("code");
			// get message
			String message = jsonObject.getString("message");
			Log.i(LOG_TAG, "response code : " + respCode);
			Log.i(LOG_TAG, "response message: " + message);
			if(respCode == 1){
				mIsOk = true;
			}else{
				mIsOk = false;
			}
		} catch (JSONException e) {
			parse = false;
			e.printStackTrace();
		}
		return parse;
	}
	
	public boolean isOk(){
		return mIsOk;
	}
}

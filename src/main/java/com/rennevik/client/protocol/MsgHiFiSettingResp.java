/*
 * Parses the box's reply to a network-setting request, where the ret field reports the outcome.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHiFiSettingResp extends AbstrResp {
	private static final String LOG_TAG = "MsgHiFiSettingResp";

	public int mRetValue;

	public boolean isOK() {
		// Only a ret of 0 counts as success.
		return mRetValue == 0;
	}

	@Override
	protected boolean parseBody(String respStr) {
		Log.i(LOG_TAG, LOG_TAG + " resp str: " + respStr);
		JSONObject rootObj;
		boolean parseOK = false;

		try {
			rootObj = new JSONObject(respStr);
			// A missing or non-numeric ret goes to the catch, and the parse returns false.
			mRetValue = rootObj.getInt("ret");

			parseOK = true;

		} catch (JSONException e) {
			Log.e(LOG_TAG, LOG_TAG + " parse failed by " + e.toString());
		}

		return parseOK;
	}

}

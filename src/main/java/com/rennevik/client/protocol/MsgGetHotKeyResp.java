/*
 * Parses a hot-key reply that holds a total count and a list of key strings.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgGetHotKeyResp extends AbstrResp {

	private static final String LOG_TAG = "MsgGetHotKeyResp";

	/**
	 * Stays null when the list is empty, so callers must check for null rather than for an empty
	 * list.
	 */
	public List<String> mHotKeys;
	public int mTotalNum;

	@Override
	protected boolean parseBody(String respStr) {
		try {
			JSONObject rootjson = new JSONObject(respStr);
			// total is stored as sent and is never compared with the list length.
			mTotalNum = rootjson.getInt("total");

			JSONArray jarray = rootjson.getJSONArray("list");

			int len = jarray.length();
			Log.i(LOG_TAG, LOG_TAG + " got video count = " + len);

			if (len > 0) {

				mHotKeys = new ArrayList<String>(len);

				for (int i = 0; i < len; ++i) {
					// getString converts numbers and booleans in the list to their text form.
					String keyName = jarray.getString(i);

					if (keyName != null) {
						mHotKeys.add(keyName);
					} else {
						Log.w(LOG_TAG, LOG_TAG + " fail to parse for keyName ,count: " + i);
					}
				}
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, LOG_TAG + " parse failed by " + e.toString());

			// Any JSON error returns false. A total read before the error keeps its value.
			return false;
		}

		return true;
	}
}

/*
 * Parses the box-list reply into a list of box id strings after checking the reported total
 * against the array length.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgHomeChannelGetBoxListResp extends AbstrResp {
	private final static String LOG_TAG = "MsgHomeChannelGetBoxListResp";

	/**
	 * Created up front, so it is never null. parseBody appends to it, so parsing twice on one
	 * object adds the ids again.
	 */
	public List<String> mListBoxIds = new ArrayList<String>();

	public MsgHomeChannelGetBoxListResp() {
	}

	@Override
	protected boolean parseBody(String respStr) {
		boolean parseOK = false;

		try {
			JSONObject jobj = new JSONObject(respStr);
			int total = jobj.getInt("total");
			JSONArray jarray = jobj.getJSONArray("list");
			int length = jarray.length();
			Log.i(LOG_TAG, "array length: " + length);

			// A mismatch fails the parse before any id is added. For example, total 3 with a
			// two-element list returns false and leaves the list empty.
			if (total != length) {
				Log.e(LOG_TAG, "total != count");
				return parseOK;
			}

			for (int i = 0; i < length; i++) {
				// An error partway through leaves the ids read so far in the list, while the parse
				// returns false.
				String tmp = jarray.getString(i);
				mListBoxIds.add(tmp);
			}

			parseOK = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parseOK;
	}
}

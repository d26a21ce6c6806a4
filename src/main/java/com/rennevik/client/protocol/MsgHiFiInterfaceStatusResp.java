/*
 * Parses the box's link-status reply, which is a JSON array of interface objects. It overrides
 * parse itself because the body is an array rather than an object, and it sets mRespStr and
 * mParseOK directly.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgHiFiInterfaceStatusResp extends AbstrResp {
	private static final String LOG_TAG = "MsgHiFiInterfaceStatusResp";

	public boolean mConnStatus;
	public int mRetValue;

	@Override
	protected boolean parseBody(String respStr) {
		// Not called by this class's own parse, which replaces the inherited one. If it is
		// reached, it returns false.
		return false;
	}

	@Override
	public boolean parse(String respStr)
	{
		Log.i(LOG_TAG, LOG_TAG + " resp str: " + respStr);
		mRespStr = respStr;

		mParseOK = false;
		if (StringUtils.IsEmpty(respStr)) {
			return mParseOK;
		}

		try {
			JSONArray rootObj = new JSONArray(respStr);
			int count = rootObj.length();

			// A single element whose status is exactly "ON" is enough. For example, statuses OFF
			// then ON give true.
			for (int i = 0; i < count; i++) {
				JSONObject curObj = (JSONObject) rootObj.get(i);
				String iface = curObj.getString("iface");
				String status = curObj.getString("status");
				if (status.equals("ON")) {
					mConnStatus = true;
				}
			}
			// An empty array still counts as a successful parse, and mConnStatus keeps its earlier
			// value, which is false on a new object.
			mParseOK = true;

		} catch (JSONException e) {
			Log.w(LOG_TAG, LOG_TAG + " parse failed by " + e.toString());
		}

		return mParseOK;
	}

	public boolean isConned() {
		return mConnStatus;
	}

}

/*
 * Parses the remote bind reply, which, unlike the local one, must also carry a boxID. The id is
 * stored even when the bind fails.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHomeChannelBindRemoteResp extends AbstrResp {
	private final static String LOG_TAG = "MsgHomeChannelBindRemoteResp";
	private boolean mMessage;
	private boolean mIsOk;
	private String mBoxId;

	public MsgHomeChannelBindRemoteResp() {
	}

	public boolean isOk() {
		return mIsOk;
	}

	public String getBoxId() {
		return mBoxId;
	}

	@Override
	protected boolean parseBody(String respStr) {
		boolean result = true;

		try {
			JSONObject jobj = new JSONObject(respStr);

			int code = jobj.getInt("code");
			String message = jobj.getString("message");
			// boxID is required. A missing key throws, parseBody returns false, and mBoxId keeps
			// its old value.
			String boxId = jobj.getString("boxID");

			mBoxId = boxId;

			Log.i(LOG_TAG, "response code : " + code);
			Log.i(LOG_TAG, "response message: " + message);
			Log.i(LOG_TAG, "response boxID: " + boxId);

			// Success needs code 1 and a non-empty boxID. For example, code 1 with boxID "" gives
			// mIsOk false, while parseBody still returns true.
			if (code == 1 && mBoxId != null && mBoxId.length() > 0) {
				mIsOk = true;
			} else {
				mIsOk = false;
			}

		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
}

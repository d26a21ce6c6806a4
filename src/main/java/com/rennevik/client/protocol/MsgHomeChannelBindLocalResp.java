/*
 * Parses the local bind reply, where the server's code decides whether the bind succeeded.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHomeChannelBindLocalResp extends AbstrResp {
	private final static String LOG_TAG = "MsgHomeChannelBindLocalResp";
	private String mMessage;
	private boolean mIsOk;

	public MsgHomeChannelBindLocalResp() {

	}

	public boolean isOk() {
		return mIsOk;
	}

	@Override
	protected boolean parseBody(String respStr) {
		// result only records whether the JSON could be read. Whether the bind succeeded is kept
		// separately in mIsOk.
		boolean result = true;

		try {
			JSONObject jobj = new JSONObject(respStr);

			int code = jobj.getInt("code");
			// message is required even though it is only logged. Without it, getString throws and
			// the parse fails.
			String message = jobj.getString("message");

			Log.i(LOG_TAG, "response code : " + code);
			Log.i(LOG_TAG, "response message: " + message);

			// Only code 1 means success. For example, code 0 gives mIsOk false while parseBody
			// still returns true.
			if (code == 1) {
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

/*
 * Parses a startup-cover reply, a JSON object with a version string and an image URL, into two
 * public fields.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCheckStartupCoverResp extends AbstrResp {
	private static final String LOG_TAG = "MsgCheckStartupCoverResp";
	public String mVersionStr;
	public String mImageUrl;
	
	@Override
	protected boolean parseBody(String jsonstr) {
		boolean mParseOK = false;
		if (jsonstr != null) {
			JSONObject jssonobject;
			try {
				jssonobject = new JSONObject(jsonstr);

				mVersionStr = jssonobject.getString("version");
				mImageUrl = jssonobject.getString("image_url");
				
				Log.d(LOG_TAG, LOG_TAG + " verStr =" + mVersionStr);
				Log.d(LOG_TAG, LOG_TAG + " imageUrl =" + mImageUrl);
				// getString throws for a missing key instead of returning null. A reply without
				// either key therefore goes to the catch, and the method returns false.
				mParseOK = mVersionStr != null && mImageUrl != null;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mParseOK;
	}

}

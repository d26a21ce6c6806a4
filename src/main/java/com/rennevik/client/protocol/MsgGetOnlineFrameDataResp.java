/*
 * Parses a metadata reply made of an update flag, an md5, and two list strings.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgGetOnlineFrameDataResp extends AbstrResp {

	private static String LOG_TAG = "MsgGetOnlineFrameDataResp";

	public boolean mUpdateFlag;
	public String mMd5;
	public String mDataTypeList;
	public String mSiteNameList;

	@Override
	protected boolean parseBody(String respStr) {
		boolean ret = false;
		try {
			JSONObject rootObj = new JSONObject(respStr);
			int updateFlag = rootObj.getInt("updateFlag");
			// The flag is set before the key check below. A reply missing the other keys therefore
			// still updates mUpdateFlag, even though the method returns false.
			mUpdateFlag = ProtocolConstant.intToBoolean(updateFlag);

			// All three keys must be present, or the parse fails and the string fields are left
			// untouched. When they are present, each value is read as text.
			if (!rootObj.has("md5") || !rootObj.has("dataTypeList") || !rootObj.has("siteNameList")) {
				return ret;
			}
			mMd5 = rootObj.getString("md5");
			mDataTypeList = rootObj.getString("dataTypeList");
			mSiteNameList = rootObj.getString("siteNameList");

		} catch (JSONException e) {
			Log.e(LOG_TAG, LOG_TAG + " parse failed by " + e.toString());
			return ret;
		}

		return true;
	}

}

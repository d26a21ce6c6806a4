/*
 * Parses a version-check reply into a VersionCheckerBinder.NewVersionInfo. The release details and
 * download addresses are read only when the server reports a newer version, so callers must test
 * mHasNewVer before using them. The result is published only after every key it needs has been
 * read.
 */
package com.rennevik.client.protocol;

import com.rennevik.onlineVersionChecker.VersionCheckerBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCheckVersionResp extends AbstrResp {
	
	private static final String LOG_TAG = "MsgCheckVersionResp";

	/**
	 * Null until a parse succeeds. After a JSON error it keeps whatever value it had before.
	 */
	public VersionCheckerBinder.NewVersionInfo mCheckResultInfor;
	
	@Override
	protected boolean parseBody(String jsonstr) {
		boolean mParseOK = false;
		if (jsonstr != null) {
			VersionCheckerBinder.NewVersionInfo info = new VersionCheckerBinder.NewVersionInfo();
			JSONObject jssonobject;
			try {
				jssonobject = new JSONObject(jsonstr);
				
				info.mSoftWareId = jssonobject.getString("software_id");
				info.mHasNewVer = jssonobject.getBoolean("has_newer");
				
				// When has_newer is false, the version, description, force flag and address keys
				// may be absent, and those fields stay at their defaults.
				if(info.mHasNewVer){
					info.mNewVerNum = jssonobject.getString("version");
					info.mNewVerDescrip = jssonobject.getString("ver_info");
					info.mForceInstallFlag = jssonobject.getBoolean("force_flag");
					JSONArray jarray = jssonobject.getJSONArray("download_addr");
					int len = jarray.length();
					List<String> addrsList = new ArrayList<String>(len);
					for(int i=0;i<len;++i){
						// Each element must already be a JSON string, because the cast does not
						// convert. A ClassCastException is not caught by the JSONException handler
						// below.
						String tempStr = (String) jarray.get(i);
						addrsList.add(tempStr);
					}
					info.mAddrs = addrsList;
				}
				// Assigned only after every read has succeeded, so a half-filled info object is
				// never exposed.
				mCheckResultInfor = info;
				mParseOK = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mParseOK;
	}

}

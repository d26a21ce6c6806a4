/*
 * Reads the feedback reply, which is plain text rather than JSON.
 */
package com.rennevik.client.protocol;

import android.util.Log;

public class MsgCommitFeedbackResp extends AbstrResp {
	private static final String LOG_TAG = "MsgCommitFeedbackResp";

	private boolean mOK;
	
	public boolean isOK(){
		return mOK;
	}
	
	@Override
	protected boolean parseBody(String respStr) {
		// Only the exact body "0" counts as success, and any other text or null sets mOK false.
		// The parse itself always reports true, so callers must check isOK.
		if (respStr == null || !respStr.equals("0")) {
			Log.e(LOG_TAG, LOG_TAG + " got resp str = " + respStr);
			mOK = false;
		}
		else{
			mOK = true;
		}
		
		return true;
	}
}

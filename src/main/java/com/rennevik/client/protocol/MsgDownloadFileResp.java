/*
 * Carries download state in public fields: mState holds one of the three STATE_ constants, next to
 * the received and total lengths.
 */
package com.rennevik.client.protocol;

public class MsgDownloadFileResp extends AbstrResp{
	private static final String LOG_TAG = "MsgDownloadFileResp";
	
	public static final int STATE_OK=1;
	public static final int STATE_PROGRESS=2;
	public static final int STATE_FAIL=3;
	
	public int mState;
	public int mGotFileLen;
	public int mTotalFileLen;

	@Override
	protected boolean parseBody(String respStr) {
		// Nothing is read from the body, so parsing always succeeds and the fields keep whatever
		// values are assigned to them directly.
		return true;
	}	

}

/*
 * Public fields describing one playback source for a channel, with no behaviour of their own.
 */
package com.rennevik.client.app;

public class ChannlePlaySourceInfor {

	public String mSiteName;
	public  String mPageURL;
	public String mMediaType;
	public String mLiveType;
	public String mLiveFrom;
	public int mSourceId;
	public boolean mIsHD;
	public int mRankPriority;
	public int mVolumeWeight;
	public int mRetryNum;
	public int mRetryTime;
}

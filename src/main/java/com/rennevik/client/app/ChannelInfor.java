/*
 * Holds one channel's data: mostly public fields, a favorite flag, whether the channel is local,
 * and an ordered list of play sources. The local flag is fixed by the constructor, and toString
 * builds a single debug line from the fields.
 */
package com.rennevik.client.app;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfor 
{
	public String mChannelName;
	public String mDataType;
	public String mLiveType;
	
	public String mLogoUrl;
	public String mLogoPath = null;
	
	public boolean mIsSupportReview = false;
	public String mReviewType;
	public String mReviewData;
	
	public Integer mSerialId;
	public int mRegionId;
	
	//The channle serial number.
	public int mNumber;
	
	//已收藏频道
	private boolean mIsFavorited;
	
    private static final String LOG_TAG = "ChannelInfor";
	/**
	 * getChannlePlaySourceInfor returns this list itself, so callers' changes affect the channel.
	 */
	private List<ChannlePlaySourceInfor> mSources = new ArrayList<ChannlePlaySourceInfor>();
	
	/**
	 * Set only in the constructor.
	 */
	private boolean mIsLocal;
	public boolean IsLocalChannel()
	{
	    return mIsLocal;
	}
	
	public ChannelInfor(boolean isLocal)
	{
	    mIsLocal = isLocal;
	}
	
	public String toString()
	{
	    StringBuffer debugInfo = new StringBuffer();
	    debugInfo.append("channel infor = ");
	    if(mIsLocal)
	    {
	        debugInfo.append("local, ");
	    }
	    else
	    {
	        debugInfo.append("online, "); 
	    }
	    debugInfo.append("serial_id = ").append(mSerialId).append(", ");
	    debugInfo.append("mRegionId = ").append(mRegionId).append(", ");
	    debugInfo.append("number = ").append(mNumber).append(", ");
        debugInfo.append("channel_name = ").append(mChannelName).append(", ");
        debugInfo.append("data_type = ").append(mDataType).append(", ");
        debugInfo.append("live_type = ").append(mLiveType);
        debugInfo.append("is_support_review = ").append(mIsSupportReview);
        debugInfo.append("review_type = ").append(mReviewType);
        debugInfo.append("review_data = ").append(mReviewData);
        
        return debugInfo.toString();
    }

	public boolean isFavorited(){
		return mIsFavorited;
	}
	
	public void setFavorited(boolean favoriteFlag) {
		mIsFavorited = favoriteFlag;
	}
	
	/**
	 * Null sources are ignored. A default source goes to the front, so a later default displaces
	 * an earlier one. For example, adding A as normal, then B as default, then C as default gives
	 * [C, B, A].
	 */
	public void addChannlePlaySourceInfor(ChannlePlaySourceInfor source,boolean isUseDefautlSource)
	{
		if(source!=null)
		{
			if(isUseDefautlSource)
			{//将默认的播放源放在首位
				mSources.add(0, source);
			}else
			{
				mSources.add(source);
			}
			
		}
		
	}
	
	public List<ChannlePlaySourceInfor> getChannlePlaySourceInfor()
	{
		return mSources;
	}
}

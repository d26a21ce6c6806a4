/*
 * Request body for loading banners, always typed EReq_LoadBanner. It carries an md5, a count, a
 * start offset and a wide-banner flag, plus data types that stay null until setDataTypes is
 * called.
 */
package com.rennevik.client.app;

public class Msg extends MsgBodyBase{
	private String mMd5;
	private int mCount;
	private int mStart;
	private String mDataTypes;
	private boolean mIsWideBanner = false;
	public Msg(String md5, int count, int start, boolean isWideBanner) {
		super(EBodyType.EReq_LoadBanner);
		mMd5 = md5;
		mCount = count;
		mIsWideBanner = isWideBanner;
		mStart = start;
	}
	
	public void setDataTypes(String datetypes){
		mDataTypes = datetypes;
	}
	
	public String getDataTypes(){
		return mDataTypes;
	}
	
	public String getMd5(){
		return mMd5;
	}
	
	public int getCount(){
		return mCount;
	}
	
	public int getStart(){
		return mStart;
	}
	
	public boolean isWideBanner(){
		return mIsWideBanner;
	}

}

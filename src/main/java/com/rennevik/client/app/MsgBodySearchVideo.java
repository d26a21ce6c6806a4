/*
 * Request body for a video search, holding a key, a start and end range, optional data types and a
 * scope type, all set after construction.
 */
package com.rennevik.client.app;

public class MsgBodySearchVideo extends MsgBodyBase {

	private String mKey;

	private int mStart = 0;
	private int mEnd = 0;
	private String[] mDataTypes = null;
	private String mScopeType = null;

	public MsgBodySearchVideo(){
		super(EBodyType.EReq_SearchVideo);
	}

	public String getKey(){
		return mKey;
	}


	public void setKey(String k){
		mKey = k;
	}


	public int getStart(){
		return mStart;
	}

	public void setStart(int s){
		mStart = s;
	}


	public int getEnd(){
		return mEnd;
	}

	public void setEnd(int e){
		mEnd = e;
	}


	public String[] getDataTypes(){
		return mDataTypes;
	}

	/**
	 * A null or empty array is ignored, so any earlier value stays. If none was ever set, the
	 * field stays null.
	 */
	public void setDataTypes(String[] dts){
		if( dts != null && dts.length > 0){
			mDataTypes = dts;
		}
	}

	public String getScopeType() {
		return mScopeType;
	}
	
	public void setScopeType(String type){
		mScopeType = type;
	}
}

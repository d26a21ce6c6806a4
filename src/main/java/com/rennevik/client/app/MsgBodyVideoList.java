/*
 * Request body asking for a page of online videos, with a start and end range, sort order and
 * direction, style, region, year and HD filters, and an optional id list.
 */
package com.rennevik.client.app;

public class MsgBodyVideoList extends MsgBodyBase {

	/**
	 * Fills every field except order and id list with defaults: items 0 to 49, descending, HD flag
	 * off, and zero style, region and year.
	 */
	public MsgBodyVideoList(String dataType){
		super(EBodyType.EReq_OnlineVideoList);
		mStart = 0;
		mEnd = 49; // default get 50 items
		mDataType = dataType;
		mAscFlag = false; // desc.
		mHDFlag = false;
		mStyleIndex = 0;
		mRegionIndex = 0;
		mYear = 0;
	}

	/**
	 * Leaves every field at Java defaults, so mEnd is 0 and the data type is null. This differs
	 * from the other constructor, which asks for items 0 to 49.
	 */
	public MsgBodyVideoList(){
		super(EBodyType.EReq_OnlineVideoList);
	}

	// these are for request message body
	private int mStart;
	private int mEnd;

	private String mOrderBy;
	private String mVideoIdList;
	private String mDataType;
	private boolean mAscFlag;
	private long mStyleIndex;
	private long mRegionIndex;
	private boolean mHDFlag;
	private int mYear;

	public int getStart(){
		return mStart;
	}

	public void setStart( int start ){
		mStart = start;
	}

	public int getEnd(){
		return mEnd;
	}

	public void setEnd( int end ){
		mEnd = end;
	}

	public boolean getAscFlag(){
		return mAscFlag;
	}

	public void setAscFlag(boolean bx){
		mAscFlag = bx;
	}

	public boolean getHd(){
		return mHDFlag;
	}

	public void setHd( boolean bh ){
		mHDFlag = bh;
	}

	public int getYear(){
		return mYear;
	}

	public void setYear( int year ){
		mYear = year;
	}

	public long getRegion(){
		return mRegionIndex;
	}

	public void setRegion(long rg){
		mRegionIndex = rg;
	}


	public long getStyle(){
		return mStyleIndex;
	}

	public void setStyle( long style ){
		mStyleIndex = style;
	}

	/**
	 * There is no setter for the data type; it comes only from the one-argument constructor.
	 */
	public String getDataType(){
		return mDataType;
	}

	public String getOrder(){
		return mOrderBy;
	}

	public void setOrder( String order ){
		mOrderBy = order;
	}

	
	public String getVideoIds(){
		return mVideoIdList;
	}
	
	public void setVideoIds( String ids ){
		mVideoIdList = ids;
	}
}

/*
 * Request body asking for one channel's program on a given date. Both the date and the channel id
 * are fixed at construction and can only be read afterwards.
 */
package com.rennevik.client.app;

public class MsgBodyGetChannelProgram extends MsgBodyBase {

	public static int SITE_INDEX_ALL = 0;
	
	public MsgBodyGetChannelProgram(String date, String channelId){
		super(EBodyType.EReq_GetChannelProgram);
		mDate = date;
		mChannelSerialId = channelId;
	}
	
	private String mDate;
	private String mChannelSerialId;
	
	public String getDate(){
		return mDate;
	}
		
	public String getSerialId(){
		return mChannelSerialId;
	}
}

/*
 * Request body asking for the live channel list, carrying an md5 string fixed at construction.
 */
package com.rennevik.client.app;

public class MsgBodyLiveChannelList extends MsgBodyBase {

	private String mMd5;
	
	public MsgBodyLiveChannelList(String md5){
		super(EBodyType.EReq_GetLiveChannelList);
		mMd5 = md5;
	}
	
	public String getMd5(){
		return mMd5;
	}
}

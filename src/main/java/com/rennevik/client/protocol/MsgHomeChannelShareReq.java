/*
 * Builds the "share" request, which sends a phone id, a box id and a video id as parameters and
 * turns the reply into a MsgHomeChannelShareResp. The constructor stores the three ids.
 * prepareParams copies them into the inherited mParams, and parseResp creates the response object
 * and parses the reply text into it.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.data.HomeChannelMsgItem;

public class MsgHomeChannelShareReq extends AbstrProtoReqMsg {

	private final static String LOG_TAG = "MsgHomeChannelShareReq";
	private String mPhoneId;
	private String mBoxId;
	private String mVideoId;
	/**
	 * Held only so that code handling the reply can read it back through getMsgItem; prepareParams
	 * never sends it.
	 */
	private HomeChannelMsgItem mMsgItem;
	
	private final String API = "share";
	private final String PARAM_PHONE_ID  = "phone_id";
	private final String PARAM_BOX_ID    = "box_id";
	private final String PARAM_VIDEO_ID  = "video_id";

	
	public MsgHomeChannelShareReq(String phoneId,
				        String boxId, String videoId){
		super(ProtocolConstant.ReqType.EReq_HomeChannelShare, true);
		mPhoneId = phoneId;
		mBoxId = boxId;
		mVideoId = videoId;
	}
	
	public void setMsgItem(HomeChannelMsgItem item){
		mMsgItem = item;
	}
	
	public HomeChannelMsgItem getMsgItem(){
		return mMsgItem;
	}
	
	public String getBoxId(){
		return mBoxId;
	}
	
	@Override
	public String getReqUri() {
		return API;
	}

	@Override
	protected void prepareParams() {
		mParams.put(PARAM_PHONE_ID,  mPhoneId);
		mParams.put(PARAM_BOX_ID,    mBoxId);
		mParams.put(PARAM_VIDEO_ID,  mVideoId);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHomeChannelShareResp resp = new MsgHomeChannelShareResp();
		resp.parse(respStr);
		return resp;
	}

}

/*
 * Builds the "unshare" request with the same phone_id, box_id and video_id parameters as sharing,
 * and hands replies to MsgHomeChannelUnshareResp. The constructor stores the ids, prepareParams
 * writes them into mParams, and parseResp parses the reply text.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.data.HomeChannelMsgItem;

public class MsgHomeChannelUnshareReq extends AbstrProtoReqMsg {

	private final static String LOG_TAG = "MsgHomeChannelUnshareReq";
	private String mPhoneId;
	private String mBoxId;
	private String mVideoId;
	/**
	 * Attached through setMsgItem after construction and returned unchanged by getMsgItem; it is
	 * never added to the request parameters.
	 */
	private HomeChannelMsgItem mMsgItem;
	
	private final String API = "unshare";
	private final String PARAM_PHONE_ID  = "phone_id";
	private final String PARAM_BOX_ID    = "box_id";
	private final String PARAM_VIDEO_ID  = "video_id";

	
	public MsgHomeChannelUnshareReq(String phoneId,
				        String boxId, String videoId){
		super(ProtocolConstant.ReqType.EReq_HomeChannelUnshare, true);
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
		MsgHomeChannelUnshareResp resp = new MsgHomeChannelUnshareResp();
		resp.parse(respStr);
		return resp;
	}

}

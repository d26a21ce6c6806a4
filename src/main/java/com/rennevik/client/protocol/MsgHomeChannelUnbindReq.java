/*
 * Builds the "unbind" request, which sends phone_id and box_id taken from the constructor
 * arguments, and parses replies into MsgHomeChannelUnbindResp.
 */
package com.rennevik.client.protocol;

public class MsgHomeChannelUnbindReq extends AbstrProtoReqMsg {
	private final static String LOG_TAG = "MsgHomeChannelUnbindReq";
	private final String API = "unbind";
	/**user phone id*/
	private final String PARAM_PHONE_ID = "phone_id";
	/**盒子id，盒子唯一标识*/
	private final String PARAM_BOX_ID = "box_id";
	private String mPhoneId;
	private String mBoxId;

	
	public MsgHomeChannelUnbindReq(String phoneId, String boxId){
		super(ProtocolConstant.ReqType.EReq_HomeChannelUnbind, true);
		mPhoneId = phoneId;
		mBoxId = boxId;
	}
	
	/**
	 * Lets the reply handler find out which box the unbind was for, since the response only reads
	 * code and message.
	 */
	public String getBoxId(){
		return mBoxId;
	}
	
	@Override
	public String getReqUri() {
		return API;
	}

	@Override
	protected void prepareParams() {
		// Both values are copied in unchanged, because the constructor does no validation.
		mParams.put(PARAM_PHONE_ID,  mPhoneId);
		mParams.put(PARAM_BOX_ID,    mBoxId);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHomeChannelUnbindResp resp = new MsgHomeChannelUnbindResp();
		resp.parse(respStr);
		return resp;
	}

}

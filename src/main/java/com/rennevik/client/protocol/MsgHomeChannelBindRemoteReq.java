/*
 * Binds a phone to a box given by a box code, sent as box_code to the bind endpoint. The reply,
 * parsed by MsgHomeChannelBindRemoteResp, supplies a box id.
 */
package com.rennevik.client.protocol;

public class MsgHomeChannelBindRemoteReq extends AbstrProtoReqMsg {

	private static final String LOG_TAG = "MsgHomeChannelBindRemoteReq";

	private final String API = "bind";
	private final String PARAM_PHONE_ID = "phone_id";
	/**
	 * This parameter name is what separates the request from the local bind, which shares the same
	 * endpoint and phone_id.
	 */
	private final String PARAM_BOX_CODE = "box_code";

	private String mPhoneId;
	private String mBoxCode;

	public MsgHomeChannelBindRemoteReq(String phoneId, String boxCode) {
		super(ProtocolConstant.ReqType.EReq_HomeChannelBindRemote, true);

		mPhoneId = phoneId;
		mBoxCode = boxCode;
	}

	public String getBoxCode() {
		return mBoxCode;
	}

	@Override
	public String getReqUri() {
		return API;
	}

	@Override
	protected void prepareParams() {
		mParams.put(PARAM_PHONE_ID, mPhoneId);
		// Both values are put as given, so a null phone id or code is passed on unchanged.
		mParams.put(PARAM_BOX_CODE, mBoxCode);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHomeChannelBindRemoteResp resp = new MsgHomeChannelBindRemoteResp();
		resp.parse(respStr);
		return resp;
	}
}

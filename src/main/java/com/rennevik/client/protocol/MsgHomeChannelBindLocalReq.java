/*
 * Binds a phone to a box named by its box id through the bind endpoint, and parses the reply with
 * MsgHomeChannelBindLocalResp. getBoxId tells the caller which box the request was for.
 */
package com.rennevik.client.protocol;

public class MsgHomeChannelBindLocalReq extends AbstrProtoReqMsg {

	private static final String LOG_TAG = "MsgHomeChannelBindLocalReq";

	/**
	 * The remote variant uses the same bind endpoint but sends box_code instead of box_id.
	 */
	private final String API = "bind";
	private final String PARAM_PHONE_ID = "phone_id";
	private final String PARAM_BOX_ID = "box_id";

	private String mPhoneId;
	private String mBoxId;

	public MsgHomeChannelBindLocalReq(String phoneId, String boxId) {
		super(ProtocolConstant.ReqType.EReq_HomeChannelBindLocal, true);

		mPhoneId = phoneId;
		mBoxId = boxId;
	}

	public String getBoxId() {
		return mBoxId;
	}

	@Override
	public String getReqUri() {
		return API;
	}

	@Override
	protected void prepareParams() {
		// Both values are put as given, so a null id is passed on unchanged.
		mParams.put(PARAM_PHONE_ID, mPhoneId);
		mParams.put(PARAM_BOX_ID, mBoxId);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHomeChannelBindLocalResp resp = new MsgHomeChannelBindLocalResp();
		resp.parse(respStr);
		return resp;
	}
}

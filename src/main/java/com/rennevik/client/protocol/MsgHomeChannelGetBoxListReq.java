/*
 * Asks the get_box_list endpoint for the box list of a phone id, and parses the reply with
 * MsgHomeChannelGetBoxListResp.
 */
package com.rennevik.client.protocol;

public class MsgHomeChannelGetBoxListReq extends AbstrProtoReqMsg {

	private static final String LOG_TAG = "MsgHomeChannelGetBoxListReq";

	private final String API = "get_box_list";
	private final String PARAM_PHONE_ID = "phone_id";

	private String mPhoneId;

	public MsgHomeChannelGetBoxListReq(String phoneId) {
		super(ProtocolConstant.ReqType.EReq_HomeChannelGetBoxList, true);

		mPhoneId = phoneId;
	}

	@Override
	public String getReqUri() {
		return API;
	}

	@Override
	protected void prepareParams() {
		// Only the phone id is sent, and a null id is put unchanged.
		mParams.put(PARAM_PHONE_ID, mPhoneId);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHomeChannelGetBoxListResp resp = new MsgHomeChannelGetBoxListResp();
		resp.parse(respStr);
		return resp;
	}
}

/*
 * Requests metadata from get_meta_data, sending an md5 value when one is given, and parses the
 * reply with MsgGetOnlineFrameDataResp.
 */
package com.rennevik.client.protocol;

public class MsgGetOnlineFrameDataReq extends AbstrProtoReqMsg {
	private String mMd5;

	public MsgGetOnlineFrameDataReq(String md5) {
		super(ProtocolConstant.ReqType.EReq_OnlineFrameData, true);
		mMd5 = md5;
	}

	@Override
	public String getReqUri() {
		return "get_meta_data";
	}

	@Override
	protected void prepareParams() {
		// A null md5 leaves the key out rather than sending an empty value.
		if (mMd5 != null) {
			mParams.put("md5", mMd5);
		}
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgGetOnlineFrameDataResp resp = new MsgGetOnlineFrameDataResp();
		resp.parse(respStr);
		return resp;
	}

}

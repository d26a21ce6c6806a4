/*
 * Asks the get_hot_key endpoint for popular keys, passing the wanted count and banner flag as
 * strings, and parses the reply with MsgGetHotKeyResp.
 */
package com.rennevik.client.protocol;

public class MsgGetHotKeyReq extends AbstrProtoReqMsg {
	private String mCount;
	private String mNeedBanner;

	public MsgGetHotKeyReq(String count, String needBanner) {
		super(ProtocolConstant.ReqType.EReq_GetHotKey, true);
		mCount = count;
		mNeedBanner = needBanner;
	}

	@Override
	public String getReqUri() {
		return "get_hot_key";
	}

	@Override
	protected void prepareParams() {
		// Both values are put as given, so a null argument reaches the parameter map unchanged.
		mParams.put("count", mCount);
		mParams.put("needBanner", mNeedBanner);

	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgGetHotKeyResp resp = new MsgGetHotKeyResp();
		resp.parse(respStr);
		return resp;
	}

}
